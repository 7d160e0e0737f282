/*
 * Keeps a static registry of live Permission requests and routes the host's result callbacks to
 * the one whose codes match. create gives each request a fresh request code counting from 100 and
 * a denied code counting from 11000. It registers the request and wires its DestroyListener to
 * remove it once it reports an outcome.
 */
package com.braranor.weshare.per;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ZPermissions {

    /**
     * Shared by all callers. Entries leave only through each request's DestroyListener.
     */
    private static List<Permission> requests = new ArrayList<>();
    private static int nextRequestCode = 100;
    private static int deniedRequestCodeBase = 11000;

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, Object caller) {
        for (Permission request : requests) {
            // Each request has its own denied code, so at most one entry matches.
            if (request.getRequestCode() == requestCode || request.getDeniedRequestCode() == requestCode) {
                request.onActivityResult(requestCode, resultCode, data, caller);
                // Returning right after dispatch matters: the dispatched call may remove this
                // entry from requests, and continuing the for-each would then throw
                // ConcurrentModificationException.
                return true;
            }
        }
        return false;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object caller) {
        for (Permission request : requests) {
            if (request.getRequestCode() == requestCode) {
                request.onRequestPermissionsResult(permissions, grantResults, caller);
                // Breaks for the same reason, since the request may have removed itself.
                break;
            }
        }
    }

    public static Permission create(Object caller) {
        final Permission permission = new PermissionCusZte(caller);
        permission.setRequestCode(nextRequestCode++);
        permission.setDeniedRequestCode(deniedRequestCodeBase++);
        permission.setDestroyListener(new Permission.DestroyListener() {
            @Override
            public void onDestroy() {
                requests.remove(permission);
            }
        });
        requests.add(permission);
        return permission;
    }
}
