/*
 * Adds a folder flag and a list of child entries to the share entry, so nested entries form a
 * tree; children stays null until set.
 */
package com.braranor.httpd.common.vo;

import java.util.List;

public class ExtShareFolderInfo extends ExtShareFileInfo {
    private boolean folder;

    private List<ExtShareFolderInfo> children;

    public boolean isFolder() {
        return folder;
    }

    public List<ExtShareFolderInfo> getChildren() {
        return children;
    }

    public void setChildren(List<ExtShareFolderInfo> children) {
        this.children = children;
    }
}
