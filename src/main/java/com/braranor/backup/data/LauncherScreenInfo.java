package com.braranor.backup.data;

import java.io.Serializable;
import java.util.List;

/**
 * The Class LauncherScreenInfo.
 */
public class LauncherScreenInfo implements Serializable {

    /**
     * Changing this ID makes earlier serialized instances unreadable; items may be null.
     */
    private static final long serialVersionUID = 1L;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The id. */
    private int id;

    /** The items. */
    public List<LauncherItemInfo> items;
}
