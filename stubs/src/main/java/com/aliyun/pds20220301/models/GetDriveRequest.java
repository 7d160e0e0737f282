/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model GetDriveRequest (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class GetDriveRequest extends com.aliyun.tea.TeaModel {
    public String driveId;

    public GetDriveRequest setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }
}
