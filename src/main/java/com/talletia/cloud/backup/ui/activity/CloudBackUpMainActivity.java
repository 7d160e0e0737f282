package com.talletia.cloud.backup.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braranor.log.ASlog;
import com.talletia.cloud.autoBackup.AutoBackupUtils;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.backup.presenter.GetDataFromCloud;
import com.talletia.cloud.backup.presenter.GetDeviceIdByPlat;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList;
import com.talletia.cloud.utils.BackupHistoryHelper;
import com.talletia.cloud.utils.LocalDataCache;
import com.talletia.cloud.utils.PreferenceUtils;
import com.talletia.zcloud.account.AccountPresenter;
import com.talletia.zcloud.account.EvtGetAccout;
import com.talletia.zcloud.sdk.IGeneralListener;
import com.talletia.zcloud.sdk.ZBackupAPI;
import com.talletia.zcloud.sdk.ZCloudSpaceAPI;
import com.talletia.zcloud.sdk.backup.entity.BackupConfig;
import com.talletia.zcloud.sdk.space.entity.Capacity;
import com.talletia.zcloud.space.ZCloudUpgradeMainActivity;

import java.util.ArrayList;

/**
 * Cloud backup main screen (action com.talletia.cloud.backup.MAIN and the cloud module card): reads the account and
 * the device id, shows the used and total backup space, and opens backup, history, auto-backup options and the
 * space upgrade with the extras those screens read. It also owns the auto-backup switch.
 */
public class CloudBackUpMainActivity extends BaseCloudBackupActivity implements View.OnClickListener {
    private static final String TAG = "CloudBackUpMainActivity";

    private TextView accountText;
    private TextView summaryText;
    private String accountId;
    private String deviceId;
    private String authToken;
    private long usedSpace = -1;
    private long totalSpace = -1;
    private int errCode;

    private final GetDataFromCloud.OnGetDataCompleteListener dataListener = new GetDataFromCloud.OnGetDataCompleteListener() {
        @Override
        public void onDataComplete(boolean complete, ArrayList<CloudBackupHistoryList> list, long usedStorage) {
            usedSpace = complete ? usedStorage : -1;
            showSummary();
            // As on the other screens that load the history, local collection follows; the select screen reads it.
            if (!LocalDataCache.getInstance().isCollecting()) {
                LocalDataCache.getInstance().startCollectInfo(deviceId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_backup_main);
        setTitleRes(R.string.cloud_backup_title);
        accountText = findViewById(R.id.cloud_backup_account);
        summaryText = findViewById(R.id.cloud_backup_summary);
        for (int id : new int[]{R.id.cloud_backup_start, R.id.cloud_backup_history, R.id.cloud_backup_auto_options,
                R.id.cloud_backup_extend_space}) {
            findViewById(id).setOnClickListener(this);
        }
        CompoundButton autoSwitch = findViewById(R.id.cloud_backup_auto_switch);
        autoSwitch.setChecked(AutoBackupUtils.isAutoCloudBackupSwitchOn(this));
        autoSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            AutoBackupUtils.setAutoCloudBackupSwitch(this, isChecked);
            AutoBackupUtils.notifyPushSwitch(this);
        });
        readExtras(getIntent());
        accountPresenter = new AccountPresenter(this, true, 0);
        accountPresenter.setAccountCallback(this::onAccountResult);
        accountPresenter.bindShareService();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readExtras(intent);
        if (intent.hasExtra("isBackup") && accountId != null) {
            BackupHistoryHelper.clearAll();
            loadSummary();
        }
    }

    private void readExtras(Intent intent) {
        errCode = intent.getIntExtra("err_code", 0);
        if (intent.hasExtra("key_zte_auth_token")) {
            authToken = intent.getStringExtra("key_zte_auth_token");
        }
        if (intent.hasExtra("key_total_space")) {
            totalSpace = intent.getLongExtra("key_total_space", -1);
            usedSpace = intent.getLongExtra("key_used_space", -1);
        }
    }

    private void onAccountResult(EvtGetAccout account) {
        if (account == null || TextUtils.isEmpty(account.getAccountId())) {
            accountText.setText(R.string.cloud_backup_no_account);
            accountPresenter.startAccountActivity();
            return;
        }
        accountId = account.getAccountId();
        authToken = account.getToken();
        accountText.setText(TextUtils.isEmpty(account.getLoginName()) ? accountId : account.getLoginName());
        deviceId = PreferenceUtils.getDeviceID(this, new GetDeviceIdByPlat.getDeviceIdListener() {
            @Override
            public void onResult(boolean result, String value) {
                if (!TextUtils.isEmpty(value)) {
                    PreferenceUtils.setStringPreference(getApplicationContext(), PreferenceUtils.ZTE_ACCOUNT_DEVICE_IMEI, value);
                    deviceId = value;
                }
            }
        });
        loadSummary();
    }

    private void loadSummary() {
        ZCloudSpaceAPI.getInstance().getCapacity(getApplicationContext(), authToken, Build.MODEL, new IGeneralListener<Capacity>() {
            @Override
            public void onSuccess(Capacity capacity) {
                totalSpace = (capacity.getFreeSize() + capacity.getPaymentSize()) * (1024 * 1024 * 1024L);
                BackupHistoryHelper.setTotalStorage(totalSpace);
                showSummary();
            }

            @Override
            public void onError(int code, String message) {
                ASlog.errorTagged(TAG, "getCapacity onError:" + code);
                if (code == 101) {
                    errCode = 3001;
                }
                showSummary();
            }
        });
        ZBackupAPI.getInstance().getConfig(getApplicationContext(), authToken, new IGeneralListener<BackupConfig>() {
            @Override
            public void onSuccess(BackupConfig config) {
                OssConfig.setBackupConfig(config);
                GetDataFromCloud getDataFromCloud = GetDataFromCloud.getInstance();
                getDataFromCloud.addOnGetDataCompleteListener(dataListener);
                if (!getDataFromCloud.isLoading()) {
                    getDataFromCloud.initConfig(getApplicationContext(), accountId, authToken);
                    getDataFromCloud.initServer(true);
                }
            }

            @Override
            public void onError(int code, String message) {
                ASlog.errorTagged(TAG, "getConfig onError:" + code);
                if (code == 101) {
                    errCode = 3001;
                }
                showSummary();
            }
        });
    }

    private void showSummary() {
        if (errCode == 3001) {
            summaryText.setText(R.string.account_expired);
            return;
        }
        String used = usedSpace < 0 ? "-" : Formatter.formatFileSize(this, usedSpace);
        String total = totalSpace < 0 ? "-" : Formatter.formatFileSize(this, totalSpace);
        String summary = getString(R.string.cloud_backup_used_of_total, used, total);
        summaryText.setText(errCode == 3002 ? summary + "\n" + getString(R.string.cloud_space_insufficient) : summary);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cloud_backup_start) {
            SelectCloudBackupActivity.launch(this, accountId, deviceId, authToken);
            return;
        }
        Intent intent;
        if (id == R.id.cloud_backup_extend_space) {
            intent = new Intent(this, ZCloudUpgradeMainActivity.class);
            intent.putExtra("key_used_space", Math.max(usedSpace, 0));
        } else {
            intent = new Intent(this, id == R.id.cloud_backup_history
                    ? CloudBackupHistoryListActivity.class : AutoCloudBackupOptionsActivity.class);
            intent.putExtra("key_device_id", deviceId);
            intent.putExtra("key_zte_account_id", accountId);
        }
        intent.putExtra("key_zte_auth_token", authToken);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        GetDataFromCloud.getInstance().removeOnGetDataCompleteListener(dataListener);
        super.onDestroy();
    }

    @Override
    protected void onWiFiConnected() {
    }

    @Override
    protected void onWiFiDisconnected() {
    }
}
