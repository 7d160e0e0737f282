/*
 * Resolves cloud node ids and server paths by looking them up in the T_NODE table, building each
 * WHERE fragment by string formatting. It returns null when no row matches or when an
 * SQLDataException is thrown.
 */
package com.dranotec.sdk.repository;

import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.repository.provider.CloudProvider;
import com.dranotec.sdk.repository.provider.dao.NodeDao;

import java.sql.SQLDataException;

public class Utils {

    public static String getCloudByFileId(Long id) {
        try {
            // For id 42 the condition is " id = 42 "; a missing row and a query failure both yield
            // null.
            FileInfo nodeInfo = ((NodeDao) CloudProvider.INSTANCE.getDao("T_NODE")).findById(String.format(" %s = %d ", "id", id));
            if (nodeInfo == null) {
                return null;
            }
            return nodeInfo.getNodeId();
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getCloudByServerPath(String serverPath) {
        try {
            // The app root maps straight to "root" with no lookup; a null path throws here, and
            // that exception is not the one caught below.
            if (serverPath.equals("/apps/nubia_cloud")) {
                return "root";
            }
            // Quotes are doubled so a path like /a/it's becomes /a/it''s inside the single-quoted
            // SQL literal.
            FileInfo nodeInfo = ((NodeDao) CloudProvider.INSTANCE.getDao("T_NODE")).findById(String.format(" %s = '%s' ", "server_path", replaceSingleQuotes(serverPath)));
            if (nodeInfo == null) {
                return null;
            }
            return nodeInfo.getNodeId();
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getCloudPathById(String nodeId) {
        try {
            FileInfo nodeInfo = ((NodeDao) CloudProvider.INSTANCE.getDao("T_NODE")).findById(String.format(" %s = '%s' ", "node_id", replaceSingleQuotes(nodeId)));
            if (nodeInfo == null) {
                return null;
            }
            return nodeInfo.getServerPath();
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getServerPath(Long id) {
        // A null id fails on unboxing, and zero or negative ids are treated as the root.
        if (id > 0) {
            return getCloudByFileId(id);
        } else {
            return "root";
        }
    }

    public static String replaceSingleQuotes(String str) {
        if (str != null) {
            return str.replace("'", "''");
        }
        return str;
    }
}
