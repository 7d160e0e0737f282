package com.braranor.backup.data;

import android.database.Cursor;

/**
 * The Class LauncherAppWidgetInfo.
 */
public class LauncherAppWidgetInfo extends LauncherBaseInfo {

    /** The package name. */
    public String packageName;

    /** The class name. */
    public String className;

    /** The span y. */
    public int spanY;

    /** The span x. */
    public int spanX;

    /** The title. */
    public String title;

    /**
     * Copies the item's values into the XML form. Only the title is XML-escaped.
     */
    public static LauncherAppWidgetInfo fromItemInfo(LauncherItemInfo oInfo) {
        LauncherAppWidgetInfo Info = new LauncherAppWidgetInfo();
        Info.packageName = oInfo.getPackageName();
        Info.className = oInfo.getClassName();
        Info.screen = oInfo.getScreen();

        Info.cellX = oInfo.getCellX();
        Info.cellY = oInfo.getCellY();
        Info.spanX = oInfo.getSpanX();
        Info.spanY = oInfo.getSpanY();
        Info.title = escapeXml(oInfo.getTitle());
        return Info;
    }

    /**
     * Returns null when appWidgetProvider is null or starts with '/'. E.g. "com.a/com.a.W" gives
     * package "com.a" and class "com.a.W".
     */
    public static LauncherItemInfo fromCursor(Cursor cursor) {
        LauncherItemInfo info = new LauncherItemInfo();
        // screen, cellX, cellY, spanX, spanY
        String str = cursor.getString(cursor.getColumnIndexOrThrow("appWidgetProvider"));
        if (str == null) {
            return null;
        }

        int index = str.indexOf("/");
        if (index <= 0 || index > str.length()) {
            return null;
        }
        String packageName = str.substring(0, index);
        // A trailing '/' gives an empty class name.
        String className = str.substring(index + 1);
        info.setPackageName(packageName);
        info.setClassName(className);

        // A missing screen column does not throw here, unlike the other columns.
        info.setScreen(cursor.getInt(cursor.getColumnIndex("screen")));
        info.setCellX(cursor.getInt(cursor.getColumnIndexOrThrow("cellX")));
        info.setCellY(cursor.getInt(cursor.getColumnIndexOrThrow("cellY")));
        info.setSpanX(cursor.getInt(cursor.getColumnIndexOrThrow("spanX")));
        info.setSpanY(cursor.getInt(cursor.getColumnIndexOrThrow("spanY")));
        info.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        // Each fromCursor sets its own type: favorite 0, folder 2, widget 4. Widget rows get id
        // -1.
        info.setItemType(4);
        info.setId(-1);
        return info;
    }

    @Override
    public String toXml(int tab) {
        // A null string field prints as "null" in the attribute.
        return indent(tab)
                + String.format(
                "<appwidget launcher:screen=\"%d\" launcher:x=\"%d\" launcher:y=\"%d\" launcher:spanX=\"%d\" launcher:spanY=\"%d\" launcher:packageName=\"%s\" launcher:className=\"%s\" launcher:title=\"%s\" />",
                screen, cellX, cellY, spanX, spanY, packageName, className,
                title);
    }
}
