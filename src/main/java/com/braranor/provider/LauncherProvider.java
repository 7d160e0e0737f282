package com.braranor.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.braranor.log.ASlog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LauncherProvider extends ContentProvider {
    private final String restorePath = "getlauncher/restorefile";

    public LauncherProvider() {
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        ASlog.errorTagged("LauncherProvider", "openAssetFile");
        return super.openAssetFile(uri, mode);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        String newUri = uri.toString();
        int strat = newUri.indexOf(restorePath);
        if (strat > 0) {
            // the file path follows the marker in the uri
            String path = newUri.substring(strat + restorePath.length());
            File f = new File(path);
            ASlog.errorTagged("LauncherProvider", "drl opeFile:" + f);
            if (!f.exists()) {
                return null;
            }
            int modeBits = 0;
            if (mode.contains("w")) {
                modeBits = ParcelFileDescriptor.MODE_WRITE_ONLY;
                if (!f.exists()) {
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (mode.contains("r")) {
                modeBits = modeBits | ParcelFileDescriptor.MODE_READ_ONLY;
            }
            if (mode.contains("+")) {
                modeBits = modeBits | ParcelFileDescriptor.MODE_APPEND;
            }

            return ParcelFileDescriptor.open(f, modeBits);
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ASlog.errorTagged("LauncherProvider", "delete");
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        ASlog.errorTagged("LauncherProvider", "gettype");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ASlog.errorTagged("LauncherProvider", "insert");
        return null;
    }

    @Override
    public boolean onCreate() {
        ASlog.errorTagged("LauncherProvider", "create");
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        ASlog.errorTagged("LauncherProvider", "query");
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        ASlog.errorTagged("LauncherProvider", "update");
        return 0;
    }
}
