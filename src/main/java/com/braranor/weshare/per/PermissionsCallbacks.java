package com.braranor.weshare.per;

import java.util.List;

/**
 * Callback interface to receive the results of a permission request.
 */

public interface PermissionsCallbacks {

    /**
     * perms is the full requested list.
     */
    void onPermissionsGranted(int requestCode, List<String> perms);

    /**
     * perms is the denied list from the latest system result.
     */
    void onPermissionsDenied(int requestCode, List<String> perms);
}
