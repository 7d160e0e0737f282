/*
 * Plain holder for one recycle-bin list row: icon, title, summary and its module. Fields are
 * public and mutable; the fragment rewrites summary when counts arrive.
 */
package cn.dradaria.cloud.sync.recyclebin.ui;

import android.graphics.drawable.Drawable;

import cn.dradaria.cloud.service.common.Module;

public class RecyclebinListItemInfo {

    public Drawable icon;
    public String title;
    public String summary;
    public Module module;

    public RecyclebinListItemInfo(Drawable icon, String title, String summary, Module module) {
        this.icon = icon;
        this.title = title;
        this.summary = summary;
        this.module = module;
    }

}
