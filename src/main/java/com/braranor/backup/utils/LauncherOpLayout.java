/*
 * Captures the launcher desktop from the favorites content provider as a tree of screens, hotseat
 * items and folders, saves it as JSON, and later builds a favorites XML for restore from a saved
 * JSON backup. The generate methods fill currentLayout: they read the cursor, attach folder
 * children to their folders, move hotseat entries aside and group the remaining items by screen
 * id. The mix methods load backupLayout from JSON and filter it against currentLayout or against
 * the list from loadInstalledPackages. They then re-grid screens to a chosen column count, merge
 * with currentLayout in one variant, and write XML. Screen ids come from the static counter sn,
 * which persists across calls until reset, so a generate call must come before
 * mixBackupWithCurrentLayout.
 */
package com.braranor.backup.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.braranor.backup.composer.launcher.LauncherInstance;
import com.braranor.backup.data.LauncherAppWidgetInfo;
import com.braranor.backup.data.LauncherFavoriteInfo;
import com.braranor.backup.data.LauncherFolderInfo;
import com.braranor.backup.data.LauncherItemInfo;
import com.braranor.backup.data.LauncherScreenInfo;
import com.braranor.backup.data.LauncherShortCutInfo;
import com.braranor.backup.data.LauncherWholeInfo;
import com.braranor.backup.data.LauncherXMLConvector;
import com.braranor.httpd.utils.JsonUtils;
import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * 旧版本桌面备份核心处理类
 */
public class LauncherOpLayout {
    /**
     * Lazily created by getInstance; every caller of getInstance shares this object and therefore
     * both layouts, columnCount and installedPackages.
     */
    private static LauncherOpLayout instance;
    /**
     * generateLayoutToJson writes a JSON copy only when this is non-empty; reset sets it back to
     * null.
     */
    private static String jsonOutPath;
    /**
     * Next screen id to hand out: appendItemsToLayout, arrangeScreens and pruneEmptyScreens each
     * take ids from it with post-increment. Being static it keeps growing across calls until reset
     * zeroes it, which keeps ids from consecutive arrangeScreens calls from overlapping.
     */
    static int sn;//存储屏数 最大序列
    /**
     * Set true by generateLayoutToJson when a shortcut URI contains both strings tested in
     * isWeixinDoubleApp; it is static, and reset leaves it unchanged.
     */
    public static boolean hasWeixinDouble = false;//存在微信双开快捷方式

    /**
     * Built fresh by generateLayoutToJson or generateLayoutToFile from the live provider and then
     * read and changed in place by the mix methods, which remove items from it while filtering and
     * re-grid it.
     */
    private LauncherWholeInfo currentLayout;//使用存储的json格式

    /**
     * Loaded from the backup JSON by each mix method; filterItemsByLayout, arrangeScreens and
     * mergeLayouts mutate it in place.
     */
    private LauncherWholeInfo backupLayout;
    /**
     * Raw list of package-name strings filled by loadInstalledPackages; mixBackupWithInstalledApps
     * uses it as the allow-list for backup items.
     */
    private List installedPackages;
    /**
     * Column count chosen by the mix methods before re-gridding; mergeLayouts reads this field
     * rather than taking it as a parameter, so it must be set first.
     */
    private int columnCount;//列数
    private boolean isLoaded = false;
    private String tag = LauncherOpLayout.class.getSimpleName();
    /**
     * 行数。
     */
    private final int rowCount = 5;
    /**
     * 列数。
     */
    private final int columnCount1 = 5;

    /**
     * Re-grids the current layout's screens so they can follow the backup's screens. Non-widget
     * items fill fresh screens row by row, columnCount per row, and a screen closes after five
     * rows. Widgets (type 4) are stacked afterwards in column 0 on later screens. Example with
     * columnCount 4, screenId 7 and 22 apps: the first 20 go to screen 8, and the last 2 go to
     * screen 9 at (0,0) and (1,0). The same item objects are moved and their cells overwritten.
     */
    private List<LauncherScreenInfo> rebuildNewScreens(List<LauncherScreenInfo> sources, int columnCount, int screenId) {
        // An empty input is returned as is and uses up no ids.
        if (sources.isEmpty()) {
            return sources;
        } else {
            ASlog.errorTagged(tag, "drl rebuildNewScreens screenIndex=" + screenId + ",maxColumn=" + columnCount);
            List<LauncherItemInfo> filterItems = new ArrayList();
            List<LauncherScreenInfo> newScreens = new ArrayList();
            int column = 0;
            int row = 0;
            // Pre-increment makes the first new id one past the given id, which mergeLayouts
            // passes as the last backup screen's id.
            screenId++;
            LauncherScreenInfo newScreen = new LauncherScreenInfo();

            newScreen.setId(screenId++);
            newScreen.items = new ArrayList();

            for (LauncherScreenInfo source : sources) {
                for (LauncherItemInfo info : source.items) {
                    if (source.items == null || source.items.isEmpty()) {
                        continue;
                    }

                    // Widgets are held back so app rows stay dense; they are placed only after all
                    // apps.
                    if (info.getItemType() != 4) {
                        info.setCellX(column);
                        info.setCellY(row);
                        newScreen.items.add(info);
                        ++column;
                        if (column >= columnCount) {
                            column = 0;
                            ++row;
                        }

                        // Row reaches 5 only right after a wrap, so each screen holds at most 5 ×
                        // columnCount items. The next screen is opened at once, which is why the
                        // check below can find it empty when the items end on an exact multiple.
                        if (row >= 5) {
                            newScreens.add(newScreen);
                            newScreen = new LauncherScreenInfo();
                            newScreen.setId(screenId++);
                            newScreen.items = new ArrayList();
                            column = 0;
                            row = 0;
                        }
                    } else {
                        filterItems.add(info);
                    }
                }
            }

            // The partial last screen is kept only if something landed on it, so no empty screen
            // is emitted.
            if (!newScreen.items.isEmpty()) {
                newScreens.add(newScreen);
            }

            // 小部件单独放到后面的屏幕
            if (!filterItems.isEmpty()) {
                newScreen = new LauncherScreenInfo();
                newScreen.setId(screenId++);
                newScreen.items = new ArrayList();
                row = 0;

                // Widgets are placed while the running row is at most 5, and each one advances the
                // row by its spanY. With spanY 2, widgets go to rows 0, 2 and 4; the fourth would
                // start at row 6, so it opens a new screen at row 0.
                for (LauncherItemInfo filterItem : filterItems) {
                    if (row <= 5) {
                        filterItem.setCellX(0);
                        filterItem.setCellY(row);
                        newScreen.items.add(filterItem);
                    } else {
                        newScreens.add(newScreen);
                        newScreen = new LauncherScreenInfo();
                        newScreen.setId(screenId++);
                        newScreen.items = new ArrayList();
                        row = 0;
                        filterItem.setCellX(0);
                        filterItem.setCellY(row);
                        newScreen.items.add(filterItem);
                    }
                    row += filterItem.getSpanY();
                }

                if (!newScreen.items.isEmpty()) {
                    newScreens.add(newScreen);
                }
            }

            return newScreens;
        }
    }

    /**
     * 引入本模块前，写数据到备份目录
     */
    private int writeToFile(String str, String outPath) throws IOException {
        try {
            ASlog.debugTagged(this.tag, "backupLauncher saveToFile 2 outPath == " + outPath);
            File file = new File(outPath);
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }

            // Append is false, so the file is truncated even if it was not deleted first.
            FileOutputStream fos = new FileOutputStream(file, false);
            try {
                fos.write(str.getBytes());
            } finally {
                fos.close();
            }
            return 8193;
        } catch (Exception e) {
            e.printStackTrace();
            ASlog.debugTagged(this.tag, "drl saveToFile Exception = " + e.getMessage());
            return 8194;
        }
    }

    /**
     * Writes into baseDir/fileName, creating the directory tree when absent. A slash is added only
     * when baseDir lacks one: "/a/b" and "/a/b/" with "x.json" both give "/a/b/x.json". Unlike
     * writeToFile it does not delete first; the non-append stream truncates. Returns 8193 after
     * writing and 8194 on any caught exception.
     */
    private int writeToFileInDir(String str, String baseDir, String fileName) throws IOException {
        String outFileName;
        try {
            File file = new File(baseDir);

            if (!file.exists()) {
                file.mkdirs();
            }

            outFileName = baseDir + (baseDir.endsWith("/") ? "" : "/") + fileName;
            ASlog.debugTagged(this.tag, "drl saveToFile 1 outPath == " + outFileName);
            file = new File(outFileName);

            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file, false);
            try {
                fos.write(str.getBytes());
            } finally {
                fos.close();
            }

            return 8193;
        } catch (Exception e) {
            e.printStackTrace();
            return 8194;
        }
    }

    /**
     * Wraps each converter's toXml(2) output, one per line, inside a favorites root element
     * carrying the launcher namespace. A null list still yields a well-formed document with an
     * empty root.
     */
    private String buildFavoritesXml(ArrayList<LauncherXMLConvector> items) {
        StringBuffer sb = new StringBuffer();

        sb.append("<favorites xmlns:launcher=\"http://schemas.android.com/apk/res-auto/com.mylauncher.launcher\">\n");
        if (items != null) {
            Iterator itemIterator = items.iterator();
            while (itemIterator.hasNext()) {
                LauncherXMLConvector item = (LauncherXMLConvector) itemIterator.next();
                sb.append(item.toXml(2));
                sb.append("\n");
            }

            sb.append("</favorites>\n");
            return sb.toString();
        }
        return sb.append("</favorites>\n").toString();
    }

    /**
     * Moves flat entries into the children list of the top-level item whose id equals their
     * container value; only containers of 0 or more are matched. The scan walks a copy of
     * flatItems while removing from the original, which avoids ConcurrentModificationException.
     * Matched entries are removed from flatItems but remain in the copy, so a later top-level item
     * with the same id would also get them. Returns at once when either list is null or empty.
     */
    private void attachFolderItems(List<LauncherItemInfo> topLevelItems, List<LauncherItemInfo> flatItems) {
        if (topLevelItems != null && !topLevelItems.isEmpty()) {
            if (flatItems != null && !flatItems.isEmpty()) {
                List<LauncherItemInfo> tempItems = new ArrayList(flatItems);
                Iterator topIterator = topLevelItems.iterator();

                // The inner do/while skips null top-level entries, and the method returns as soon
                // as the top-level iterator is exhausted.
                while (true) {
                    LauncherItemInfo item;
                    do {
                        if (!topIterator.hasNext()) {
                            return;
                        }

                        item = (LauncherItemInfo) topIterator.next();
                    } while (item == null);

                    Iterator tempIterator = tempItems.iterator();

                    while (tempIterator.hasNext()) {
                        LauncherItemInfo tempItem = (LauncherItemInfo) tempIterator.next();
                        if (tempItem != null && tempItem.getContainer() >= 0 && item.getId() == tempItem.getContainer()) {
                            if (item.children == null) {
                                item.children = new ArrayList();
                            }
                            item.children.add(tempItem);
                            flatItems.remove(tempItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves every entry whose container is -101 from the top-level list into currentLayout's
     * hotseat list, keeping their order. The order comes from the cursor's
     * container/screen/cellY/cellX sort. It runs after attachFolderItems, so a folder sitting in
     * the hotseat arrives with its children. It does nothing when currentLayout or its hotseat
     * list is null.
     */
    private void moveHotseatItems(List<LauncherItemInfo> topLevelItems) {
        if (topLevelItems != null) {
            if (!topLevelItems.isEmpty()) {
                if (this.currentLayout != null) {
                    List<LauncherItemInfo> hotSeatItems = this.currentLayout.getHotseatItems();
                    if (hotSeatItems != null) {
                        List<LauncherItemInfo> tempItems = new ArrayList(topLevelItems);
                        Iterator tempIterator = tempItems.iterator();

                        while (tempIterator.hasNext()) {
                            LauncherItemInfo item = (LauncherItemInfo) tempIterator.next();
                            if (item != null && item.getContainer() == -101) {
                                hotSeatItems.add(item);
                                topLevelItems.remove(item);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Places leftover hotseat items onto layoutInfo's screens, skipping items without a title and
     * marking placed items with container -100. With no screens, a screen with id sn is created.
     * If the last screen is empty, items fill it from (0,0). Otherwise the free cells after its
     * last item decide: too few means a new screen starting at (0,0), and enough means placement
     * continues right after the last item. rowCount (5) bounds the free-cell count.
     */
    private void appendItemsToLayout(LauncherWholeInfo layoutInfo, List<LauncherItemInfo> itemsToAdd, int columnCount) {
        if (itemsToAdd != null) {
            if (itemsToAdd.size() >= 1) {
                if (layoutInfo.getScreens() == null) {
                    layoutInfo.setScreens(new ArrayList());
                }

                List<LauncherScreenInfo> screens = layoutInfo.getScreens();
                // Because screens is the same list object returned by getScreens, the new screen
                // added here is also what the lookup of the last screen finds.
                if (screens.size() == 0) {
                    LauncherScreenInfo newScreen = new LauncherScreenInfo();
                    int screenId = sn++;
                    newScreen.setId(screenId);
                    newScreen.items = new ArrayList();
                    layoutInfo.getScreens().add(newScreen);
                }

                LauncherScreenInfo lastScreen = screens.get(screens.size() - 1);
                if (lastScreen.items.size() == 0) {
                    int col = 0;
                    int row = 0;

                    for (LauncherItemInfo info : itemsToAdd) {
                        if (!TextUtils.isEmpty(info.getTitle())) {
                            info.setCellX(col);
                            info.setCellY(row);
                            ++col;
                            if (col >= columnCount) {
                                col = 0;
                                ++row;
                            }

                            info.setContainer(-100);
                            lastScreen.items.add(info);
                        }
                    }
                } else {
                    // The first free position follows the last item: a widget at (0,1) spanning
                    // 4x2 gives col 4, row 3, and an app at (2,3) gives col 3, row 3. Free cells
                    // are (5 - row) × columnCount - col; with 4 columns and that app, (5-3)×4-3 =
                    // 5, which is the cell (3,3) plus the four cells of row 4.
                    List<LauncherItemInfo> lastScreenItems = lastScreen.items;
                    LauncherItemInfo lastItem = lastScreenItems.get(lastScreenItems.size() - 1);
                    int lastItemCol = lastItem.getCellX();
                    int lastItemRow = lastItem.getCellY();
                    if (lastItem.getItemType() == 4) {
                        lastItemCol += lastItem.getSpanX();
                        lastItemRow += lastItem.getSpanY();
                    } else {
                        ++lastItemCol;
                    }

                    int freeCells = (this.rowCount - lastItemRow) * columnCount - lastItemCol;
                    // The free-cell check counts every item, including untitled ones that will be
                    // skipped, so borderline lists go to a new screen.
                    if (itemsToAdd.size() > freeCells) {
                        LauncherScreenInfo newScreen = new LauncherScreenInfo();
                        int screenId = sn;
                        ++sn;
                        newScreen.setId(screenId);
                        newScreen.items = new ArrayList();
                        int col = 0;
                        int row = 0;

                        for (LauncherItemInfo info : itemsToAdd) {
                            if (!TextUtils.isEmpty(info.getTitle())) {
                                info.setCellX(col);
                                info.setCellY(row);
                                ++col;
                                if (col >= columnCount) {
                                    col = 0;
                                    ++row;
                                }

                                info.setContainer(-100);
                                newScreen.items.add(info);
                            }
                        }

                        layoutInfo.getScreens().add(newScreen);
                    } else {
                        // Placement pre-increments the column from the last item's position. After
                        // an app at (2,3) with 4 columns, items go to (3,3), (0,4), (1,4). After a
                        // widget at (0,1) spanning 4x2, the start is col 4, row 2, so the first
                        // item wraps to (0,3).
                        List<LauncherItemInfo> mergedItems = lastScreen.items;
                        lastItem = mergedItems.get(mergedItems.size() - 1);
                        if (lastItem.getItemType() == 4) {
                            lastItemCol = lastItem.getSpanX();
                            lastItemRow = lastItem.getCellY() + lastItem.getSpanY() - 1;
                        } else {
                            lastItemCol = lastItem.getCellX();
                            lastItemRow = lastItem.getCellY();
                        }

                        for (LauncherItemInfo info : itemsToAdd) {
                            if (!TextUtils.isEmpty(info.getTitle())) {
                                ++lastItemCol;
                                if (lastItemCol >= columnCount) {
                                    lastItemCol = 0;
                                    ++lastItemRow;
                                }

                                info.setCellX(lastItemCol);
                                info.setCellY(lastItemRow);
                                info.setContainer(-100);
                                lastScreen.items.add(info);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Groups the remaining top-level items by their screen id. Each item is added to every screen
     * whose id matches, and if none matches a new screen with that id is appended. Later items
     * with the same id then find that new screen, because the screen list is walked again for each
     * item. Nothing happens unless currentLayout has at least one screen; createEmptyWholeInfo
     * supplies a placeholder screen that meets this.
     */
    private void placeItemsOnScreens(List<LauncherItemInfo> topLevelItems) {
        if (topLevelItems != null) {
            if (!topLevelItems.isEmpty()) {
                if (this.currentLayout != null) {
                    List<LauncherScreenInfo> screens = this.currentLayout.getScreens();
                    if (screens != null) {
                        if (!screens.isEmpty()) {
                            List<LauncherItemInfo> tempItems = new ArrayList(topLevelItems);
                            Iterator itemIterator = tempItems.iterator();

                            while (itemIterator.hasNext()) {
                                LauncherItemInfo item = (LauncherItemInfo) itemIterator.next();
                                if (item != null) {
                                    boolean added = false;
                                    Iterator screenIterator = screens.iterator();

                                    while (screenIterator.hasNext()) {
                                        LauncherScreenInfo screen = (LauncherScreenInfo) screenIterator.next();
                                        if (screen != null) {
                                            // Screen item lists are created lazily, so the
                                            // placeholder screen ends up with an empty list.
                                            // arrangeScreens and pruneEmptyScreens later drop such
                                            // screens.
                                            if (screen.items == null) {
                                                screen.items = new ArrayList();
                                            }
                                            if (screen.getId() == item.getScreen()) {
                                                screen.items.add(item);
                                                added = true;
                                            }
                                        }
                                    }

                                    if (!added) {
                                        LauncherScreenInfo newScreen = new LauncherScreenInfo();
                                        newScreen.items = new ArrayList();
                                        newScreen.setId(item.getScreen());
                                        newScreen.items.add(item);
                                        screens.add(newScreen);
                                    }
                                }
                            }

                        }
                    }
                }
            }

        }
    }

    /**
     * Fills empty titles, or the literal text "null", for apps (type 0) and for the children of
     * folders (type 2), both on screens and in the hotseat. Widgets on screens are skipped.
     * getAppLabel falls back to the package name, so an uninstalled app ends up titled with its
     * package name. The "null" text is what generateLayoutToFile stores to force this lookup.
     */
    private void fillMissingLabels(LauncherWholeInfo layoutInfo) {
        if (layoutInfo != null && layoutInfo.getScreens() != null && !layoutInfo.getScreens().isEmpty()) {
            for (LauncherScreenInfo screen : layoutInfo.getScreens()) {
                if (screen == null || screen.items == null || screen.items.isEmpty()) {
                    continue;
                }
                for (LauncherItemInfo item : screen.items) {
                    if (item == null || item.getItemType() == 4) {
                        continue;
                    }
                    if (item.getItemType() == 0) {
                        String label = item.getTitle();
                        if (label == null || label.isEmpty() || "null".equals(label)) {
                            String appLabel = this.getAppLabel(ApplicationHelper.getContext(), item.getPackageName());
                            if (appLabel != null) {
                                item.setTitle(appLabel);
                            }
                        }
                    } else if (item.getItemType() == 2 && item.children != null && !item.children.isEmpty()) {
                        for (LauncherItemInfo subItem : item.children) {
                            if (subItem != null) {
                                String subLabel = subItem.getTitle();
                                if (subLabel == null || subLabel.isEmpty() || "null".equals(subLabel)) {
                                    String appLabel = this.getAppLabel(ApplicationHelper.getContext(), subItem.getPackageName());
                                    if (appLabel != null) {
                                        subItem.setTitle(appLabel);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (layoutInfo.getHotseatItems() != null && !layoutInfo.getHotseatItems().isEmpty()) {
                for (LauncherItemInfo item : layoutInfo.getHotseatItems()) {
                    if (item == null) {
                        continue;
                    }
                    if (item.getItemType() == 0) {
                        String label = item.getTitle();
                        if (label == null || label.isEmpty() || "null".equals(label)) {
                            String appLabel = this.getAppLabel(ApplicationHelper.getContext(), item.getPackageName());
                            if (appLabel != null) {
                                item.setTitle(appLabel);
                            }
                        }
                    } else if (item.getItemType() == 2 && item.children != null && !item.children.isEmpty()) {
                        for (LauncherItemInfo subItem : item.children) {
                            if (subItem != null) {
                                String subLabel = subItem.getTitle();
                                if (subLabel == null || subLabel.isEmpty() || "null".equals(subLabel)) {
                                    String appLabel = this.getAppLabel(ApplicationHelper.getContext(), subItem.getPackageName());
                                    if (appLabel != null) {
                                        subItem.setTitle(appLabel);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cleans and re-grids a layout. It fills labels, drops empty folders and any screen left with
     * no items, and renumbers the remaining screens from sn in order. Apps are placed row by row;
     * a widget takes the current column, gets a spanX of the full column count and advances the
     * row by its spanY. Once a screen reaches rowCount rows, its further items go to one overflow
     * screen shared by the whole layout and appended last.
     */
    private void arrangeScreens(LauncherWholeInfo layoutInfo, int columnCount, int pageHint) {
        if (layoutInfo != null && layoutInfo.getScreens() != null && !layoutInfo.getScreens().isEmpty()) {
            this.fillMissingLabels(layoutInfo);
            // Screens are removed from this copy while the original list is iterated, avoiding
            // concurrent modification.
            List<LauncherScreenInfo> filteredScreens = new ArrayList(layoutInfo.getScreens());
            LauncherScreenInfo newScreen = new LauncherScreenInfo();
            newScreen.items = new ArrayList();

            // 去掉空文件夹，整屏为空时去掉该屏
            for (LauncherScreenInfo screen : layoutInfo.getScreens()) {
                if (screen != null && screen.items != null) {
                    List<LauncherItemInfo> filteredItems = new ArrayList(screen.items);
                    for (LauncherItemInfo item : screen.items) {
                        if (item == null || item.getItemType() != 2) {
                            continue;
                        }
                        if (item.children != null && item.children.size() != 0) {
                            continue;
                        }
                        filteredItems.remove(item);
                    }
                    // A screen holding only empty folders, or an empty item list, is dropped here.
                    // A screen whose item list is null skips this block and stays in the list.
                    if (filteredItems.isEmpty()) {
                        filteredScreens.remove(screen);
                        continue;
                    }
                    // indexOf finds the same screen object, so this swaps in the filtered items on
                    // the screen that stays in the list.
                    int screenIndex = filteredScreens.indexOf(screen);
                    filteredScreens.get(screenIndex).items = filteredItems;
                }
            }

            layoutInfo.setScreens(filteredScreens);

            for (LauncherScreenInfo screen : layoutInfo.getScreens()) {
                if (screen == null) {
                    continue;
                }
                List<LauncherItemInfo> screenItems = screen.items;
                if (screenItems != null && !screenItems.isEmpty()) {
                    // Consecutive calls continue the same sequence: with sn at 0, a backup with 3
                    // screens gets ids 0 to 2, and a later call on the current layout starts at 3.
                    screen.setId(sn++);
                    int col = 0;
                    int row = 0;

                    for (LauncherItemInfo item : screen.items) {
                        if (item == null) {
                            continue;
                        }
                        if (item.getItemType() == 2 && (item.children == null || item.children.size() == 0)) {
                            continue;
                        }
                        // 超出行数的条目移到新屏
                        if (row >= this.rowCount) {
                            newScreen.items.add(item);
                            continue;
                        }
                        // The widget starts at whatever column preceding apps left. For example,
                        // apps at (0,0) and (1,0) put a spanY-2 widget at (2,0) with spanX set to
                        // the column count, and the next row becomes 2.
                        if (item.getItemType() == 4) {
                            item.setCellX(col);
                            item.setCellY(row);
                            item.setSpanX(columnCount);
                            row += item.getSpanY();
                        } else {
                            item.setCellX(col);
                            item.setCellY(row);
                            ++col;
                            // Apps skip the column reset until the row wraps; after the wrap,
                            // control falls through to reset the column to 0.
                            if (col < columnCount) {
                                continue;
                            }
                            ++row;
                        }
                        col = 0;
                    }
                }
            }

            // The overflow screen gets its id after all of this layout's screens and is filled row
            // by row with no row limit. Widgets here take single cells and keep their span.
            if (newScreen.items.size() > 0) {
                newScreen.setId(sn++);
                int col = 0;
                int row = 0;

                for (LauncherItemInfo item : newScreen.items) {
                    if (item != null) {
                        item.setCellX(col);
                        item.setCellY(row);
                        ++col;
                        if (col >= columnCount) {
                            col = 0;
                            ++row;
                        }
                    }
                }

                layoutInfo.getScreens().add(newScreen);
            }
        }
    }

    /**
     * Drops empty folders and screens left empty, in the same way as arrangeScreens, and renumbers
     * screens from sn, but leaves item cells unchanged. Renumbering walks the original screen list
     * before the filtered list is installed. A dropped screen whose item list was non-empty, such
     * as one holding only empty folders, therefore still consumes an id.
     */
    private void pruneEmptyScreens(LauncherWholeInfo layoutInfo, int columnCount, int pageHint) {
        if (layoutInfo != null && layoutInfo.getScreens() != null && !layoutInfo.getScreens().isEmpty()) {
            this.fillMissingLabels(layoutInfo);
            List<LauncherScreenInfo> filteredScreens = new ArrayList(layoutInfo.getScreens());
            LauncherScreenInfo emptyScreen = new LauncherScreenInfo();
            emptyScreen.items = new ArrayList();

            for (LauncherScreenInfo screen : layoutInfo.getScreens()) {
                if (screen != null && screen.items != null) {
                    List<LauncherItemInfo> filteredItems = new ArrayList(screen.items);
                    for (LauncherItemInfo item : screen.items) {
                        if (item == null || item.getItemType() != 2) {
                            continue;
                        }
                        if (item.children != null && item.children.size() != 0) {
                            continue;
                        }
                        filteredItems.remove(item);
                    }
                    if (filteredItems.isEmpty()) {
                        filteredScreens.remove(screen);
                        continue;
                    }
                    int screenIndex = filteredScreens.indexOf(screen);
                    filteredScreens.get(screenIndex).items = filteredItems;
                }
            }

            //重新设置screen屏幕
            for (LauncherScreenInfo screen : layoutInfo.getScreens()) {
                if (screen == null) {
                    continue;
                }
                List<LauncherItemInfo> screenItems = screen.items;
                if (screenItems != null && !screenItems.isEmpty()) {
                    screen.setId(sn++);
                }
            }

            layoutInfo.setScreens(filteredScreens);
        }
    }

    /**
     * Returns true (keep) when the item, the list, or the item's class or package name is null.
     * Otherwise it returns true only if some non-empty list entry equals the package name. For
     * package "a.b" and list ["", "a.b"], the blank entry is skipped and the second matches.
     */
    private boolean matchesPackageList(LauncherItemInfo item, List<String> allowedPackages) {
        if (item == null || allowedPackages == null || item.getClassName() == null || item.getPackageName() == null) {
            return true;
        }
        Iterator packageIterator = allowedPackages.iterator();
        String pkg;
        do {
            if (!packageIterator.hasNext()) {
                return false;
            }
            pkg = (String) packageIterator.next();
        } while (TextUtils.isEmpty(pkg) || !item.getPackageName().equals(pkg));
        return true;
    }

    /**
     * Looks in layoutInfo for an entry with the same class and package and removes it, so the
     * caller keeps the item while layoutInfo loses its copy. The hotseat is searched first and
     * stops at the first hit: a matching folder child is removed, or a matching plain entry is
     * replaced by a blank placeholder. Otherwise every match on every screen is removed, including
     * folder children, and folders left empty are dropped. The method returns whether anything was
     * removed; null input or null names return true.
     */
    private boolean removeMatchingItem(LauncherItemInfo item, LauncherWholeInfo layoutInfo) {
        if (item != null && layoutInfo != null) {
            if (item.getClassName() != null && item.getPackageName() != null) {
                int index;
                if (layoutInfo.getHotseatItems() != null && !layoutInfo.getHotseatItems().isEmpty()) {
                    List<LauncherItemInfo> hotSeatItems = new ArrayList(layoutInfo.getHotseatItems());
                    Iterator hotSeatIterator = hotSeatItems.iterator();

                    while (hotSeatIterator.hasNext()) {
                        LauncherItemInfo hotSeatItem = (LauncherItemInfo) hotSeatIterator.next();
                        if (hotSeatItem != null) {
                            List<LauncherItemInfo> folderItems;
                            if (hotSeatItem.children != null && !hotSeatItem.children.isEmpty()) {
                                // The folder is taken out and put back at its old index whether or
                                // not a child matches, so a hotseat folder stays in place even if
                                // its only child is removed.
                                index = layoutInfo.getHotseatItems().indexOf(hotSeatItem);
                                layoutInfo.getHotseatItems().remove(hotSeatItem);
                                folderItems = new ArrayList(hotSeatItem.children);
                                Iterator folderIterator = folderItems.iterator();

                                while (folderIterator.hasNext()) {
                                    LauncherItemInfo folderItem = (LauncherItemInfo) folderIterator.next();
                                    if (folderItem != null && folderItem.getClassName() != null && folderItem.getPackageName() != null && item.getClassName().equals(folderItem.getClassName()) && item.getPackageName().equals(folderItem.getPackageName())) {
                                        hotSeatItem.children.remove(folderItem);
                                        layoutInfo.getHotseatItems().add(index, hotSeatItem);
                                        return true;
                                    }
                                }

                                layoutInfo.getHotseatItems().add(index, hotSeatItem);
                            } else if (hotSeatItem.getClassName() != null && hotSeatItem.getPackageName() != null && item.getClassName().equals(hotSeatItem.getClassName()) && item.getPackageName().equals(hotSeatItem.getPackageName())) {
                                index = layoutInfo.getHotseatItems().indexOf(hotSeatItem);
                                layoutInfo.getHotseatItems().remove(hotSeatItem);
                                // A blank entry replaces the match so later hotseat entries keep
                                // their slot indices.
                                layoutInfo.getHotseatItems().add(index, new LauncherItemInfo());
                                return true;
                            }
                        }
                    }
                }

                // The screen search is reached only when nothing in the hotseat matched, and
                // unlike the hotseat pass it does not stop at the first match.
                boolean removed = false;
                Iterator screenIterator = layoutInfo.getScreens().iterator();

                while (true) {
                    while (screenIterator.hasNext()) {
                        LauncherScreenInfo screen = (LauncherScreenInfo) screenIterator.next();
                        List<LauncherItemInfo> screenItems = screen.items;
                        if (screenItems != null && !screenItems.isEmpty()) {
                            List<LauncherItemInfo> screenItemsToProcess = new ArrayList(screen.items);
                            Iterator screenItemIterator = screenItemsToProcess.iterator();

                            while (screenItemIterator.hasNext()) {
                                LauncherItemInfo screenItem = (LauncherItemInfo) screenItemIterator.next();
                                if (screenItem != null) {
                                    List<LauncherItemInfo> folderItems;
                                    if (screenItem.children != null && !screenItem.children.isEmpty()) {
                                        index = screen.items.indexOf(screenItem);
                                        screen.items.remove(screenItem);
                                        folderItems = new ArrayList(screenItem.children);
                                        Iterator folderIterator = folderItems.iterator();

                                        while (folderIterator.hasNext()) {
                                            LauncherItemInfo folderItem = (LauncherItemInfo) folderIterator.next();
                                            if (folderItem != null && folderItem.getClassName() != null && folderItem.getPackageName() != null && item.getClassName().equals(folderItem.getClassName()) && item.getPackageName().equals(folderItem.getPackageName())) {
                                                screenItem.children.remove(folderItem);
                                                removed = true;
                                            }
                                        }

                                        // The folder is restored at its old index only while it
                                        // still has children; otherwise it disappears from the
                                        // screen.
                                        if (!screenItem.children.isEmpty()) {
                                            screen.items.add(index, screenItem);
                                        }
                                    } else if (screenItem.getClassName() != null && screenItem.getPackageName() != null && item.getClassName().equals(screenItem.getClassName()) && item.getPackageName().equals(screenItem.getPackageName())) {
                                        screen.items.remove(screenItem);
                                        removed = true;
                                    }
                                }
                            }
                        }
                    }

                    return removed;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Builds the merged layout. The hotseat takes up to five slots, preferring the backup's entry
     * and falling back to the current one. A chosen entry is either a titled app or a folder with
     * children, and it is removed from its source list. Leftover hotseat entries go onto each
     * layout's screens through appendItemsToLayout. The current screens are then re-gridded after
     * the last backup screen, the first of them is merged into that screen when it fits, and the
     * result is the backup screens followed by the current ones. Returns null if the current
     * layout has no screen list.
     */
    private LauncherWholeInfo mergeLayouts(LauncherWholeInfo backupInfo, LauncherWholeInfo currentInfo) {
        LauncherWholeInfo mergedInfo = new LauncherWholeInfo();
        mergedInfo.setScreens(new ArrayList());
        mergedInfo.setHotseatItems(new ArrayList());
        List<LauncherItemInfo> backupHotSeatItems = backupInfo.getHotseatItems();
        List<LauncherItemInfo> currentHotSeatItems = currentInfo.getHotseatItems();
        List<LauncherItemInfo> hotSeatItems = new ArrayList();
        // The copies keep slot indexing stable while the originals shrink. Example: backup [A,
        // untitled, emptyFolder] and current [X, Y, Z, W] yield [A, Y, Z, W], and X is left over
        // in the current list.
        List<LauncherItemInfo> backupHotSeatItemsCopy = new ArrayList(backupHotSeatItems);
        List<LauncherItemInfo> currentHotSeatItemsCopy = new ArrayList(currentHotSeatItems);
        //取backup和current热区应用，把它放到List<LauncherItemInfo> hotSeatItems集合里
        for (int hotSeatIndex = 0; hotSeatIndex < 5; ++hotSeatIndex) {
            boolean hasBackupHotSeat = false;
            LauncherItemInfo item;
            if (backupHotSeatItemsCopy.size() > hotSeatIndex) {
                item = backupHotSeatItemsCopy.get(hotSeatIndex);
                if (item != null && !TextUtils.isEmpty(item.getTitle())) {
                    if (item.getItemType() == 0) {
                        hotSeatItems.add(item);
                        backupHotSeatItems.remove(item);
                        hasBackupHotSeat = true;
                    } else if (item.getItemType() == 2) {
                        if (item.children != null && !item.children.isEmpty()) {
                            hotSeatItems.add(item);
                            backupHotSeatItems.remove(item);
                            hasBackupHotSeat = true;
                        }
                    }
                }
            }

            if (!hasBackupHotSeat && currentHotSeatItemsCopy.size() > hotSeatIndex) {
                item = currentHotSeatItemsCopy.get(hotSeatIndex);
                if (!TextUtils.isEmpty(item.getTitle())) {
                    if (item.getItemType() == 0) {
                        hotSeatItems.add(item);
                        currentHotSeatItems.remove(item);
                    } else if (item.getItemType() == 2) {
                        if (item.children != null && !item.children.isEmpty()) {
                            hotSeatItems.add(item);
                            currentHotSeatItems.remove(item);
                        }
                    }
                }
            }
        }

        // Checks whether any chosen hotseat entry has the class name tested below.
        boolean currentHotSeatHasPhone = false;
        Iterator hotSeatIterator = hotSeatItems.iterator();

        while (hotSeatIterator.hasNext()) {
            LauncherItemInfo item = (LauncherItemInfo) hotSeatIterator.next();
            if (item != null && !TextUtils.isEmpty(item.getClassName()) && "com.talletia.switchsystem.home.MainActivity".equals(item.getClassName())) {
                currentHotSeatHasPhone = true;
            }
        }

        // If no chosen item has the class checked below, the first such item left in the current
        // hotseat is moved in at slot index 2, or at the end when fewer items were chosen.
        if (!currentHotSeatHasPhone) {
            LauncherItemInfo phoneItem = null;
            hotSeatIterator = currentHotSeatItems.iterator();
            while (hotSeatIterator.hasNext()) {
                LauncherItemInfo item = (LauncherItemInfo) hotSeatIterator.next();
                if (item != null && !TextUtils.isEmpty(item.getClassName()) && "com.talletia.switchsystem.home.MainActivity".equals(item.getClassName())) {
                    currentHotSeatItems.remove(item);
                    phoneItem = item;
                    break;
                }
            }

            if (phoneItem != null) {
                hotSeatItems.add(Math.min(2, hotSeatItems.size()), phoneItem);
            }
        }

        // Extra entries beyond five are taken from the end and returned to the current leftovers,
        // so they are placed on the current layout's screens.
        while (hotSeatItems.size() > 5) {
            LauncherItemInfo item = hotSeatItems.get(hotSeatItems.size() - 1);
            currentHotSeatItems.add(item);
            hotSeatItems.remove(hotSeatItems.size() - 1);
        }

        mergedInfo.getHotseatItems().addAll(hotSeatItems);
        // Each call may create a screen from sn. These run before the screen lists are read, so
        // the new screens take part in the rebuild below.
        this.appendItemsToLayout(backupInfo, backupHotSeatItems, this.columnCount);
        this.appendItemsToLayout(currentInfo, currentHotSeatItems, this.columnCount);
        List<LauncherScreenInfo> currentScreens = currentInfo.getScreens();
        if (currentScreens == null) {
            return null;
        } else {
            List<LauncherScreenInfo> newScreens = currentScreens;
            List<LauncherScreenInfo> backupScreens = backupInfo.getScreens();
            // When either side has no screens, the current screens are used as they are, with
            // their ids from arrangeScreens.
            if (!currentScreens.isEmpty() && !backupScreens.isEmpty()) {
                LauncherScreenInfo lastBackupScreen = backupScreens.get(backupScreens.size() - 1);
                newScreens = this.rebuildNewScreens(currentScreens, this.columnCount, lastBackupScreen.getId());
            }

            if (backupScreens != null && !backupScreens.isEmpty()) {
                LauncherScreenInfo lastBackupScreen = backupScreens.get(backupScreens.size() - 1);
                if (!newScreens.isEmpty()) {
                    List<LauncherItemInfo> lastBackupScreenItems = lastBackupScreen.items;
                    if (lastBackupScreenItems != null && lastBackupScreenItems.size() > 0) {
                        LauncherScreenInfo firstNewScreen = newScreens.get(0);
                        // Merging is attempted only when the first current screen begins with a
                        // non-widget item. The last backup item sets the start position, computed
                        // as in appendItemsToLayout.
                        if (!firstNewScreen.items.isEmpty() && firstNewScreen.items.get(0).getItemType() != 4) {
                            int backupItemIndex = lastBackupScreenItems.size();
                            LauncherItemInfo backupItem = lastBackupScreenItems.get(backupItemIndex - 1);
                            int backupItemCol = backupItem.getCellX();
                            int backupItemRow = backupItem.getCellY();
                            if (backupItem.getItemType() == 4) {
                                backupItemCol += backupItem.getSpanX();
                                backupItemRow += backupItem.getSpanY();
                            } else {
                                ++backupItemCol;
                            }

                            // 剩余空间够放下第一屏时并入备份的最后一屏
                            int remainingSpace = (this.rowCount - backupItemRow) * this.columnCount - backupItemCol;
                            // Example: with 4 columns and the last backup app at (1,2), the
                            // remaining space is (5-2)×4-2 = 10, so a first screen of up to 10
                            // items joins it at (2,2), (3,2), (0,3) and so on. Item screen fields
                            // need no update, because writeLauncherXml stamps each item with its
                            // screen's id.
                            if (remainingSpace >= firstNewScreen.items.size()) {
                                int newItemCol = 0;
                                int newItemRow = 0;

                                if (backupItem.getItemType() == 4) {
                                    newItemCol = backupItem.getSpanX();
                                    newItemRow = backupItem.getCellY() + backupItem.getSpanY() - 1;
                                } else {
                                    newItemCol = backupItem.getCellX();
                                    newItemRow = backupItem.getCellY();
                                }

                                for (LauncherItemInfo item : firstNewScreen.items) {
                                    ++newItemCol;
                                    if (newItemCol >= this.columnCount) {
                                        newItemCol = 0;
                                        ++newItemRow;
                                    }

                                    item.setCellX(newItemCol);
                                    item.setCellY(newItemRow);
                                    lastBackupScreenItems.add(item);
                                }

                                // The emptied first rebuilt screen is dropped, leaving its id
                                // unused in the sequence.
                                newScreens.remove(0);
                            }
                        }
                    }
                }

                mergedInfo.getScreens().addAll(backupScreens);
            }

            if (!newScreens.isEmpty()) {
                mergedInfo.getScreens().addAll(newScreens);
            }

            return mergedInfo;
        }
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized LauncherOpLayout getInstance() {
        if (instance == null) {
            instance = new LauncherOpLayout();
        }

        return instance;
    }

    /**
     * Rows are sorted by container, screen, cellY and cellX, which fixes the order of the lists
     * built from them. If the vendor URI returns no cursor, the launcher3 URI is tried, and null
     * is returned if both fail.
     */
    private Cursor queryFavorites(Context context) {
        Cursor cursor = context.getContentResolver().query(LauncherSettings.Favorites.vendorContentUri, null, null, null, "container,screen,cellY,cellX");
        if (cursor == null) {
            ASlog.debugTagged(this.tag, "backupLauncher getLauncherProviderContent,use old authority failed! try new authority!");
            cursor = context.getContentResolver().query(LauncherSettings.Favorites.launcher3ContentUri, null, null, null, "container,screen,cellY,cellX");
        }

        return cursor;
    }

    /**
     * Reads the whole file as UTF-8 text and parses it as JSON into a LauncherWholeInfo with a
     * lenient Gson reader. Any read or parse failure yields null, which the mix methods turn into
     * 8194.
     */
    private LauncherWholeInfo readLauncherInfo(String xmlPath) {
        LauncherWholeInfo launcherInfo = null;
        InputStream ins = null;

        try {
            ASlog.debugTagged(this.tag, "getLauncherInfoList ex  srcPath:" + xmlPath);
            ins = new FileInputStream(xmlPath);

            String json = IOUtils.toString(ins, "UTF-8");

            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(json));
            reader.setLenient(true);
            launcherInfo = (LauncherWholeInfo) gson.fromJson(reader, LauncherWholeInfo.class);
        } catch (IOException e) {
            ASlog.errorMsg(e.getMessage());
            launcherInfo = null;
        } catch (Exception e) {
            launcherInfo = null;
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception ignored) {
                }
            }

        }

        return launcherInfo;
    }

    /**
     * Starts with one screen, whose item list is left unset, and an empty hotseat. The single
     * screen lets placeItemsOnScreens run at all.
     */
    private LauncherWholeInfo createEmptyWholeInfo() {
        LauncherWholeInfo wholeInfo = new LauncherWholeInfo();
        List<LauncherScreenInfo> screens = new ArrayList();
        screens.add(new LauncherScreenInfo());
        wholeInfo.setScreens(screens);
        wholeInfo.setHotseatItems(new ArrayList());
        return wholeInfo;
    }

    private boolean fileExists(String filePath) {
        return (new File(filePath)).exists();
    }

    /**
     * True only when the string contains both package-name substrings; one alone is not enough.
     */
    private boolean isWeixinDoubleApp(String filePath) {
        ASlog.errorTagged(this.tag, "drl isHasWeixinDouble check:" + filePath);
        return filePath.contains("com.tencent.mm") && filePath.contains("com.talletia.cn.doubleapp");
    }


    /**
     * Turns the layout into favorites converters, hotseat first and then screens, and writes the
     * XML through writeToFile. Hotseat entries get a running rank as both cellX and screen. Null
     * entries and empty folders take no rank, while entries of other types produce no output but
     * still take one. On both passes, a folder with exactly one child is written as that child, at
     * the folder's position with container -100. A null layout or one without screens returns 8194
     * without writing.
     */
    private int writeLauncherXml(LauncherWholeInfo launcherInfo, String outPath) {
        ArrayList<LauncherXMLConvector> xmlResults = new ArrayList();
        if (launcherInfo != null && launcherInfo.getScreens() != null && !launcherInfo.getScreens().isEmpty()) {
            List<LauncherItemInfo> itemList = launcherInfo.getHotseatItems();
            if (itemList != null && !itemList.isEmpty()) {
                int rank = 0;

                for (LauncherItemInfo item : itemList) {
                    if (item == null) {
                        continue;
                    }
                    item.setCellX(rank);
                    item.setScreen(rank);
                    if (item.getItemType() == 0) {
                        xmlResults.add(LauncherFavoriteInfo.fromItemInfo(item));
                    } else if (item.getItemType() == 2) {
                        if (item.children == null || item.children.isEmpty()) {
                            continue;
                        }
                        if (item.children.size() == 1) {
                            LauncherItemInfo subItem = item.children.get(0);
                            subItem.setScreen(item.getScreen());
                            subItem.setCellX(item.getCellX());
                            subItem.setCellY(item.getCellY());
                            subItem.setContainer(-100);
                            xmlResults.add(LauncherFavoriteInfo.fromItemInfo(subItem));
                        } else {
                            xmlResults.add(LauncherFolderInfo.fromItemInfo(item));
                        }
                    }
                    rank++;
                }
            }

            List<LauncherScreenInfo> screens = launcherInfo.getScreens();
            if (screens != null && !screens.isEmpty()) {
                //取每个appinfo
                for (LauncherScreenInfo screen : screens) {
                    List<LauncherItemInfo> screenItems = screen.items;
                    if (screenItems != null && !screenItems.isEmpty()) {
                        for (LauncherItemInfo item : screen.items) {
                            //根据itemType的不同创建不同的对象
                            item.setScreen(screen.getId());
                            if (item.getItemType() == 4) {
                                xmlResults.add(LauncherAppWidgetInfo.fromItemInfo(item));
                            } else if (item.getItemType() == 0) {
                                xmlResults.add(LauncherFavoriteInfo.fromItemInfo(item));
                            } else if (item.getItemType() == 2) {
                                if (item.children != null && !item.children.isEmpty()) {
                                    if (item.children.size() == 1) {
                                        LauncherItemInfo subItem = item.children.get(0);
                                        subItem.setScreen(item.getScreen());
                                        subItem.setCellX(item.getCellX());
                                        subItem.setCellY(item.getCellY());
                                        subItem.setContainer(-100);
                                        xmlResults.add(LauncherFavoriteInfo.fromItemInfo(subItem));
                                    } else {
                                        xmlResults.add(LauncherFolderInfo.fromItemInfo(item));
                                    }
                                }
                            }
                        }
                    }
                }
            }

            try {
                //回写backup出来的Favourites.xml文件
                return this.writeToFile(this.buildFavoritesXml(xmlResults), outPath);
            } catch (Exception e) {
                e.printStackTrace();
                return 8194;
            }
        } else {
            return 8194;
        }
    }

    /**
     * Serializes the whole layout with Gson and writes it into outPath/outName. The result is
     * writeToFileInDir's code, or 8194 if serialization throws.
     */
    private int writeLauncherJson(LauncherWholeInfo launcherInfo, String outPath, String outName) {
        int ret = 8194;
        try {
            Gson gson = new Gson();
            String jsonLauncherWholeInfo = gson.toJson(launcherInfo);
            ret = this.writeToFileInDir(jsonLauncherWholeInfo, outPath, outName);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return 8194;
        }
    }

    /**
     * Keeps in the source only the entries that removeMatchingItem finds in the target, and
     * removes those from the target. In mixBackupWithCurrentLayout the backup keeps the apps the
     * device still shows, and the current layout keeps only apps the backup lacks, so the merge
     * does not show an app twice. Unmatched hotseat entries become blank placeholders so slots
     * keep their positions. Widgets (type 4) are always kept. Screen folders emptied here are
     * dropped, but hotseat folders are put back even when empty.
     */
    private void filterItemsByLayout(LauncherWholeInfo sourceLayout, LauncherWholeInfo targetLayout) {
        if (sourceLayout != null && targetLayout != null) {
            if (sourceLayout.getHotseatItems() != null && !sourceLayout.getHotseatItems().isEmpty()) {
                List<LauncherItemInfo> hotSeatToRemove = new ArrayList(sourceLayout.getHotseatItems());
                Iterator iterator = hotSeatToRemove.iterator();
                while (iterator.hasNext()) {
                    LauncherItemInfo hotSeatItem = (LauncherItemInfo) iterator.next();
                    if (hotSeatItem != null) {
                        if (hotSeatItem.children != null && !hotSeatItem.children.isEmpty()) {
                            int index = sourceLayout.getHotseatItems().indexOf(hotSeatItem);
                            sourceLayout.getHotseatItems().remove(hotSeatItem);

                            Iterator subIterator = (new ArrayList(hotSeatItem.children)).iterator();
                            while (subIterator.hasNext()) {
                                LauncherItemInfo subItem = (LauncherItemInfo) subIterator.next();
                                if (!this.removeMatchingItem(subItem, targetLayout)) {
                                    hotSeatItem.children.remove(subItem);
                                }
                            }
                            sourceLayout.getHotseatItems().add(index, hotSeatItem);
                        } else if (!this.removeMatchingItem(hotSeatItem, targetLayout) && hotSeatItem.getItemType() != 4) {
                            int index = sourceLayout.getHotseatItems().indexOf(hotSeatItem);
                            sourceLayout.getHotseatItems().remove(hotSeatItem);
                            sourceLayout.getHotseatItems().add(index, new LauncherItemInfo());
                        }
                    }
                }
            }
            if (sourceLayout.getScreens() != null && !sourceLayout.getScreens().isEmpty()) {
                Iterator iterator = sourceLayout.getScreens().iterator();
                while (true) {
                    while (iterator.hasNext()) {
                        LauncherScreenInfo screen = (LauncherScreenInfo) iterator.next();
                        List<LauncherItemInfo> screenItems = screen.items;
                        if (screenItems != null && !screenItems.isEmpty()) {
                            List<LauncherItemInfo> screenItemsCopy = new ArrayList(screen.items);
                            Iterator screenItemsIterator = screenItemsCopy.iterator();
                            while (screenItemsIterator.hasNext()) {
                                LauncherItemInfo screenItem = (LauncherItemInfo) screenItemsIterator.next();
                                if (screenItem.children != null && !screenItem.children.isEmpty()) {
                                    int index = screen.items.indexOf(screenItem);
                                    screen.items.remove(screenItem);

                                    Iterator folderItemsIterator = (new ArrayList(screenItem.children)).iterator();
                                    while (folderItemsIterator.hasNext()) {
                                        LauncherItemInfo folderItem = (LauncherItemInfo) folderItemsIterator.next();
                                        if (!this.removeMatchingItem(folderItem, targetLayout)) {
                                            screenItem.children.remove(folderItem);
                                        }
                                    }

                                    if (!screenItem.children.isEmpty()) {
                                        screen.items.add(index, screenItem);
                                    }
                                } else if (!this.removeMatchingItem(screenItem, targetLayout) && screenItem.getItemType() != 4) {
                                    screen.items.remove(screenItem);
                                }
                            }
                        }
                    }
                    return;
                }
            }
        }
    }


    /**
     * Same walk as filterItemsByLayout but the test is matchesPackageList, so only apps whose
     * package is in the allowed list survive. Entries with null names and widgets are always kept.
     * A null list returns without filtering anything.
     */
    private void filterItemsByPackages(LauncherWholeInfo sourceLayout, List<String> allowedPackages) {
        if (sourceLayout != null && allowedPackages != null) {
            if (sourceLayout.getHotseatItems() != null && !sourceLayout.getHotseatItems().isEmpty()) {
                List<LauncherItemInfo> hotSeatToRemove = new ArrayList(sourceLayout.getHotseatItems());
                Iterator iterator = hotSeatToRemove.iterator();
                while (iterator.hasNext()) {
                    LauncherItemInfo hotSeatItem = (LauncherItemInfo) iterator.next();
                    if (hotSeatItem != null) {
                        if (hotSeatItem.children != null && !hotSeatItem.children.isEmpty()) {
                            int index = sourceLayout.getHotseatItems().indexOf(hotSeatItem);
                            sourceLayout.getHotseatItems().remove(hotSeatItem);
                            Iterator subIterator = (new ArrayList(hotSeatItem.children)).iterator();
                            while (subIterator.hasNext()) {
                                LauncherItemInfo subItem = (LauncherItemInfo) subIterator.next();
                                if (!this.matchesPackageList(subItem, allowedPackages)) {
                                    hotSeatItem.children.remove(subItem);
                                }
                            }
                            sourceLayout.getHotseatItems().add(index, hotSeatItem);
                        } else if (!this.matchesPackageList(hotSeatItem, allowedPackages) && hotSeatItem.getItemType() != 4) {
                            int index = sourceLayout.getHotseatItems().indexOf(hotSeatItem);
                            sourceLayout.getHotseatItems().remove(hotSeatItem);
                            sourceLayout.getHotseatItems().add(index, new LauncherItemInfo());
                        }
                    }
                }
            }
            if (sourceLayout.getScreens() != null && !sourceLayout.getScreens().isEmpty()) {
                Iterator iterator = sourceLayout.getScreens().iterator();
                while (true) {
                    while (iterator.hasNext()) {
                        LauncherScreenInfo screen = (LauncherScreenInfo) iterator.next();
                        List<LauncherItemInfo> screenItems = screen.items;
                        if (screenItems != null && !screenItems.isEmpty()) {
                            List<LauncherItemInfo> screenItemsCopy = new ArrayList(screen.items);
                            Iterator screenItemsIterator = screenItemsCopy.iterator();
                            while (screenItemsIterator.hasNext()) {
                                LauncherItemInfo screenItem = (LauncherItemInfo) screenItemsIterator.next();
                                if (screenItem.children != null && !screenItem.children.isEmpty()) {
                                    int index = screen.items.indexOf(screenItem);
                                    screen.items.remove(screenItem);
                                    Iterator folderItemsIterator = (new ArrayList(screenItem.children)).iterator();
                                    while (folderItemsIterator.hasNext()) {
                                        LauncherItemInfo folderItem = (LauncherItemInfo) folderItemsIterator.next();
                                        if (!this.matchesPackageList(folderItem, allowedPackages)) {
                                            screenItem.children.remove(folderItem);
                                        }
                                    }
                                    if (!screenItem.children.isEmpty()) {
                                        screen.items.add(index, screenItem);
                                    }
                                } else if (!this.matchesPackageList(screenItem, allowedPackages) && screenItem.getItemType() != 4) {
                                    screen.items.remove(screenItem);
                                }
                            }
                        }
                    }
                    return;
                }
            }
        }
    }


    /**
     * Returns the singleton to its starting state. It clears both layouts, including their child
     * and item lists, clears jsonOutPath and sets sn back to 0 so screen ids restart.
     * installedPackages, columnCount and hasWeixinDouble keep their values.
     */
    public void reset() {
        this.isLoaded = false;
        jsonOutPath = null;
        sn = 0;
        if (this.currentLayout != null) {
            if (this.currentLayout.getHotseatItems() != null) {
                if (!this.currentLayout.getHotseatItems().isEmpty()) {
                    for (LauncherItemInfo item : this.currentLayout.getHotseatItems()) {
                        if (item.children != null) {
                            item.children = null;
                        }
                    }
                }
                this.currentLayout.setHotseatItems(null);
            }
            if (this.currentLayout.getScreens() != null) {
                if (!this.currentLayout.getScreens().isEmpty()) {
                    try {
                        for (LauncherScreenInfo screen : this.currentLayout.getScreens()) {
                            if (screen != null) {
                                List<LauncherItemInfo> items = screen.items;
                                if (items != null) {
                                    for (LauncherItemInfo launcherItemInfo : items) {
                                        if (launcherItemInfo.children != null) {
                                            launcherItemInfo.children = null;
                                        }
                                    }
                                    screen.items = null;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.currentLayout.setScreens(null);
            }
            this.currentLayout = null;
        }
        if (this.backupLayout != null) {
            if (this.backupLayout.getHotseatItems() != null) {
                if (!this.backupLayout.getHotseatItems().isEmpty()) {
                    for (LauncherItemInfo item : this.backupLayout.getHotseatItems()) {
                        if (item.children != null) {
                            item.children = null;
                        }
                    }
                }

                this.backupLayout.setHotseatItems(null);
            }

            if (this.backupLayout.getScreens() != null) {
                if (!this.backupLayout.getScreens().isEmpty()) {
                    for (LauncherScreenInfo screen : this.backupLayout.getScreens()) {
                        if (screen == null) {
                            continue;
                        }

                        List<LauncherItemInfo> items = screen.items;
                        if (items != null) {
                            for (LauncherItemInfo item : items) {
                                if (item.children != null) {
                                    item.children = null;
                                }
                            }

                            screen.items = null;
                        }
                    }
                }

                this.backupLayout.setScreens(null);
            }

            this.backupLayout = null;
        }

    }

    /**
     * Reads the provider into currentLayout. Shortcuts (type 1) are only checked to set
     * hasWeixinDouble and are not kept. Folders (type 2) become top-level entries. Apps (type 0)
     * get labels filled and are split between folder contents and top-level entries by container.
     * Other types are skipped. Returns 8194 on a missing or empty cursor or on any exception
     * during the read, and 8193 otherwise, whether or not JSON is written.
     */
    public int generateLayoutToJson(Context context) {
        Cursor cr = null;
        currentLayout = createEmptyWholeInfo();
        ArrayList<LauncherItemInfo> rootItems = new ArrayList();  //桌面上快捷方式
        ArrayList<LauncherItemInfo> subItems = new ArrayList();  //文件夹里面的快捷方式
        // Highest cellX among desktop (container -100) entries; for entries in columns 0 to 3 it
        // ends at 3, giving a column count of 4.
        int max = 0;
        try {
            cr = this.queryFavorites(context);
            if (cr == null) {
                return 8194;
            }
            // The cursor is placed on its first row before the loop; each branch below moves it
            // exactly once, so the counter and the cursor position stay in step.
            cr.moveToFirst();
            ASlog.debugTagged(this.tag, "drl newGenerateOldLauncherLayout cr.getCount() == " + cr.getCount());
            if (cr.getCount() <= 0) {
                ASlog.debugTagged(this.tag, "drl newGenerateOldLauncherLayout CommDefine.OKB_TASK_FAIL");
                cr.close();
                cr = null;
                return 8194;
            }

            //根据不同的itemType创建不同的对象
            int itemCount = 0;
            while (itemCount < cr.getCount()) {
                int itemType = cr.getInt(cr.getColumnIndex("itemType"));
                if (itemType == 1) {
                    LauncherShortCutInfo info = LauncherShortCutInfo.fromCursor(cr);
                    if (this.isWeixinDoubleApp(info.uri)) {
                        hasWeixinDouble = true;
                    }
                    cr.moveToNext();
                    ++itemCount;
                } else if (itemType != 0) {
                    if (itemType == 2) {
                        LauncherItemInfo item = LauncherFolderInfo.fromCursor(cr);
                        rootItems.add(item);
                        // Folders in the hotseat or in other containers do not affect the column
                        // count.
                        if (item.getContainer() == -100 && max <= item.getCellX()) {
                            max = item.getCellX();
                        }
                    }

                    cr.moveToNext();
                    ++itemCount;
                } else {
                    LauncherItemInfo item = LauncherFavoriteInfo.fromCursor(cr);
                    String label = item.getTitle();
                    if (label == null || label.isEmpty() || "null".equals(label)) {
                        String appLabel = this.getAppLabel(ApplicationHelper.getContext(), item.getPackageName());
                        if (appLabel != null) {
                            item.setTitle(appLabel);
                        }
                    }

                    if (item.getContainer() >= 0) {   //属于文件夹里的app集合
                        subItems.add(item);
                    } else {  //在桌面上的app集合
                        rootItems.add(item);
                        if ((item.getContainer() == -100) && (max <= item.getCellX())) {  //桌面(container -100)上的条目记录最大列号
                            max = item.getCellX();
                        }
                    }

                    cr.moveToNext();
                    ++itemCount;
                }
            }
            cr.close();
            cr = null;
        } catch (Exception e) {
            e.printStackTrace();
            return 8194;
        } finally {
            if (cr != null) {
                cr.close();
                cr = null;
            }
        }

        // The order matters: folders get their children first, so a folder moved to the hotseat
        // keeps them, and only then are the remaining entries grouped by screen.
        attachFolderItems(rootItems, subItems);
        moveHotseatItems(rootItems);
        placeItemsOnScreens(rootItems);
        currentLayout.setColumnCount(max + 1);  //列数为最大列号加一
        if (!TextUtils.isEmpty(jsonOutPath)) {
            JsonUtils.writeFileByPath(jsonOutPath, (new Gson()).toJson(currentLayout));
        }

        return 8193;
    }

    /**
     * Replaces installedPackages with the package names from getInstalledPackages(0) and returns
     * 8193 once they are listed.
     */
    public int loadInstalledPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installed = pm.getInstalledPackages(0);
        this.installedPackages = new ArrayList();
        if (installed != null || installed.size() > 0) {
            Iterator packageIterator = installed.iterator();
            while (packageIterator.hasNext()) {
                PackageInfo packageInfo = (PackageInfo) packageIterator.next();
                String pkgName = packageInfo.packageName;
                this.installedPackages.add(pkgName);
            }
            return 8193;
        } else {
            return 8194;
        }
    }

    /**
     * Builds currentLayout from the provider as generateLayoutToJson does, with these differences:
     * widgets (types 4 and 5) are kept through LauncherAppWidgetInfo, shortcuts are skipped, and
     * every app title is looked up again. It then writes the layout as JSON to outDir/outName and
     * returns that write's code. A null outDir or outName returns 8194 without reading.
     */
    public int generateLayoutToFile(Context context, String outDir, String outName) {
        ASlog.debugTagged(this.tag, "drl newGenerateOldLauncherLayout begin");
        ASlog.debugTagged(this.tag, "drl newGenerateOldLauncherLayout outDir:" + outDir + ", outName:" + outName);

        if (outDir != null && outName != null) {
            this.currentLayout = this.createEmptyWholeInfo();
            Cursor cr = null;
            ArrayList<LauncherItemInfo> rootItems = new ArrayList();
            ArrayList<LauncherItemInfo> subItems = new ArrayList();
            int max = 0;

            LauncherItemInfo item;
            try {
                cr = this.queryFavorites(context);
                if (cr == null) {
                    return 8194;
                }
                cr.moveToFirst();
                if (cr.getCount() > 0) {
                    ASlog.debugTagged(this.tag, "drl newGenerateOldLauncherLayout cr.getCount() == " + cr.getCount());
                }

                // The loop counter and the single cursor move in each branch keep the iteration in
                // step with the cursor's rows.
                for (int itemCount = 0; itemCount < cr.getCount(); ++itemCount) {
                    int itemType = cr.getInt(cr.getColumnIndex("itemType"));
                    if (itemType == 1) {
                        cr.moveToNext();
                    } else if (itemType != 4 && itemType != 5) {
                        if (itemType == 0) {
                            item = LauncherFavoriteInfo.fromCursor(cr);
                            // The stored title is replaced with "null" so the check below always
                            // passes and each app gets its current label, or its package name when
                            // the app is not found.
                            item.setTitle("null");
                            String label = item.getTitle();
                            if (label == null || label.isEmpty() || "null".equals(label)) {
                                String appLabel = this.getAppLabel(ApplicationHelper.getContext(), item.getPackageName());
                                if (appLabel != null) {
                                    item.setTitle(appLabel);
                                }
                            }

                            if (item.getContainer() >= 0) {
                                subItems.add(item);
                            } else {
                                rootItems.add(item);
                                if (item.getContainer() == -100 && max <= item.getCellX()) {
                                    max = item.getCellX();
                                }
                            }
                        } else if (itemType == 2) {
                            item = LauncherFolderInfo.fromCursor(cr);
                            rootItems.add(item);
                            if (item.getContainer() == -100 && max <= item.getCellX()) {
                                max = item.getCellX();
                            }
                        }

                        cr.moveToNext();
                    } else {
                        item = LauncherAppWidgetInfo.fromCursor(cr);
                        if (item != null) {
                            rootItems.add(item);
                            // Unlike apps and folders, a widget raises the column count without a
                            // container check.
                            if (max <= item.getCellX()) {
                                max = item.getCellX();
                            }
                        }

                        cr.moveToNext();
                    }
                }
            } catch (Exception e) {
                // 读取出错时仍用已读到的条目生成布局
                e.printStackTrace();
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }

            this.attachFolderItems(rootItems, subItems);
            this.moveHotseatItems(rootItems);
            this.placeItemsOnScreens(rootItems);
            this.currentLayout.setColumnCount(max + 1);
            return this.writeLauncherJson(this.currentLayout, outDir, outName);
        } else {
            return 8194;
        }
    }

    /**
     * Returns the label the package manager loads for the app; when the package is not installed
     * the package name itself is returned, so the result is not null in that case.
     */
    public String getAppLabel(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();

        try {
            return pm.getApplicationInfo(pkgName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkgName;
        }
    }

    /**
     * Restores a backup merged with the device layout, so currentLayout must first come from a
     * generate call. The backup is filtered against the current layout, and a column count is
     * chosen starting from getRestoreTypeCode. On the two version branches it is raised to the
     * backup's count; otherwise it is raised to the current layout's. Example: code 4 and a backup
     * with 5 columns give 5. On the 60000 branch the backup is only pruned and keeps its cells;
     * otherwise it is re-gridded.
     */
    public int mixBackupWithCurrentLayout(String backupPath, String outPath) {
        ASlog.debugTagged(this.tag, "drl newMixLauncherLayout backupXmlPath:" + backupPath);
        ASlog.debugTagged(this.tag, "drl newMixLauncherLayout outPath:" + outPath);
        if (!this.fileExists(backupPath)) {
            return 8194;
        } else {
            this.backupLayout = this.readLauncherInfo(backupPath);
            if (this.backupLayout == null) {
                return 8194;
            } else {
                // Filtering runs before any re-gridding, so entries removed here leave no holes
                // and do not count toward screens or overflow.
                this.filterItemsByLayout(this.backupLayout, this.currentLayout);
                LauncherInstance launcherInstance = LauncherInstance.getInstance();
                int columnCount = launcherInstance.getRestoreTypeCode();
                if (launcherInstance.isMifavorVersionAtLeast60000(ApplicationHelper.getContext())) {
                    if (this.backupLayout.getColumnCount() > columnCount) {
                        columnCount = this.backupLayout.getColumnCount();
                    }

                    this.columnCount = columnCount;
                    this.pruneEmptyScreens(this.backupLayout, columnCount, 0);
                } else if (launcherInstance.isMifavorVersionAtLeast51003(ApplicationHelper.getContext())) {
                    if (this.backupLayout.getColumnCount() > columnCount) {
                        columnCount = this.backupLayout.getColumnCount();
                    }

                    this.columnCount = columnCount;
                    this.arrangeScreens(this.backupLayout, columnCount, 0);
                } else {
                    if (this.currentLayout.getColumnCount() > columnCount) {
                        columnCount = this.currentLayout.getColumnCount();
                    }

                    this.columnCount = columnCount;
                    this.arrangeScreens(this.backupLayout, columnCount, 0);
                }

                // The current layout is arranged after the backup, so its screen ids from sn
                // follow the backup's. A null result from mergeLayouts makes writeLauncherXml
                // return 8194.
                this.arrangeScreens(this.currentLayout, this.columnCount, 0);
                LauncherWholeInfo mixedInfo = this.mergeLayouts(this.backupLayout, this.currentLayout);
                return this.writeLauncherXml(mixedInfo, outPath);
            }
        }
    }

    /**
     * Restores the backup alone, keeping only apps whose packages are in installedPackages.
     * loadInstalledPackages must run first, or no filtering happens. The column count is raised
     * from getRestoreTypeCode to the backup's count, or to currentLayout's count on older
     * versions, which then needs a generate call. The backup is re-gridded and written as XML with
     * no merge.
     */
    public int mixBackupWithInstalledApps(String backupPath, String outPath) {
        ASlog.debugTagged(this.tag, "drl newMixLauncherLayout backupXmlPath:" + backupPath);
        ASlog.debugTagged(this.tag, "drl newMixLauncherLayout outPath:" + outPath);
        if (!this.fileExists(backupPath)) {
            return 8194;
        } else {
            this.backupLayout = this.readLauncherInfo(backupPath);
            if (this.backupLayout == null) {
                return 8194;
            } else {
                this.filterItemsByPackages(this.backupLayout, this.installedPackages);
                LauncherInstance launcherInstance = LauncherInstance.getInstance();
                int minColumnCount = launcherInstance.getRestoreTypeCode();
                int columnCount;
                if (launcherInstance.isMifavorVersionAtLeast51003(ApplicationHelper.getContext())) {
                    if (this.backupLayout.getColumnCount() > minColumnCount) {
                        columnCount = this.backupLayout.getColumnCount();
                    } else {
                        columnCount = minColumnCount;
                    }

                    this.columnCount = columnCount;
                } else {
                    if (this.currentLayout.getColumnCount() > minColumnCount) {
                        columnCount = this.currentLayout.getColumnCount();
                    } else {
                        columnCount = minColumnCount;
                    }

                    this.columnCount = columnCount;
                }

                this.arrangeScreens(this.backupLayout, this.columnCount, 0);
                return this.writeLauncherXml(this.backupLayout, outPath);
            }
        }
    }

    /**
     * Always false; no other code in this class reads it.
     */
    public boolean needsLegacyHandling() {
        return false;
    }

}
