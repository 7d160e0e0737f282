/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model ListRecyclebinResponseBody (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class ListRecyclebinResponseBody extends com.aliyun.tea.TeaModel {
    public java.util.List<File> items;
    public String nextMarker;

    public ListRecyclebinResponseBody setItems(java.util.List<File> items) {
        this.items = items;
        return this;
    }

    public java.util.List<File> getItems() {
        return items;
    }

    public ListRecyclebinResponseBody setNextMarker(String nextMarker) {
        this.nextMarker = nextMarker;
        return this;
    }

    public String getNextMarker() {
        return nextMarker;
    }
}
