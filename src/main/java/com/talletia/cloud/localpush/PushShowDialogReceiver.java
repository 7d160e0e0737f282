/*
 * Turns an ACTION_SHOW_PUSH_DIALOG broadcast into a dialog over the current foreground activity.
 * onReceive reads the push type, and for the storage-insufficient type showInsufficientSpaceDialog
 * pulls used, total and needed space plus the auth token from the extras. It builds a CustomDialog
 * whose body comes from createInsufficientSpaceView and whose two buttons either defer the prompt
 * through AutoBackupUtils or open ZCloudUpgradeMainActivity. The context and activity fields are
 * set during onReceive and read later by the button listeners.
 */
package com.talletia.cloud.localpush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.braranor.httpd.utils.FileSizeUtil;
import com.braranor.share.ui.widget.CustomDialog;
import com.braranor.util.ActivityManagerHelper;
import com.talletia.cloud.autoBackup.AutoBackupUtils;
import com.talletia.cloud.backup.R;
import com.talletia.zcloud.space.ZCloudUpgradeMainActivity;

/**
 *  展示相关弹框
 *
 */
public class PushShowDialogReceiver extends BroadcastReceiver {
    private String pushType = "";//推送类型
    /**
     * Kept from the latest onReceive so UpgradeClickListener can still start an activity after the
     * broadcast has returned.
     */
    private Context context;
    private Activity activity;
    @Override
    public void onReceive(final Context context, Intent intent) {
        if(intent!=null && PushContants.ACTION_SHOW_PUSH_DIALOG.equals(intent.getAction())){
            pushType = intent.getExtras().getString(PushContants.FLAG_PUSH_TYPE);
            this.context = context;
            // Push types other than PUSH_TYPE_STORAGE_INSUFFICIENT match no case, so no dialog is
            // shown for them.
            switch (pushType){
                case PushContants.PUSH_TYPE_STORAGE_INSUFFICIENT://存储空间不足
                    showInsufficientSpaceDialog(intent);
                    break;
            }
        }

    }

    /**
     * Carries the values captured when the dialog was built, so a later click forwards exactly the
     * figures that the dialog displayed.
     */
    private final class UpgradeClickListener implements View.OnClickListener {
        private CustomDialog dialog;
        private long mUsedSpace;
        private long mTotalSpace;
        private String authToken;
        private UpgradeClickListener(CustomDialog dialog, long mUsedSpace, long mTotalSpace, String authToken) {
            this.dialog = dialog;
            this.mUsedSpace = mUsedSpace;
            this.mTotalSpace = mTotalSpace;
            this.authToken = authToken;
        }

        @Override
        public void onClick(View v) {
            // The dialog is closed before the upgrade screen starts, so it does not stay open
            // behind the new activity.
            dialog.dismiss();
            Intent mIntent=new Intent();
            mIntent.setClass(context.getApplicationContext(),ZCloudUpgradeMainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the start goes through the receiver's
            // context rather than an activity.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // These literal keys are the same strings as PushContants.FLAG_USED_SPACE,
            // FLAG_TOTAL_SPACE and FLAG_ZTE_AUTH_TOKEN.
            mIntent.putExtra("key_used_space",mUsedSpace);
            mIntent.putExtra("key_total_space",mTotalSpace);
            mIntent.putExtra("key_zte_auth_token",authToken);
            context.startActivity(mIntent);
        }


    }

    private void showInsufficientSpaceDialog(Intent intent) {
        activity = ActivityManagerHelper.getInstance().getCurrentActivity();
        // The dialog needs a foreground activity to attach to; with none, the broadcast is dropped
        // and is not retried.
        if(activity == null) return;
        // Bundle.getLong returns 0 for a missing key, so an absent figure shows as zero rather
        // than failing.
        long mUsedSpace =intent.getExtras().getLong(PushContants.FLAG_USED_SPACE);
        long mTotalSpace =intent.getExtras().getLong(PushContants.FLAG_TOTAL_SPACE);
        long needSpace =intent.getExtras().getLong(PushContants.FLAG_NEED_SPACE);
        String authToken =intent.getExtras().getString(PushContants.FLAG_ZTE_AUTH_TOKEN);
        final CustomDialog dialog = new CustomDialog().createDefault(activity);
        // The positive button (next_time) defers the prompt, while the negative button
        // (go_upgrade) leads to the upgrade screen.
        dialog.setTitle(context.getString(R.string.prompt))
                .setContentView(createInsufficientSpaceView(activity,needSpace,mTotalSpace,mUsedSpace))
                .setPositiveButtonText(context.getString(R.string.next_time),new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        AutoBackupUtils.delayStoragePrompt(activity);
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonText(context.getString(R.string.go_upgrade), new UpgradeClickListener(dialog, mUsedSpace, mTotalSpace, authToken));

        dialog.build();
    }

    private View createInsufficientSpaceView(Context mContext,long needSpace,long mTotalSpace,long mUsedSpace) {
        View layout = LayoutInflater.from(mContext).inflate(
                R.layout.custom_view_cloud_space_not_engough, null);
        TextView spaceDetail = (TextView) layout
                .findViewById(R.id.tv_space_details);
        // For example, total 100 and used 120 give -20, which is raised to 0, so the text never
        // shows a negative free size.
        long availableSpace = mTotalSpace - mUsedSpace;
        if (availableSpace <= 0) {
            availableSpace = 0;
        }
        // The format string receives the needed size first and the available size second, both
        // formatted by FileSizeUtil.
        spaceDetail.setText(String.format(mContext.getString(R.string.cloud_storage_insufficient_details),
                FileSizeUtil.formatSize(needSpace), FileSizeUtil.formatSize(availableSpace)));

        return layout;
    }
}
