/*
 * Holds one selectable data-type row for the backup settings page: type key, title, optional
 * subtitle, icon, item count, size and a selection flag that starts true. The two-argument
 * constructor picks the icon from the type. The three-argument one leaves the icon at 0 until
 * setIconRes is called.
 */
package com.talletia.cloud.backup.ui.entity;

import com.talletia.cloud.backup.R;

/**
 * ui entity for item on backup setting page.
 */

public class CloudSelectItem {

    private String type;
    private int count;
    private long size;
    private String title;
    private String subtitle;
    private int iconRes;
    //默认情况下是选中的
    private boolean selected  = true;

    /**
     * Count and size start at 0 and are filled in later through their setters.
     */
    public CloudSelectItem(String type, String title) {
        this.type = type;
        this.title = title;
        iconRes = resolveIcon(type);
    }

    /**
     * Maps each known type key to its drawable; any other key returns 0. A null key throws
     * NullPointerException, as a switch on a String does.
     */
    private int resolveIcon(String type) {
        switch (type) {
            case "app":
                return R.drawable.app;
            case "audio":
                return R.drawable.music;
            case "doc":
                return R.drawable.text;
            case "notes":
                return R.drawable.note;
            case "picture":
                return R.drawable.image;
            case "video":
                return R.drawable.video;
            case "systemData":
                return R.drawable.system_data;
        }
        return 0;
    }

    public CloudSelectItem(String type, String title, String subtitle) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

}
