/*
 * Card for one cloud Module in the user-center list: it fills the views inherited from
 * CloudEntryBase (icon, name, description, switch, skip arrow, status) from the module, and on
 * click records a tracking event and opens the module. Opening goes through enterModule, which
 * checks the network for two tokens, starts password-protected modules directly, and otherwise may
 * first run an account check guarded by a click interval shared by all cards. onVerifyResult and
 * verifyAccountAsync turn a verification result into a cloud session passed to the module. Tokens
 * and package names are matched as literal strings.
 */
package cn.dradaria.cloud.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.statistic.ZteTrackManager;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.service.common.Module;
import cn.dradaria.cloud.service.common.ModulePermission;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.settings.common.CloudSettings;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;
import cn.dradaria.cloud.utils.task.NBExecutor;

import com.braranor.share.sdk.platform.ASlocalInfo;
import com.talletia.cloud.autoBackup.AutoBackupUtils;

public class CloudEntry extends CloudEntryBase implements EntryViewHandler {
    protected final Module module;
    /**
     * Field initializers run after super(context) returns, so this sees context as the base
     * constructor left it; values come from the "cloud_account" preference file.
     */
    SharedPreferencesCtrl accountPrefs = new SharedPreferencesCtrl(context, "cloud_account");
    /**
     * Static, so a permitted click on any card starts the 2000 ms window for every card.
     */
    private static long lastClickTime = 0;

    public CloudEntry(Context context, Module module) {
        super(context);
        this.module = module;
        bindModule(module);
    }

    public void release() {

    }

    public void refresh() {
        updateBackupSwitch();
    }

    public void setDescription(String des) {
        descriptionView.setText(des);
    }

    private void requestAllFilesAccess() {
        // The settings screen opens only when ensureWeShareDir returns false; onItemClicked checks
        // again after this returns.
        if(!ASlocalInfo.ensureWeShareDir())
        {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent); // 跳转到存储权限设置界面
        }
    }

    private Drawable resolveIcon() {
        // Starts from the module's own icon; the branches below replace it for known package
        // names, then known tokens, and an exception keeps whatever drawable was set before it.
        Drawable drawable = module.loadIcon(context.getPackageManager());
        try {
            if ("com.android.contacts".equals(module.getModulePackageName())) {
                drawable = context.getDrawable(R.drawable.contact);
            } else if ("cn.dradaria.notepad.preset".equals(module.getModulePackageName())) {
                drawable = context.getDrawable(R.drawable.note);
            } else if ("com.android.messaging".equals(module.getModulePackageName())) {
                drawable = context.getDrawable(R.drawable.sms);
            } else if ("com.android.calendar".equals(module.getModulePackageName())) {
                drawable = context.getDrawable(R.drawable.almanac);
            } else if ("talletia.com.cn.filer".equals(module.getModulePackageName())) {
                drawable = context.getDrawable(R.drawable.cloud_storage);
            } else if ("com.android.gallery3d".equals(module.getModulePackageName())) {
                drawable = context.getDrawable(R.drawable.cloud_photo);
            } else if ("module_recyclebin".equals(module.getToken())){
                drawable = context.getDrawable(R.drawable.recycle_bin);
            } else if ("com.talletia.cloud.backup.ui.activity.CloudBackUpMainActivitynubia.cloud.SurfaceAdapter".equals(module.getToken())){
                drawable = context.getDrawable(R.drawable.cloud_backup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * 1.无论哪种状态，每年都请求一次接口
     */
    private boolean needAccountStatusRequest() {
        long lastBackupTime = System.currentTimeMillis();
        long accountStatusRequestTime = accountPrefs.getLong("account_status_time",0);
        int locked = accountPrefs.getInt("account_status",-1);
        int ticket = accountPrefs.getInt("account_user",-1);
        LogUtil.d("CloudEntry", "isRequestAccountStatus status=" + locked + " user=" + ticket);
        // A request is due when either value was never stored (-1 default), when account_user is 1
        // and account_status is not 3, or after a year: 365*24*60*60 = 31,536,000 fits in int,
        // then *1000L promotes to long, giving 31,536,000,000 ms. lastBackupTime holds the current
        // time.
        return ticket == -1  || locked == -1 || (ticket == 1 && locked != 3) || lastBackupTime - accountStatusRequestTime > 365 * 24 * 60 * 60 * 1000L;
    }

    private void updateBackupSwitch() {
        // Only the cloud backup card shows the auto-backup state; other cards leave statusView as
        // it is.
        if ("com.talletia.cloud.backup.ui.activity.CloudBackUpMainActivitynubia.cloud.SurfaceAdapter".equals(module.getToken())) {
            statusView.setVisibility(View.VISIBLE);
            if (AutoBackupUtils.isAutoCloudBackupSwitchOn(context)) {
                statusView.setText(R.string.auto_cloud_backup_switch_on);
            } else {
                statusView.setText(R.string.auto_cloud_backup_switch_off);
            }
        }
    }

    @Override
    public void onItemClicked() {
        LogUtil.d("CloudEntry", "doClick token=" + module.getToken() + ", packageName=" + module.getModulePackageName() + ", className=" + module.getModuleClassName() + ", intent=" + module.getIntent());

        // Each known token maps to a fixed event name; any other token yields "doClick_" plus the
        // token, e.g. "x.y" gives "doClick_x.y".
        String token = module.getToken();
        String toDotPointEvent;
        if (token.equals("com.android.contacts")) {
            toDotPointEvent = "contactsSyncSwitch";

        } else if (token.equals("com.android.messaging.datamodel.MessagingContentProviderZTE")) {
            toDotPointEvent = "smsSyncSwitch";

        } else if (token.equals("cn.dradaria.notepad.provider.NotePad")) {
            toDotPointEvent = "notepadSyncSwitch";

        } else if (token.equals("com.android.calendar")) {
            toDotPointEvent = "calendarSyncSwitch";

        } else if (token.equals("module_recyclebin")) {
            toDotPointEvent = "enterRecycleBin";

        } else if (token.equals("com.talletia.gallery3d.activity.execute.MultiGallerynubia.cloud.SurfaceAdapter")) {
            toDotPointEvent = "enterCloudAlbum";

        } else if (token.equals("talletia.com.cn.filer.cloud.ui.CloudFileListActivitynubia.cloud.SurfaceAdapter")) {
            toDotPointEvent = "enterCloudDisk";

        } else if (token.equals("com.talletia.cloud.backup.ui.activity.CloudBackUpMainActivitynubia.cloud.SurfaceAdapter")) {
            requestAllFilesAccess();
            // If the directory is still unavailable, the click ends with no tracking event and no
            // module start.
            if(!ASlocalInfo.ensureWeShareDir()) {
                return;
            }
            toDotPointEvent = "enterCloudBackup";
        } else {
            toDotPointEvent = "doClick_" + token;
        }
        ZteTrackManager.getInstance().sendCloudEvent(toDotPointEvent);

        enterModule();
    }

    public boolean isClickAllowed(){
        long currentTime = System.currentTimeMillis();
        // Example: clicks at 10000, 11500 and 12100 ms: the first passes, the second is refused
        // (1500 ms), the third passes (2100 ms since 10000); refused clicks do not move
        // lastClickTime.
        if (currentTime - lastClickTime > 2000) {
            lastClickTime = currentTime;
            return  true;
        }
        return  false;
    }

    protected void enterModule() {
        // && binds tighter than ||. Every module except the recycle bin and the cloud file list
        // goes ahead. Those two go ahead only when NetCtrl.isNetworkAvailable(context) is true; otherwise a
        // connect-network toast is shown.
        if (!"module_recyclebin".equals(module.getToken()) && !"talletia.com.cn.filer.cloud.ui.CloudFileListActivitynubia.cloud.SurfaceAdapter".equals(module.getToken())
            || NetCtrl.isNetworkAvailable(context)) {

            // Password-protected modules skip the account check and the click interval.
            if (module.getPermission().contains(ModulePermission.password)) {
                startModule();
            } else {
                boolean ret = needAccountStatusRequest();
                LogUtil.d("CloudEntry", "doCloudEntryClick is request=" + ret + " name=" + module.getName());
                if (ret) {
                    // A refused click is dropped with no message.
                    if (isClickAllowed()) {
                        new Thread(){
                            public void run(){
                                // Account presence is checked on this background thread; without
                                // an account the module is not started.
                                if (!NubiaAccountManager.getInstance(context).isAccountExist()) {
                                    LogUtil.d("CloudEntry", "Account logout");
                                    return;
                                }
                                // postDelayed on the card view runs the start on the UI thread 200
                                // ms later.
                                getCardView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        module.start(context, new Bundle());
                                    }
                                }, 200);
                            }
                        }.start();
                    }
                } else {
                    // With no check due the module starts at once with an empty Bundle.
                    module.start(context, new Bundle());
                }
            }
        } else {
            showToast(R.string.usercenterConnectNet);
        }
    }

    protected void bindModule(Module module) {
        // Reads this.module, which the constructor assigns before calling this method.
        iconView.setImageDrawable(resolveIcon());
        nameView.setText(this.module.getName());
        String description = this.module.getDescription();
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        }

        // 卡片首尾项的背景
        if(context.getString(R.string.cloud_backup).equals(this.module.getName()) || context.getString(R.string.zas_contacts).equals(this.module.getName())) {
            itemView.setBackgroundResource(R.drawable.mfvc_card_item_top_bg);
        } else if (context.getString(R.string.cloud_browse_recycle_bin).equals(this.module.getName()) || context.getString(R.string.zas_calendar).equals(this.module.getName())) {
            itemView.setBackgroundResource(R.drawable.mfvc_card_item_bottom_bg);
        }

        switch (this.module.getModuleType()) {
            case SYNC:
                switchView.setVisibility(View.VISIBLE);
                // The switch shows the current sync state; when sync is on the description view is
                // made visible even if no description was set above.
                switchView.setChecked(((SyncModule) this.module).iSyncEnable());
                if (((SyncModule) this.module).iSyncEnable()) {
                    descriptionView.setVisibility(View.VISIBLE);
                }
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    }
                });
                break;
            // SURFACE cards show the skip arrow and, for the backup token, its auto-backup state;
            // other module types get neither.
            case SURFACE:
                skipView.setVisibility(View.VISIBLE);
                updateBackupSwitch();
                break;
        }
    }

    public View getCardView() {
        return itemView;
    }

    public void onVerifyResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_FRAGMENT_RESULT results for password-protected modules are handled; all
        // others are ignored.
        if (requestCode == CloudManagerActivity.REQUEST_FRAGMENT_RESULT) {
            if (module.getPermission().contains(ModulePermission.password)) {
                if (resultCode == Activity.RESULT_OK) {
                    verifyAccountAsync();
                } else {
                    Toast.makeText(context, R.string.verify_accout_failed, Toast.LENGTH_SHORT).show();
                    LogUtil.d("CloudEntry", "verify accout failed");
                }
            }
        }
    }

    /**
     * 重新认证账号获取sesssin结果
     */
    protected void handleLoginResponse(NBResponse response) {
        // A null response does nothing, a failed one shows its message, and a good one passes its
        // session string to the module under "cloud_session".
        if (response != null && response.isOK()) {
            Bundle bundle = new Bundle();
            bundle.putString("cloud_session", response.getString("cloud_session"));
            module.start(context, bundle);
        } else if (response != null) {
            Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 直接跳转页面
     */
    public void startModule() {
        Bundle bundle = new Bundle();
        module.start(context, bundle);
    }

    /**
     * 重新认证账号
     */
    public void verifyAccountAsync() {
        AsyncTask<Void, Void, NBResponse> task = new AsyncTask<Void, Void, NBResponse>() {
            @Override
            protected NBResponse doInBackground(Void... params) {
                // Runs off the main thread; requestCloudSession is called with null.
                return NubiaAccountManager.getInstance(context).requestCloudSession(null);
            }

            @Override
            protected void onPostExecute(NBResponse response) {
                handleLoginResponse(response);
            }
        };
        // THREAD_POOL_EXECUTOR lets this run beside other AsyncTasks instead of queuing on the
        // default serial executor; onPostExecute still runs on the main thread.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    protected void initialize() {

    }

    protected void saveSwitchSetting(final String key, final boolean toValue) {
        // The settings write runs on the short pool, so the caller does not wait on the content
        // resolver; key and value are captured as finals.
        NBExecutor.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                CloudSettings.App.putBoolean(context.getContentResolver(), key, toValue);
            }
        });
    }
}
