package com.braranor.backup.data;

import android.database.Cursor;

/**
 * The Class LauncherShortCutInfo.
 */
public class LauncherShortCutInfo extends LauncherBaseInfo {

    /** The container. */
    public int container;

    /** The title. */
    public String title;

    /** The icon. */
    public String icon;

    /** The uri. */
    public String uri;

    /** The span x. */
    public int spanX;

    /** The span y. */
    public int spanY;

    /**
     * Unlike the other launcher types, this builds the final object directly. The icon is not
     * read, so toXml prints "null" unless it is set elsewhere.
     */
    public static LauncherShortCutInfo fromCursor(Cursor cursor) {

        LauncherShortCutInfo info = new LauncherShortCutInfo();
        info.screen = cursor.getInt(cursor.getColumnIndex("screen"));
        info.container = cursor.getInt(cursor.getColumnIndex("container"));
        info.cellX = cursor.getInt(cursor.getColumnIndexOrThrow("cellX"));
        info.cellY = cursor.getInt(cursor.getColumnIndexOrThrow("cellY"));
        info.spanX = cursor.getInt(cursor.getColumnIndexOrThrow("spanX"));
        info.spanY = cursor.getInt(cursor.getColumnIndexOrThrow("spanY"));
        info.uri = cursor.getString(cursor.getColumnIndex("intent"));
        info.title = cursor.getString(cursor.getColumnIndex("title"));
        return info;
    }

    @Override
    public String toXml(int tab) {
        // The container rule matches the favorite rule: a negative container also writes screen
        // and container.
        return container >= 0 ? indent(tab)
                + String.format(
                "<shortcut launcher:x=\"%d\" launcher:y=\"%d\" launcher:title=\"%s\" launcher:icon=\"%s\" launcher:uri=\"%s\" />",
                cellX, cellY, escapeXml(title), escapeXml(icon), escapeXml(uri)) : indent(tab)
                + String.format(
                "<shortcut launcher:screen=\"%d\" launcher:x=\"%d\" launcher:y=\"%d\" launcher:container=\"%d\" launcher:title=\"%s\" launcher:icon=\"%s\" launcher:uri=\"%s\" />",
                screen, cellX, cellY, container, escapeXml(title), escapeXml(icon), escapeXml(uri));
    }
}
