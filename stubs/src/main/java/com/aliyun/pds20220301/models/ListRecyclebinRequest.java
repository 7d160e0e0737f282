/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model ListRecyclebinRequest (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class ListRecyclebinRequest extends com.aliyun.tea.TeaModel {
    public String driveId;
    public String marker;
    public Integer limit;

    public ListRecyclebinRequest setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }

    public ListRecyclebinRequest setMarker(String marker) {
        this.marker = marker;
        return this;
    }

    public String getMarker() {
        return marker;
    }

    public ListRecyclebinRequest setLimit(Integer limit) {
        this.limit = limit;
        return this;
    }

    public Integer getLimit() {
        return limit;
    }
}
