package com.braranor.backup.data;

import java.io.Serializable;
import java.util.List;

/**
 * The Class LauncherWholeInfo.
 */
public class LauncherWholeInfo implements Serializable {

    /**
     * Changing this ID makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** The version. */
    private int version;
    /** list item. */
    private List<LauncherItemInfo> items;
    /** list screen. */
    private List<LauncherScreenInfo> screens;
    private List<LauncherItemInfo> hotseatItems;
    private int columnCount;

    public List<LauncherItemInfo> getHotseatItems() {
        return hotseatItems;
    }

    public void setHotseatItems(List<LauncherItemInfo> hotseatItems) {
        this.hotseatItems = hotseatItems;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * The net effect matches a plain assignment: null clears a set list.
     */
    public void setItems(List<LauncherItemInfo> items) {
        if (null == items) {
            if (null != this.items) {
                this.items = items;
            }
        } else {
            this.items = items;
        }
    }

    /**
     * Like setItems, this behaves as a plain assignment.
     */
    public void setScreens(List<LauncherScreenInfo> screens) {
        if (null == screens) {
            if (null != this.screens) {
                this.screens = screens;
            }
        } else {
            this.screens = screens;
        }
    }

    public List<LauncherItemInfo> getItems() {
        return items;
    }

    public List<LauncherScreenInfo> getScreens() {
        return screens;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
