/*
 * Replaces the direct jump to system settings with a dialog that lists, by readable label, the
 * permissions the user must enable there. permissionItems maps permission names to localized
 * labels, and buildMessage uses findItem to turn the denied permissions into one line each. The
 * dialog's settings button continues with the base openAppSettings, so the result returns through
 * onActivityResult. Its quit button ends the request with onDenied. ZPermissions.create builds
 * every request as this type.
 */
package com.braranor.weshare.per;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.braranor.base.R;
import com.braranor.share.ui.widget.CustomDialog;
import com.braranor.util.ApplicationHelper;

public class PermissionCusZte extends Permission {
    /**
     * Built per instance from ApplicationHelper's context, so labels use the locale at creation
     * time. Permissions missing from this table are shown by their raw name.
     */
    private PermissionItem[] permissionItems = {
            new PermissionItem(Manifest.permission.ACCESS_COARSE_LOCATION, ApplicationHelper.getContext().getString(R.string.zas_permission_coarse_location)),//权限:粗略位置
            new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, ApplicationHelper.getContext().getString(R.string.zas_permission_fine_location)),//权限:精确位置
            new PermissionItem(Manifest.permission.READ_CONTACTS, ApplicationHelper.getContext().getString(R.string.zas_permission_read_contacts)),//读取联系人
            new PermissionItem(Manifest.permission.WRITE_CONTACTS, ApplicationHelper.getContext().getString(R.string.zas_permission_read_write_contacts)),//读取修改写入权限联系人
            new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, ApplicationHelper.getContext().getString(R.string.zas_permission_read_sd)),//读取SD卡
            new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, ApplicationHelper.getContext().getString(R.string.zas_permission_write_sd)),//写SD卡权限
            new PermissionItem(Manifest.permission.READ_CALL_LOG, ApplicationHelper.getContext().getString(R.string.zas_permission_read_call_log)),//阅读通话记录权限
            new PermissionItem(Manifest.permission.WRITE_CALL_LOG, ApplicationHelper.getContext().getString(R.string.zas_permission_write_call_log)),//编写通话记录权限
            new PermissionItem(Manifest.permission.READ_CALENDAR, ApplicationHelper.getContext().getString(R.string.zas_permission_read_calendar)),//日历阅读权限
            new PermissionItem(Manifest.permission.WRITE_CALENDAR, ApplicationHelper.getContext().getString(R.string.zas_permission_write_calendar)),//撰写日历权限
            new PermissionItem(Manifest.permission.READ_PHONE_STATE, ApplicationHelper.getContext().getString(R.string.zas_permission_read_phone_state)),//读取手机识别信息
            new PermissionItem(Manifest.permission.GET_ACCOUNTS, ApplicationHelper.getContext().getString(R.string.zas_permission_get_accounts)),//获取帐户权限
            new PermissionItem(Manifest.permission.READ_SMS, ApplicationHelper.getContext().getString(R.string.zas_permission_read_sms)),//读取短信
            new PermissionItem(Manifest.permission.CAMERA, ApplicationHelper.getContext().getString(R.string.zas_permission_camera)),//摄像头权限
            new PermissionItem(Manifest.permission.READ_MEDIA_AUDIO, ApplicationHelper.getContext().getString(R.string.zas_permission_read_audio)),//读取媒体音频权限
            new PermissionItem(Manifest.permission.READ_MEDIA_IMAGES, ApplicationHelper.getContext().getString(R.string.zas_permission_read_images)),//读取媒体图片权限
            new PermissionItem(Manifest.permission.READ_MEDIA_VIDEO, ApplicationHelper.getContext().getString(R.string.zas_permission_read_video)),//读取媒体视频权限
            new PermissionItem(Manifest.permission.POST_NOTIFICATIONS, ApplicationHelper.getContext().getString(R.string.zas_permission_post_notifications)),//推送通知权限
    };

    public PermissionCusZte(Object caller) {
        super(caller);
    }

    /**
     * Example: {ACCESS_FINE_LOCATION, CAMERA} gives the fine-location label followed by the
     * location explanation string, then a newline, then the camera label.
     */
    private String buildMessage(String[] permissions) {
        Context context = ApplicationHelper.getContext();
        String tmp = "";
        for (String permission : permissions) {
            PermissionItem item = findItem(permission);
            // Adds the separator before every entry except the first.
            if (!"".equals(tmp)) {
                tmp += "\n";
            }
            if (item != null) {
                // Matches by label text rather than permission name, so both location entries get
                // the explanation appended.
                if (item.label.contains(context.getString(R.string.zas_permission_coarse_location)) || item.label.contains(context.getString(R.string.zas_permission_fine_location))) {
                    tmp += item.label;
                    tmp += context.getString(R.string.zas_permission_application_content_location);
                } else {
                    tmp += item.label;
                }
            } else {
                tmp += permission;
            }
        }
        return tmp;
    }

    /**
     * Linear search that returns the first item with an equal permission name, or null.
     */
    private PermissionItem findItem(String permission) {
        for (PermissionItem item : permissionItems) {
            if (item.permission.equals(permission)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected boolean openAppSettings(final Activity activity, final String[] permissions) {
        // A finishing or destroyed activity can't show a dialog. Returning true anyway means
        // onRequestPermissionsResult reports nothing, so no callback fires and the request stays
        // registered.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            String message = buildMessage(permissions);

            CustomDialog dialog = new CustomDialog().create(activity, false);
            dialog.setTitle(activity.getString(R.string.zas_permission_content_before))
                    .setMessage(message)
                    .setNegativeButtonText(activity.getString(R.string.zas_go_set), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The qualified super call reaches Permission.openAppSettings, which
                            // launches settings with requestCode so the return is handled in
                            // onActivityResult.
                            PermissionCusZte.super.openAppSettings(activity, permissions);
                        }
                    })
                    .setPositiveButtonText(activity.getString(R.string.pop_window_quit), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Ends the request, and onDenied also runs the DestroyListener.
                            onDenied();
                        }
                    });

            dialog.build();
            // True because the outcome now comes from a dialog button rather than from the caller.
            return true;
        } else {
            return true;
        }
    }

    private class PermissionItem {
        String permission;
        String label;

        public PermissionItem(String permission, String label) {
            this.permission = permission;
            this.label = label;
        }
    }
}
