/*
 * One list of FileInfo results paired with a nextMarker string, like the marker parameter of the
 * paged list calls. The constructor and setList store the given list reference as is, without
 * copying it.
 */
package com.dranotec.sdk.bean;

import java.util.List;

public class FileInfoListAndMarker {

    private List<FileInfo> list;

    private String nextMarker;

    public FileInfoListAndMarker(List<FileInfo> list, String nextMarker) {
        this.list = list;
        this.nextMarker = nextMarker;
    }

    public List<FileInfo> getList() {
        return list;
    }

    public String getNextMarker() {
        return nextMarker;
    }

    public void setList(List<FileInfo> list) {
        this.list = list;
    }

    public void setNextMarker(String nextMarker) {
        this.nextMarker = nextMarker;
    }
}
