/*
 * Loads an INI-style asset into named sections of properties and answers per-section questions
 * about paths and two boolean switches. The constructor feeds every asset line through readAll and
 * parseLine: a bracketed line opens a new section, and the lines after it fill that section.
 * getSectionKeys returns a section's ordinary keys and moves its checksd and backupdata entries
 * into two caches. isBackupData and isCheckSd read those caches first and fill them on a miss. A
 * missing backupdata entry counts as true, and a missing checksd entry counts as false.
 */
package com.braranor.backup.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.braranor.log.ASlog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupSdcardPath {
    private static BackupSdcardPath instance;
    HashMap<String, Boolean>
        backupDataMap;
    String sdRoot;
    HashMap<String, Boolean>
        checkSdMap;
    private Properties currentSection;
    private Map<String, Properties> sections;

    /**
     * sections is assigned before the asset is opened. Any failure to open or read the asset is
     * printed and leaves only the sections parsed up to that point, possibly none, so later
     * queries return null or the defaults.
     */
    public BackupSdcardPath(Context context, String filepath) {
        this.checkSdMap = new HashMap<>();
        this.backupDataMap = new HashMap<>();

        try {
            sections = new HashMap<>();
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

    /**
     * Caches the external storage root once storage is found mounted. While storage is unmounted
     * it returns null and checks again on the next call.
     */
    private String getSdRoot() {
        if (sdRoot != null) {
            return sdRoot;
        }
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            return sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    /**
     * Lazily creates the shared instance from the first caller's context with a fixed asset name;
     * contexts passed on later calls are ignored.
     */
    public static BackupSdcardPath getInstance(Context context) {
        if (instance == null) {
            instance = new BackupSdcardPath(context, "backupsdpath.ini");
        }
        return instance;
    }

    /**
     * A bracket pair anywhere in the line opens a section, so "[photos]" starts a section named
     * "photos". The name keeps its case, but getSectionKeys lowercases the requested name, so only
     * sections written in lowercase can be found. Lines before the first section, lines starting
     * with ";", and blank lines are ignored.
     */
    private void parseLine(String line) {
        line = line.trim();
        Matcher matcher = Pattern.compile("\\[(.*)\\]").matcher(line);

        if (matcher.find()) {
            String sectionName = matcher.group(1);
            this.currentSection = new Properties();
            sections.put(sectionName, this.currentSection);
        }
        else if ((this.currentSection != null) && (!line.startsWith(";")) && (!TextUtils.isEmpty(line))) {
            try {
                // Drops everything from the first semicolon on, so "checksd=true;x" is reduced to
                // "checksd=true".
                line = line.split(";")[0];
                String key;
                String value;
                // With an "=" the key is the text before it and the value is the next piece, so
                // "a=b=c" stores a key "a" with the value "b". A line without "=" becomes a key
                // with the value " ", after "<SD>" in it is replaced by the storage root. The
                // replacement applies only to these key-only lines.
                String[] sps = line.split("=");
                if (sps.length >= 2) {
                    key = sps[0];
                    value = sps[1];
                }
                else {
                    key = replaceSdRoot(line);
                    value = " ";
                }
                this.currentSection.setProperty(key, value);
            }
            catch (Exception e) {
                // If storage is unmounted, the root is null and the replacement throws. That
                // exception, or any other on this line, is logged, and the line is dropped.
                ASlog.errorTagged("BackupSdcardPath", "parse error");
            }
        }
    }

    private void readAll(BufferedReader fr) throws IOException {
        String line;

        while ((line = fr.readLine()) != null) {
            this.parseLine(line);
        }
    }

    private String replaceSdRoot(String line) {
        return line.replace("<SD>", getSdRoot());
    }

    /**
     * Returns null for a null name or an unknown section. Otherwise it returns every key except
     * checksd and backupdata in the order of Properties iteration. Those two entries go into their
     * caches under the name exactly as passed, and a value counts as true only if it is exactly
     * "true".
     */
    public List<String> getSectionKeys(String sectionKey) {
        if (sectionKey == null) {
            return null;
        }
        Properties properties = sections.get(sectionKey.toLowerCase());
        if (properties == null) {
            return null;
        }
        Set<Object> keys = properties.keySet();
        List<String>
            lstKey = new ArrayList<>();
        Iterator<Object> it = keys.iterator();
        while (it.hasNext()) {
            String key;
            Object item = it.next();
            if (item instanceof String) {
                key = (String) item;
            }
            else {
                key = null;
            }
            if (key == null) {
                continue;
            }
            if (key.equals("checksd")) {
                String value = properties.getProperty("checksd");
                this.checkSdMap.put(sectionKey, value.equals("true"));
                continue;
            }
            if (key.equals("backupdata")) {
                String value = properties.getProperty("backupdata");
                this.backupDataMap.put(sectionKey, value.equals("true"));
                continue;
            }
            lstKey.add(key);
        }
        return lstKey;
    }

    /**
     * Falls back to scanning the section when the cache has no entry. A section without a
     * backupdata entry, or an unknown section, gives true; because nothing is cached in that case,
     * the section is scanned again on every call.
     */
    public boolean isBackupData(String id) {
        if (this.backupDataMap.containsKey(id)) {
            return this.backupDataMap.get(id).booleanValue();
        }
        this.getSectionKeys(id);
        Boolean backupData = backupDataMap.get(id);
        return (backupData == null) || backupData;
    }

    /**
     * Uses the same lookup as isBackupData, but an absent checksd entry gives false.
     */
    public boolean isCheckSd(String id) {
        if (this.checkSdMap.containsKey(id)) {
            return this.checkSdMap.get(id).booleanValue();
        }
        this.getSectionKeys(id);
        Boolean checkSd = this.checkSdMap.get(id);
        return (checkSd != null) && checkSd;
    }
}
