/*
 * Holds one intercept (block) record as five string fields and moves it between a database cursor
 * and the intercept content provider. loadFromCursor fills the fields from the current row of a
 * cursor, and saveToProvider writes them back as one inserted row. VBlock uses the getters to
 * serialise a record and the setters to rebuild one before saving.
 */
package com.braranor.backup.format.vxx.vblocks;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.braranor.backup.format.vxx.Vxx;
import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;

public class BlockInterface {
    private String name = null;
    private String detail = null;
    private String type = null;
    private String interceptType = null;
    private String simId = null;


    /**
     * Reads the cursor's current row, so the caller must have positioned it first. Only the simid
     * read is guarded: when that column is absent the IllegalStateException is caught and simId
     * becomes null, while failures on the other four columns are not caught here.
     */
    public void loadFromCursor(Cursor cursor)
    {
        setName(cursor.getString(cursor.getColumnIndex("name")));
        setDetail(cursor.getString(cursor.getColumnIndex("detail")));
        setType(cursor.getString(cursor.getColumnIndex("type")));
        setInterceptType(cursor.getString(cursor.getColumnIndex("intercept_type")));
        try {
            setSimId(cursor.getString(cursor.getColumnIndex("simid")));
        } catch (IllegalStateException e) {
            ASlog.errorMsg("alex: no Simid column");
            setSimId(null);
        }
    }

    /**
     * Only fields that pass Vxx.isNotEmpty go into the row, so null and empty strings are both
     * left out rather than stored. A record with every field empty is still inserted, as an empty
     * ContentValues.
     */
    public int saveToProvider()
    {
        ContentValues values = new ContentValues();
        if(Vxx.isNotEmpty(name))
            values.put("name", name);

        if(Vxx.isNotEmpty(detail))
            values.put("detail", detail);

        if(Vxx.isNotEmpty(type))
            values.put("type", type);

        if(Vxx.isNotEmpty(interceptType))
            values.put("intercept_type", interceptType);

        if(Vxx.isNotEmpty(simId))
            values.put("simid", simId);

        // 8193 on success, 8194 when the provider rejects the row
        if(ApplicationHelper.getContext().getContentResolver().insert(Uri.parse("content://com.talletia.heartyservice.intercept"), values) != null)
            return 8193;
        else
            return 8194;
    }


    /**
     * @return the name
     */
    public String getName() {
        return name;
    }


    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * @return the detail
     */
    public String getDetail() {
        return detail;
    }


    /**
     * @param detail the detail to set
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }


    /**
     * @return the type
     */
    public String getType() {
        return type;
    }


    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }


    /**
     * @return the interceptType
     */
    public String getInterceptType() {
        return interceptType;
    }


    /**
     * @param intercept_type the interceptType to set
     */
    public void setInterceptType(String intercept_type) {
        this.interceptType = intercept_type;
    }


    /**
     * @return the simId
     */
    public String getSimId() {
        return simId;
    }


    /**
     * @param simId the simId to set
     */
    public void setSimId(String simId) {
        this.simId = simId;
    }

}
