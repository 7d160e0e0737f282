/*
 * Runs one Android runtime-permission request for an Activity, an androidx Fragment or a framework
 * Fragment, and reports the outcome through PermissionsCallbacks. Calls go in this order:
 * setPermissions, then doRequest, with the host forwarding onRequestPermissionsResult and
 * onActivityResult back to the same instance. doRequest asks only for permissions not yet granted.
 * A result whose denials carry no rationale is sent to the app settings screen through
 * openAppSettings, and the return from there is rechecked in onActivityResult. onGranted and
 * onDenied notify the callbacks and then the DestroyListener, which lets the owner drop the
 * instance.
 */
package com.braranor.weshare.per;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tool to request permission run time.
 */
public class Permission {

    /**
     * Held as Object so one class serves all three host kinds. The constructor only rejects null;
     * the kind is checked by checkCaller when a request or result runs.
     */
    private Object caller;
    private PermissionsCallbacks callbacks;
    /**
     * Used both for the runtime request and for launching settings, so both results come back
     * under this code and are told apart by which host callback delivers them.
     */
    private int requestCode;
    /**
     * Null until setPermissions runs. doRequest, onActivityResult and onGranted all read it.
     */
    private String[] permissions;
    private DestroyListener destroyListener;
    /**
     * Compared only in onActivityResult, where a matching code ends the request with onDenied
     * instead of asking again.
     */
    private int deniedRequestCode;
    /**
     * Set only when a permissions result contains denials, and passed to onPermissionsDenied. It
     * is still null if onDenied fires before any such result.
     */
    private ArrayList<String> deniedPermissions;

    public Permission(Object caller) {
        if (caller == null) {
            throw new IllegalArgumentException("The argument can not be null.");
        }
        this.caller = caller;
    }

    /**
     * Throws IllegalArgumentException unless the caller is an Activity, an androidx Fragment or a
     * framework Fragment. doRequest and both result handlers run it first.
     */
    private static void checkCaller(Object caller) {
        boolean isActivity = caller instanceof Activity;
        boolean isFragmentCompat = caller instanceof Fragment;
        boolean isFragment = caller instanceof android.app.Fragment;

        if (!isFragmentCompat && !isActivity && !isFragment) {
            if (isFragment) {
                throw new IllegalArgumentException("Target SDK needs to be greater than 23 if caller is android.app.Fragment");
            } else {
                throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
            }
        }
    }

    /**
     * Dispatches to the host's own requestPermissions, so the platform delivers the answer to that
     * host's onRequestPermissionsResult, which has to forward it here.
     */
    @TargetApi(23)
    private static void requestPermissions(Object caller, String[] permissions, int requestCode) {
        checkCaller(caller);
        if (caller instanceof Activity) {
            Activity activity = (Activity) caller;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else if (caller instanceof Fragment) {
            Fragment fragment = (Fragment) caller;
            fragment.requestPermissions(permissions, requestCode);
        } else if (caller instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) caller;
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Returns null for any other object, and Fragment.getActivity returns null while a fragment is
     * detached. onActivityResult and handleDeniedPermissions check for null and fall back to
     * onDenied.
     */
    @TargetApi(11)
    private static Activity getActivity(Object caller) {
        if (caller instanceof Activity) {
            return (Activity) caller;
        } else if (caller instanceof Fragment) {
            Fragment fragment = (Fragment) caller;
            return fragment.getActivity();
        } else if (caller instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) caller;
            return fragment.getActivity();
        }
        return null;
    }

    /**
     * Keeps the input order. For example, {CAMERA, READ_CONTACTS} with only CAMERA granted yields
     * {READ_CONTACTS}. Empty input gives an empty array.
     */
    static String[] filterDenied( Object caller,  String... permissions) {
        List<String> deniedList = new ArrayList<>(1);
        for ( String permission : permissions) {
            if (checkPermission(caller, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        return deniedList.toArray(new String[deniedList.size()]);
    }

    static int checkPermission(Object caller, String permission) {
        // Checks against this app's own pid and uid through the host activity.
        return getActivity(caller).checkPermission(permission, Process.myPid(),
                Process.myUid());
    }

    /**
     * Static helper that needs only a Context. It filters like filterDenied but uses
     * ContextCompat.checkSelfPermission.
     */
    public static String[] getUngrantedPermissions(Context context, String... permissions) {
        List<String> list = new ArrayList<>();
        for ( String permission : permissions) {

            boolean isGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!isGranted) {//is denied
                list.add(permission);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Stops at the first permission not granted. An empty list counts as all granted, so after
     * setPermissions drops every entry, onActivityResult goes to onGranted.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
        for ( String permission : permissions) {
            boolean isGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!isGranted) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false for an unrecognised caller, which handleDeniedPermissions treats as a case for
     * the settings screen.
     */
    @TargetApi(23)
    private static boolean shouldShowRationale(Object caller, String permission) {
        if (caller instanceof Activity) {
            Activity activity = (Activity) caller;
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        } else if (caller instanceof Fragment) {
            Fragment fragment = (Fragment) caller;
            return fragment.shouldShowRequestPermissionRationale(permission);
        } else if (caller instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) caller;
            return fragment.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    /**
     * Launches with this.requestCode, so the return from settings reaches onActivityResult with
     * the request's own code and ends there in onGranted or onDenied.
     */
    @TargetApi(11)
    private void startForResult(Object caller, Intent intent) {
        if (caller instanceof Activity) {
            Activity activity = (Activity) caller;
            activity.startActivityForResult(intent, requestCode);
        } else if (caller instanceof Fragment) {
            Fragment fragment = (Fragment) caller;
            fragment.startActivityForResult(intent, requestCode);
        } else if (caller instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) caller;
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Collects denied permissions whose rationale flag is false; after a denial, that is how
     * Android marks a permission the system prompt will no longer ask for, so only settings can
     * grant it. Returns true when that path takes over (settings opened, or onDenied already
     * called for a missing activity). Returns false when every denial still has a rationale,
     * leaving the caller to report the denial.
     */
    public boolean handleDeniedPermissions(Object caller, List<String> deniedPermissions) {
        ArrayList<String> shouldStartSettingsList = new ArrayList<>();
        for ( String permission : deniedPermissions) {
            if (!shouldShowRationale(caller, permission)) {
                shouldStartSettingsList.add(permission);
            }
        }
        if (shouldStartSettingsList.size() != 0) {
            Activity activity = getActivity(caller);
            // A detached fragment has no activity to start settings from, so the request ends as
            // denied here.
            if (activity == null) {
                onDenied();
                return true;
            }
            return openAppSettings(activity, shouldStartSettingsList.toArray(new String[0]));
        }
        return false;
    }

    /**
     * Precondition: setPermissions has run. resultCode is ignored, and the permissions are checked
     * afresh instead. If all are granted, the request ends with onGranted. Otherwise the request's
     * own code or its denied code ends it with onDenied, and any other code asks again through
     * doRequest.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object caller) {
        ASlog.debugTagged("Permission", "code: " + requestCode);
        checkCaller(caller);
        Activity activity = getActivity(caller);
        if (activity == null) {
            onDenied();
            return;
        }
        boolean hasAll = hasAllPermissions(activity, permissions);
        if (hasAll) {
            ASlog.debugTagged("Permission", "has all Permissions: true");
            onGranted();
        } else if (deniedRequestCode == requestCode || this.requestCode == requestCode) {
            ASlog.debugTagged("Permission", "all Permissions denied");
            onDenied();
        } else {
            doRequest();
        }
    }

    /**
     * The arrays are parallel: grantResults[i] belongs to permissions[i]. Empty arrays (an
     * interrupted request) report nothing.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults, Object caller) {
        checkCaller(caller);
        ArrayList<String> grantedPermissions = new ArrayList<>();
        ArrayList<String> deniedPermissions = new ArrayList<>();

        if (grantResults.length == 0) {
            return;
        }
        // Splits the platform's arrays rather than the stored list, so only what was actually
        // asked counts: the filtered subset that doRequest sent.
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(perm);
            } else {
                deniedPermissions.add(perm);
            }
        }
        Activity activity = getActivity(caller);
        if (activity != null) {
            ASlog.debugTagged("Permission", activity.getClass().getSimpleName() + ": deniedPermissions=" + deniedPermissions.toString());
        }
        // A denial that handleDeniedPermissions takes over ends later, from settings or the
        // dialog. Otherwise onDenied reports now. Example: CAMERA denied with its rationale still
        // true makes handleDeniedPermissions return false, giving onDenied(requestCode, [CAMERA]).
        if (!deniedPermissions.isEmpty()) {
            this.deniedPermissions = deniedPermissions;
            boolean start = handleDeniedPermissions(caller, deniedPermissions);
            if (start) {
                return;
            }
            onDenied();
        } else {
            onGranted();
        }
    }

    /**
     * Opens this app's details page in system settings. Returning true tells
     * handleDeniedPermissions that the outcome will arrive later through onActivityResult.
     */
    protected boolean openAppSettings(Activity activity, String[] permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        startForResult(caller, intent);
        return true;
    }

    /**
     * Storage permissions are dropped whenever ensureWeShareDir returns true. If any remain on
     * Android 11 or later, the all-files access screen is also started on the activity with code
     * 2223. Every call replaces
     * the stored list, and doRequest reads it, so this must be called first.
     */
    public Permission setPermissions( String... permissions) {
        if (permissions == null) {
            throw new IllegalArgumentException("The permissions can not be null.");
        }
        // ensureWeShareDir is evaluated only for storage entries because of the short-circuit &&,
        // once per such entry. Example: {CAMERA, WRITE_EXTERNAL_STORAGE} becomes {CAMERA} when it
        // returns true and stays whole otherwise.
        ArrayList<String> tPermissions = new ArrayList<String>();
        for (String per : permissions) {
            if ((Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(per) ||
                    Manifest.permission.READ_EXTERNAL_STORAGE.equals(per)) &&
                    ASlocalInfo.ensureWeShareDir()) {
                continue;
            }
            tPermissions.add(per);
        }
        if (Build.VERSION.SDK_INT >= 30 && (tPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || tPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:" + getActivity(caller).getPackageName()));
            getActivity(caller).startActivityForResult(intent, 2223);
        }

        this.permissions = tPermissions.toArray(new String[0]);
        return this;
    }

    /**
     * Both outcome methods call the DestroyListener after the callback. Under ZPermissions this
     * unregisters the instance, so later results with its codes are no longer routed to it.
     */
    protected void onDenied() {
        if (callbacks != null) {
            callbacks.onPermissionsDenied(requestCode, deniedPermissions);
        }
        if (destroyListener != null) {
            destroyListener.onDestroy();
        }
    }

    protected void onGranted() {
        if (callbacks != null) {
            // Reports the whole list stored by setPermissions, including permissions already
            // granted before doRequest. Arrays.asList gives a fixed-size view of that array.
            callbacks.onPermissionsGranted(requestCode, Arrays.asList(permissions));
        }
        if (destroyListener != null) {
            destroyListener.onDestroy();
        }
    }

    /**
     * Precondition: setPermissions has run. Example: with {CAMERA, READ_CONTACTS} and CAMERA
     * already granted, only READ_CONTACTS is requested.
     */
    public void doRequest() {
        checkCaller(caller);
        Activity activity = getActivity(caller);
        // There is nothing to ask, as when setPermissions dropped every entry, so the request
        // succeeds at once.
        if (permissions.length == 0) {
            onGranted();
            return;
        }
        String[] deniedPerms = filterDenied(caller, permissions);
        if (activity != null) {
            ASlog.debugTagged("Permission", activity.getClass().getSimpleName() + ": deniedPerms=" + Arrays.asList(deniedPerms).toString());
        }
        if (deniedPerms.length == 0) {
            onGranted();
        } else {
            boolean should = false;
            for ( String perm : deniedPerms) {
                // Once one permission needs a rationale, the || short-circuits and
                // shouldShowRationale isn't called for the rest.
                should = should || shouldShowRationale(caller, perm);

            }
            if (should) {
                // Neither callback fires here. Only the DestroyListener runs, dropping the
                // request.
                if (activity == null) {
                    if (destroyListener != null) {
                        destroyListener.onDestroy();
                    }
                    return;
                }
                // Goes through the requestWithActivity hook so a subclass can act before asking.
                // The default makes the same request as the other branch.
                requestWithActivity(activity, caller, deniedPerms, requestCode);
            } else {
                requestPermissions(caller, deniedPerms, requestCode);
            }
        }
    }

    /**
     * ZPermissions gives every request a denied code of its own.
     */
    public Permission setDeniedRequestCode(int deniedRequestCode) {
        this.deniedRequestCode = deniedRequestCode;
        return this;
    }

    public int getDeniedRequestCode() {
        return deniedRequestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    protected void requestWithActivity(Activity activity, Object caller, String[] deniedPerms, int requestCode) {
        requestPermissions(caller, deniedPerms, requestCode);
    }

    public Permission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Package-private so only code in this package, such as ZPermissions, can attach the hook that
     * removes the instance from its registry.
     */
    Permission setDestroyListener(DestroyListener destroyListener) {
        this.destroyListener = destroyListener;
        return this;
    }

    /**
     * Optional. Without callbacks, the outcome reaches only the DestroyListener.
     */
    public Permission setCallbacks(PermissionsCallbacks callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    /**
     * Runs after every onGranted or onDenied, and from doRequest when a rationale is needed but no
     * activity exists.
     */
    interface DestroyListener {
        void onDestroy();
    }
}
