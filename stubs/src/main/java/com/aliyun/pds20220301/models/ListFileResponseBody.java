/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model ListFileResponseBody (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class ListFileResponseBody extends com.aliyun.tea.TeaModel {
    public java.util.List<File> items;
    public String nextMarker;

    public ListFileResponseBody setItems(java.util.List<File> items) {
        this.items = items;
        return this;
    }

    public java.util.List<File> getItems() {
        return items;
    }

    public ListFileResponseBody setNextMarker(String nextMarker) {
        this.nextMarker = nextMarker;
        return this;
    }

    public String getNextMarker() {
        return nextMarker;
    }
}
