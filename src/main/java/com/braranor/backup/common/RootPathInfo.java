package com.braranor.backup.common;

/**
 * The phone storage root as seen by the root tools.
 */
public class RootPathInfo {
    private static final RootPathInfo INSTANCE = new RootPathInfo();

    public static RootPathInfo getInstance() {
        return INSTANCE;
    }

    public String getRootPath() {
        return PathInfo.getStoragePath();
    }
}
