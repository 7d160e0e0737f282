/*
 * Reads an asset with one entry per line into a list of allowed names and keeps only the text
 * before the first colon of each line. isAllowed answers by exact membership, and a lazily created
 * singleton loads a fixed asset name with the first caller's context.
 */
package com.braranor.backup.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FiterAppsIntance {
    private static FiterAppsIntance instance;
    private List appNames;

    /**
     * appNames is created before the asset is opened. A load failure leaves the list partly or
     * wholly empty, so non-empty names are then refused.
     */
    public FiterAppsIntance(Context context, String filepath) {
        try {
            this.appNames = new ArrayList<>();
            AssetManager am = context.getResources().getAssets();
            InputStream fi = am.open(filepath);
            BufferedReader fr;

            fr = new BufferedReader(new InputStreamReader(fi));
            this.readAll(fr);
            fr.close();
            if (fi != null) {
                fi.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static FiterAppsIntance getInstance(Context context) {
        if (instance == null) {
            instance = new FiterAppsIntance(context, "fiterapps.ini");
        }
        return instance;
    }

    /**
     * "pkg:label" stores "pkg", and a blank line stores an empty string. A line made only of
     * colons splits into an empty array and is stored whole.
     */
    private void parseLine(String line) {
        line = line.trim();
        String[] strs = line.split(":");
        if (strs.length > 0) {
            this.appNames.add(strs[0]);
        }
        else {
            this.appNames.add(line);
        }
    }

    private void readAll(BufferedReader fr) throws IOException {
        String line;

        while ((line = fr.readLine()) != null) {
            this.parseLine(line);
        }
    }

    /**
     * A null or empty name passes without a lookup. Any other name must match a stored entry
     * exactly, including case.
     */
    public boolean isAllowed(String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        return this.appNames.contains(name);
    }
}
