package com.braranor.backup.data;

import android.content.Intent;
import android.database.Cursor;

import java.net.URISyntaxException;

/**
 * The Class LauncherFavoriteInfo.
 */
public class LauncherFavoriteInfo extends LauncherBaseInfo {

    /** The package name. */
    public String packageName;

    /** The class name. */
    public String className;

    /** The container. */
    public int container;


    /** The title. */
    public String title;

    /**
     * Only the title is XML-escaped; the package and class names are copied as they are.
     */
    public static LauncherFavoriteInfo fromItemInfo(LauncherItemInfo oInfo) {
        LauncherFavoriteInfo Info = new LauncherFavoriteInfo();
        Info.packageName = oInfo.getPackageName();
        Info.className = oInfo.getClassName();
        Info.screen = oInfo.getScreen();
        Info.container = oInfo.getContainer();
        Info.cellX = oInfo.getCellX();
        Info.cellY = oInfo.getCellY();
        Info.title = escapeXml(oInfo.getTitle());
        return Info;
    }

    /**
     * When the intent cannot be parsed or has no component, the package and class stay null, and
     * the rest of the row is still read.
     */
    public static LauncherItemInfo fromCursor(Cursor cursor) {
        LauncherItemInfo info = new LauncherItemInfo();
        String uriStr = cursor.getString(cursor
                .getColumnIndexOrThrow("intent"));

        try {
            Intent intent = Intent.parseUri(uriStr, 0);
            info.setPackageName(intent.getComponent().getPackageName());
            info.setClassName(intent.getComponent().getClassName());
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // an intent without component leaves package and class unset
        }
        info.setScreen(cursor.getInt(cursor.getColumnIndex("screen")));
        info.setContainer(cursor.getInt(cursor.getColumnIndex("container")));
        info.setCellX(cursor.getInt(cursor.getColumnIndexOrThrow("cellX")));
        info.setCellY(cursor.getInt(cursor.getColumnIndexOrThrow("cellY")));
        info.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        // Favorite rows get type 0 and id -1, so they never match a folder id.
        info.setItemType(0);
        info.setId(-1);
        return info;
    }

    @Override
    public String toXml(int tab) {
        // A non-negative container writes only the position and names; a negative one also writes
        // screen and container.
        if(this.container >= 0) {
            return indent(tab)
                + String
                        .format("<favorite launcher:x=\"%d\" launcher:y=\"%d\" launcher:packageName=\"%s\" launcher:className=\"%s\" launcher:title=\"%s\" />",
                                cellX, cellY, packageName, className, title);
        } else {
            return indent(tab)
                    + String
                            .format("<favorite launcher:screen=\"%d\" launcher:x=\"%d\" launcher:y=\"%d\" launcher:container=\"%d\" launcher:packageName=\"%s\" launcher:className=\"%s\" launcher:title=\"%s\" />",
                                    screen, cellX, cellY, container,
                                    packageName, className, title);
        }
    }
}
