/*
 * Holds the display state of one backup list entry for a single data type: selection, byte size,
 * item count, and error and enabled flags, with enabled starting true. The constructor looks up
 * the name resource and a second resource value from the type once, and the getters only read back
 * what was stored.
 */
package com.braranor.backup.ui.data;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.CommonFunctionsStringRes;
import com.braranor.backup.composer.DataType;

import java.io.Serializable;

public class DataItemInfo implements Serializable {
    protected boolean selected;
    protected long dataSize;
    protected int itemCount;
    protected boolean hasError;
    protected boolean enabled = true;
    private int
        nameResId,
        defaultCount;
    private DataType dataType;
    public DataItemInfo(DataType type) {
        dataType = type;
        nameResId = CommonFunctionsStringRes.getDataTypeNameRes(type);
        defaultCount = CommonFunctions.getIconResource(type);
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getItemCount() {
        return itemCount;
    }
}
