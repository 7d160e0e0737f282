package com.braranor.backup.data;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * The Class LauncherFolderInfo.
 */
public class LauncherFolderInfo extends LauncherBaseInfo {

    /** The container. */
    public int container;

    /** The id. */
    public int id;


    /** The title. */
    public String title;

    /** The children. */
    public ArrayList<LauncherXMLConvector> children;



    /**
     * Every child is converted as a favorite, so toXml writes each child as a <favorite> element.
     * With null or empty children, children stays null.
     */
    public static LauncherFolderInfo fromItemInfo(LauncherItemInfo oInfo) {
        LauncherFolderInfo Info = new LauncherFolderInfo();
        Info.id = oInfo.getId();
        Info.screen = oInfo.getScreen();
        Info.cellX = oInfo.getCellX();
        Info.cellY = oInfo.getCellY();
        Info.container = oInfo.getContainer();
        Info.title = escapeXml(oInfo.getTitle());
        if (oInfo.children == null || oInfo.children.isEmpty()) {
            return Info;
        } else {
            Info.children = new ArrayList<LauncherXMLConvector>();
            for (LauncherItemInfo itf : oInfo.children) {
                Info.children.add(LauncherFavoriteInfo
                        .fromItemInfo(itf));
            }
            return Info;
        }

    }

    public static LauncherItemInfo fromCursor(Cursor cursor) {
        LauncherItemInfo info = new LauncherItemInfo();
        // Folder rows keep their database _id; favorite and widget rows set -1.
        info.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        info.setScreen(cursor.getInt(cursor.getColumnIndex("screen")));
        info.setCellX(cursor.getInt(cursor.getColumnIndexOrThrow("cellX")));
        info.setCellY(cursor.getInt(cursor.getColumnIndexOrThrow("cellY")));
        info.setContainer(cursor.getInt(cursor.getColumnIndexOrThrow("container")));
        info.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        info.setItemType(2);
        return info;
    }

    @Override
    public String toXml(int tab) {
        StringBuffer xmlBuf = new StringBuffer();
        xmlBuf.append(indent(tab));
        // The opening tag ends with a newline, so each child line starts on its own line.
        xmlBuf.append(String
                .format("<folder launcher:screen=\"%d\" launcher:x=\"%d\" launcher:y=\"%d\" launcher:container=\"%d\" launcher:title=\"%s\">\n",
                        screen, cellX, cellY, container, title));
        if (null != children) {
            for (LauncherXMLConvector appInfo : children) {
                // Children are indented two levels deeper than the folder tag.
                xmlBuf.append(appInfo.toXml(tab + 2));
                xmlBuf.append("\n");

            }
        }
        xmlBuf.append(indent(tab)).append("</folder>");

        return xmlBuf.toString();
    }
}
