/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model ListFileRequest (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class ListFileRequest extends com.aliyun.tea.TeaModel {
    public String driveId;
    public String parentFileId;
    public String marker;
    public Integer limit;
    public String type;

    public ListFileRequest setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }

    public ListFileRequest setParentFileId(String parentFileId) {
        this.parentFileId = parentFileId;
        return this;
    }

    public String getParentFileId() {
        return parentFileId;
    }

    public ListFileRequest setMarker(String marker) {
        this.marker = marker;
        return this;
    }

    public String getMarker() {
        return marker;
    }

    public ListFileRequest setLimit(Integer limit) {
        this.limit = limit;
        return this;
    }

    public Integer getLimit() {
        return limit;
    }

    public ListFileRequest setType(String type) {
        this.type = type;
        return this;
    }

    public String getType() {
        return type;
    }
}
