/*
 * Carries the outcome of a file operation: one of the TYPE_ constants, the affected TobPhotoOds
 * items, whether the data came from the server, and a result code. Each setter returns this, so
 * calls can be chained after the constructor.
 */
package cn.dradaria.cloud.ali.file;

import com.dranotec.sdk.photoods.model.TobPhotoOds;

public class FileEvent {
    public static final int TYPE_GET_FILE_LIST = 0;

    public static final int TYPE_DELETE_FILES = 1;

    public static final int TYPE_CREATE_FOLDER = 2;

    public static final int TYPE_RENAME_FILE = 3;

    public static final int TYPE_GET_FOLDER_LIST = 4;

    public static final int TYPE_COPY_FILES = 5;

    public static final int TYPE_MOVE_FILES = 6;

    /**
     * Stays TYPE_GET_FILE_LIST unless setType is called.
     */
    public int eventType = TYPE_GET_FILE_LIST;

    public TobPhotoOds[] files;

    public boolean fromServer;

    public int resultCode;

    public FileEvent(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public FileEvent setType(int type) {
        eventType = type;
        return this;
    }

    public FileEvent setFiles(TobPhotoOds[] fileItem) {
        files = fileItem;
        return this;
    }

    public FileEvent setResultCode(int rsc) {
        resultCode = rsc;
        return this;
    }
}
