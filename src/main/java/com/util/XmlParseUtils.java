/*
 * Builds a static lookup from package name to StrategyEnum by pull-parsing the
 * control_strategy.xml asset, then marks each entry of AppsAction.getSpecialAppList as GRAY_LIST.
 * Section tags (black-list, gray-list, depends-on-cpu-list, gms-app-list) set a current strategy
 * that applies to the tags after them. Black-list and gms-app-list packages are split further by
 * an optional is-display child. The strategies map is shared public static state: loadStrategies
 * fills it, later calls return early while it is non-empty, and callers must load it before
 * reading.
 */
package com.util;

import android.content.Context;
import android.util.Xml;

import com.braranor.backup.application.AppsAction;
import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParseUtils {
    private static String tag = "XmlParseUtils";
    /**
     * Null until loadStrategies runs. A later put for the same package overwrites the earlier one,
     * so the special app list takes precedence over parsed entries.
     */
    public static HashMap<String, StrategyEnum> strategies;

    /**
     * loadStrategies stores only BLACK_LIST_DISPLAY, BLACK_LIST_NO_DISPLAY, GMS_APP_LIST_DISPLAY,
     * GMS_APP_LIST_NO_DISPLAY, GRAY_LIST and DEPENDS_ON_CPU_LIST. INIT, BLACK_LIST and
     * GMS_APP_LIST only track the section being parsed.
     */
    public enum StrategyEnum {
        INIT,
        BLACK_LIST,
        BLACK_LIST_DISPLAY,
        BLACK_LIST_NO_DISPLAY,
        GRAY_LIST,
        DEPENDS_ON_CPU_LIST,
        GMS_APP_LIST,
        GMS_APP_LIST_DISPLAY,
        GMS_APP_LIST_NO_DISPLAY,
        NEW_PHONE_HIGH_VERSION,
        NEW_PHONE_NOT_SUPPORT_SPLIT_APK,
        SPLIT_APK_APP_NOT_SUPPORT_TRANS
    }

    public static void loadStrategies() {
        String packageName = "";
        String isDisplay = "";
        Context context = ApplicationHelper.getContext();
        InputStream xmlInputStream = null;
        try {
            // The asset is opened before the already-loaded check, so the early-return path below
            // must close it as well.
            xmlInputStream = context.getResources().getAssets().open("control_strategy.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(xmlInputStream, "utf-8");
            int type = parser.getEventType();
            StrategyEnum strategy = StrategyEnum.INIT;
            // On this early-return path the special app list is not applied again.
            if (strategies != null && strategies.size() > 0) {
                ASlog.debugTagged(tag, "parseXml have done,hashMap.size = " + strategies.size());
                if (xmlInputStream != null) {
                    try {
                        xmlInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Already parsed: skip parsing and the special app list
                return;
            }
            while (true) {
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (type == XmlPullParser.START_DOCUMENT) {
                    // getEventType starts at START_DOCUMENT, so the map is created fresh before
                    // any tag is read.
                    strategies = new HashMap<>();
                } else if (type == XmlPullParser.START_TAG) {
                    // The strategy is not reset at a section's end tag, so it carries over to
                    // later tags until the next section tag.
                    if ("black-list".equals(parser.getName())) {
                        strategy = StrategyEnum.BLACK_LIST;
                    } else if ("gray-list".equals(parser.getName())) {
                        strategy = StrategyEnum.GRAY_LIST;
                    } else if ("depends-on-cpu-list".equals(parser.getName())) {
                        strategy = StrategyEnum.DEPENDS_ON_CPU_LIST;
                    } else if ("gms-app-list".equals(parser.getName())) {
                        strategy = StrategyEnum.GMS_APP_LIST;
                    }
                    try {
                        // Steps the parser by hand, taking the package name from the first
                        // attribute. After the package start tag comes either whitespace text
                        // containing a newline, which is skipped, or the next tag directly; if
                        // that tag is is-display, its text decides the variant. For example,
                        // <package name="a"><is-display>true</is-display></package> under
                        // black-list stores a as BLACK_LIST_DISPLAY, while a package with no
                        // is-display child stores BLACK_LIST_NO_DISPLAY.
                        if ((strategy == StrategyEnum.BLACK_LIST || strategy == StrategyEnum.GMS_APP_LIST) && "package".equals(parser.getName())) {
                            packageName = parser.getAttributeValue(0);
                            isDisplay = "";
                            parser.next();
                            if (parser.getText() != null && parser.getText().contains("\n")) {
                                parser.next();
                            }
                            if ("is-display".equals(parser.getName())) {
                                parser.next();
                                isDisplay = parser.getText();
                            }
                            StrategyEnum strategyArg = "true".equals(isDisplay) ? StrategyEnum.BLACK_LIST_DISPLAY : StrategyEnum.BLACK_LIST_NO_DISPLAY;
                            if (strategy == StrategyEnum.GMS_APP_LIST) {
                                strategyArg = "true".equals(isDisplay) ? StrategyEnum.GMS_APP_LIST_DISPLAY : StrategyEnum.GMS_APP_LIST_NO_DISPLAY;
                            }
                            strategies.put(packageName, strategyArg);
                        } else if (strategy == StrategyEnum.GRAY_LIST || strategy == StrategyEnum.DEPENDS_ON_CPU_LIST) {
                            // In these sections every start tag adds an entry; tags other than
                            // package, including the section tag itself, are stored under the
                            // empty key.
                            packageName = "package".equals(parser.getName()) ? parser.getAttributeValue(0) : "";
                            strategies.put(packageName, strategy);
                        }
                    } catch (XmlPullParserException e) {
                        // A failure on one package is printed, and the loop continues from
                        // wherever the parser stopped.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Advances past whatever the manual steps above already consumed.
                type = parser.next();
            }
        } catch (Exception e) {
            // Any other failure, such as a missing asset or malformed XML, ends parsing but keeps
            // the entries read so far, then falls through to closing the stream and adding the
            // special list.
            e.printStackTrace();
        } catch (Throwable th) {
            // Only Errors reach here, since Exception is caught above; the stream is closed before
            // rethrowing.
            if (xmlInputStream != null) {
                try {
                    xmlInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw th;
        }

        if (xmlInputStream != null) {
            try {
                xmlInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The map is still null here when parsing stopped before START_DOCUMENT was handled, for
        // example when the asset could not be opened.
        if (strategies == null) {
            strategies = new HashMap<>();
        }
        for (String str : AppsAction.getSpecialAppList()) {
            strategies.put(str, StrategyEnum.GRAY_LIST);
        }
    }
}
