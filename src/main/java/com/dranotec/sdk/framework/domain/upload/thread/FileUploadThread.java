/*
 * Runs one FileUploadEntity's upload on an executor thread. Exceptions are printed and logged with
 * their message, so they do not reach the executor.
 */
package com.dranotec.sdk.framework.domain.upload.thread;

import android.util.Log;

import com.dranotec.sdk.framework.entity.FileUploadEntity;

public class FileUploadThread implements Runnable {

    private FileUploadEntity<?> mEntity;

    public FileUploadThread(FileUploadEntity<?> entity) {
        mEntity = entity;
    }

    @Override
    public void run() {
        try {
            mEntity.upload();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("FileUploadThread", "FileUploadThread e=" + e.getMessage());
        }
    }
}
