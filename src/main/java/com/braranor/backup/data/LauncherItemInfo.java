package com.braranor.backup.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Class LauncherItemInfo.
 */
public class LauncherItemInfo implements Serializable {

    /**
     * Changing this ID makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Filled only for folders and read by LauncherFolderInfo.fromItemInfo; it may be null.
     */
    public ArrayList<LauncherItemInfo> children;


    public int getContainer() {
        return container;
    }

    public void setContainer(int container) {
        this.container = container;
    }

    /** The container. */
    private int container;

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    /** The screen. */
    private int screen;

    public int getSpanY() {
        return spanY;
    }

    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }

    public int getSpanX() {
        return spanX;
    }

    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    /** The span y. */
    private int spanY;

    /** The span x. */
    private int spanX;

    /**
     * Set by fromCursor: 0 for favorites, 2 for folders, 4 for widgets.
     */
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /** The item type. */
    private int itemType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The title. */
    private String title;

    /**
     * This is -1 for favorite and widget rows and the database _id for folder rows.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The id. */
    private int id;

    public int getCellX() {
        return cellX;
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public int getCellY() {
        return cellY;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    /** The cell x. */
    private int cellX;

    /** The cell y. */
    private int cellY;

    /**
     * This is null for a favorite whose intent has no component.
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /** The package name. */
    private String packageName;

    /** The class name. */
    private String className;
}
