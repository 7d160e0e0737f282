/*
 * Static helpers that turn request URIs into relative resource paths, strip thumbnail markers from
 * video paths, locate a numbered regex match, and extract base file names.
 */
package com.braranor.httpd.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class CommonUtil {
    /**
     * Removes, in order, the local http prefix built from the device address and port, one leading
     * slash and a leading "static"; for example "/static/js/a.js" becomes "static/js/a.js" and
     * then "/js/a.js".
     */
    public static String normalizePath(String uri, int port) {
        if(uri.trim().startsWith("http://")) {
            String tmp = "http://" + WifiMangerUtil.getLocalIpAddress() + ":" + port;
            uri = uri.trim().replaceFirst(tmp, "");
        }

        if(uri.trim().startsWith("/")) {
            uri = uri.trim().replaceFirst("/", "");
        }

        if(uri.trim().startsWith("static")) {
            uri = uri.trim().replaceFirst("static", "");
        }

        return uri;
    }

    /**
     * Removes a leading "/videoThumbnail" and a trailing ".png", so
     * "/videoThumbnail/sdcard/a.mp4.png" yields "/sdcard/a.mp4".
     */
    public static String stripThumbnailSuffix(String videoPath) {
        String tmp = videoPath;
        if(tmp.trim().startsWith("/videoThumbnail")) {
            tmp = tmp.trim().replaceFirst("/videoThumbnail", "");
        }
        if(tmp.trim().endsWith(".png")) {
            tmp = tmp.trim();
            tmp = tmp.substring(0, tmp.length() - ".png".length());
        }

        return tmp;
    }

    // Start offset of the n-th match of regex in str.
    public static int findNthMatchIndex(String str, String regex, int n) {

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);

        int count = 0;
        while (matcher.find()) {
            count ++;
            if(count == n) {
                break;
            }
        }

        // If fewer than n matches exist, or n is not positive, the last find failed and start()
        // throws IllegalStateException.
        return matcher.start();
    }

    /**
     * Delegates to commons-io, which drops directories and the last extension: "dir/a.tar.gz"
     * gives "a.tar".
     */
    public static String getBaseName(String filename) {
        return FilenameUtils.getBaseName(filename);
    }
}
