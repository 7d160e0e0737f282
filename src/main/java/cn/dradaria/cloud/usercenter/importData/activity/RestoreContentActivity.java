/*
 * Shows the one restorable data item found in a chosen backup archive and hands it to the restore
 * process screen. onCreate hides the item row and start button, then a background task clears a
 * temporary folder under the PathInfo root and unzips the archive named by the "path" extra into
 * it. Back on the main thread, a missing backupManifest.xml leads to an error dialog and cleanup;
 * otherwise the presenter parses the folder and message 100 lets the handler fill the row and set
 * up the button. Starting sends the item's DataType ordinal and the folder path to
 * LocalBackupRestoreProcessActivity; every back path deletes the folder and finishes.
 */
package cn.dradaria.cloud.usercenter.importData.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.usercenter.importData.adapter.DataAndAppRestoreActivityPresenter;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.databackup.newsolution.engine.BackupClient;

import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.data.RestoreDataItemInfo;
import com.braranor.httpd.common.utils.ZipUtils;
import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;
import java.util.ArrayList;

public class RestoreContentActivity extends NBBaseActivity {

    private static final String TAG = "RestoreContentActivity";
    private DataAndAppRestoreActivityPresenter presenter = new DataAndAppRestoreActivityPresenter();
    private String backupPath;
    private String tmpDir;

    private RelativeLayout itemContent;
    private ImageView itemIcon;
    private TextView itemName;
    private TextView itemCount;
    private Button startRestoreButton;

    private ArrayList<Integer> restoreDataList = new ArrayList<>();
    private RestoreDataItemInfo restoreItemInfo;


    /**
     * Matches on ordinal values. Any type other than phonebook, SMS, calendar or notes returns 0.
     */
    private int getTypeIconRes(DataType type) {
        int res = 0;
        if (type.ordinal() == DataType.PHONEBOOK.ordinal()) {
            res = R.drawable.cp_main_contact;
        } else if (type.ordinal() == DataType.SMS.ordinal()) {
            res = R.drawable.cp_main_sms;
        } else if (type.ordinal() == DataType.CALENDAR.ordinal()) {
            res = R.drawable.cp_main_calendar;
        } else if (type.ordinal() == DataType.NOTES.ordinal()) {
            res = R.drawable.cp_main_note;
        }
        return res;
    }

    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private AsyncTask<Object, Object, Object> loadTask;

    // 在后台解压备份文件，完成后解析备份数据并刷新界面
    private void unzipBackupData() {
        // doInBackground runs on a pool thread and writes backupPath and tmpDir, which
        // onPostExecute and later calls read on the main thread. With no extras or an empty path,
        // tmpDir stays null, so cleanTmpAndExit then deletes nothing.
        loadTask = new AsyncTask<Object, Object, Object>() {
            @SuppressLint("StaticFieldLeak")
            @Override
            protected Object doInBackground(Object... objects) {
                Intent intent = getIntent();
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        backupPath = bundle.getString("path");
                        if (backupPath != null && !backupPath.isEmpty()) {
                            File srcFile = new File(backupPath);
                            tmpDir = PathInfo.getRootPath() + "tmpBackupData";
                            File destDir = new File(tmpDir);
                            // Leftover files from an earlier import are removed first so they
                            // cannot mix with this archive; the delete result is only logged.
                            if (destDir.exists()) {
                                boolean delete = ZipUtils.deleteDirectory(destDir);
                                LogUtil.d(TAG, "reset tmpDir=\"" + tmpDir + "\" delete result=" + delete);
                            }
                            // An unzip failure is only logged here; it shows up to the user later
                            // as the missing manifest.
                            boolean zipResult = ZipUtils.unzipFile(srcFile, tmpDir);
                            if (!zipResult) {
                                LogUtil.e(TAG, "unzip backup data srcPath=\"" + backupPath + "\" to destPath=\"" + tmpDir + "\" failed");
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "unzip backup data  failed" + e.getMessage());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {

                File backupManifestFile = new File(tmpDir + File.separator + "backupManifest.xml");
                // The activity may have closed while unzipping; then no dialog or view update is
                // attempted.
                if (isFinishing() || isDestroyed()) {
                    // Activity finished or being destroyed
                } else {
                    // The manifest's presence is the only check made before the presenter parses
                    // the folder.
                    if (!backupManifestFile.exists()) {
                        new AlertDialog.Builder(RestoreContentActivity.this)
                                .setTitle(R.string.prompt)
                                .setMessage(R.string.data_parse_fail)
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialog_confirm_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // Deletes whatever was partly unzipped before leaving.
                                        cleanTmpAndExit();
                                    }
                                }).create().show();
                        return;
                    }

                    // The path must be set before getRestoreDataItemInfo. restoreItemInfo is
                    // assigned before the message is sent, so the handler always sees the parsed
                    // result.
                    presenter.setPath(tmpDir);

                    Message msg = new Message();
                    // 100 is the only value handleMessage acts on.
                    msg.what = 100;
                    restoreItemInfo = presenter.getRestoreDataItemInfo();
                    handler.sendMessage(msg);
                }
            }

        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 处理影响UI的一级消息
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                updateItemView();

                // A null item means nothing can be restored, so the button is drawn in the faded
                // colour and made unclickable.
                if (restoreItemInfo == null) {
                    startRestoreButton.setTextColor(getResources().getColor(R.color.mfv_blue_elements_color_26));
                    startRestoreButton.setClickable(false);
                } else {
                    startRestoreButton.setTextColor(getResources().getColor(R.color.mfv_blue_elements_color));
                    startRestoreButton.setClickable(true);
                }
                startRestoreButton.setOnClickListener(this::onStartClicked);
                startRestoreButton.setVisibility(View.VISIBLE);

                // BackupClient is set up only on API level 31 (Android 12) and above.
                if (Build.VERSION.SDK_INT >= 31) {
                    BackupClient.getInstance().init();
                }
            }
        }

        private void onStartClicked(View v) {
            startRestore();
        }
    };

    /**
     * Builds a one-element type list; clearing it first keeps repeated taps from sending a type
     * twice.
     */
    private void startRestore() {
        // setOnClickListener 会重新使按钮可点击，无可恢复数据时不处理
        if (restoreItemInfo == null) {
            return;
        }
        restoreDataList.clear();
        // The ordinal is passed as the type key, so the receiving screen must read it with the
        // same DataType order.
        int type = restoreItemInfo.getDataType().ordinal();
        LogUtil.d(TAG, "startRestore type=" + type);
        restoreDataList.add(type);
        launchRestoreProcess();
    }

    /**
     * With a null item the row keeps the GONE state set in initViews.
     */
    private void updateItemView() {
        if (restoreItemInfo != null) {
            itemContent.setVisibility(View.VISIBLE);
            DataType type = restoreItemInfo.getDataType();
            itemIcon.setImageResource(getTypeIconRes(type));
            int textId = restoreItemInfo.getNameResId();
            itemName.setText(textId);
            int count = restoreItemInfo.getItemCount();
            itemCount.setText(Integer.toString(count));
            LogUtil.d(TAG, "type=" + type.ordinal() + ", text=" + getResources().getString(textId) + ", count=" + count);
        }
    }

    /**
     * Both views stay hidden until parsing finishes and message 100 arrives.
     */
    private void initViews() {
        itemContent = (RelativeLayout) findViewById(R.id.item_content);
        itemIcon = (ImageView) findViewById(R.id.item_icon);
        itemName = (TextView) findViewById(R.id.item_name);
        itemCount = (TextView) findViewById(R.id.item_num);
        startRestoreButton = (Button) findViewById(R.id.start_restore_btn);

        itemContent.setVisibility(View.GONE);
        startRestoreButton.setVisibility(View.GONE);
    }

    /**
     * tmpDir is null if no path was given or the background task has not set it yet; then only
     * finish runs.
     */
    public void cleanTmpAndExit() {
        File tmp = tmpDir == null ? null : new File(tmpDir);
        if (tmp != null && tmp.exists()) {
            boolean delete = ZipUtils.deleteDirectory(tmp);
            LogUtil.d(TAG, "back tmpDir=\"" + tmpDir + "\" delete result=" + delete);
        }
        finish();
    }

    /**
     * The temporary folder is not deleted here because the process screen restores from it through
     * RESTOREPATH. No app list is sent, and finish keeps back navigation from returning here.
     */
    public void launchRestoreProcess() {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putString("changephone_type", "RESTORE");
        bundle.putString("old_file", "");
        bundle.putString("RESTOREPATH", tmpDir);
        bundle.putIntegerArrayList("restoreDataList", restoreDataList);
        bundle.putParcelableArrayList("restoreAppList", null);
        intent.putExtras(bundle);

        intent.setClass(this, LocalBackupRestoreProcessActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");

        cleanTmpAndExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up its views, and the presenter needs its
        // context before it parses anything.
        setContentView(R.layout.activity_restore_content);
        presenter.setContext(this);
        configureToolbar(R.string.restore_content_action_bar_title);

        initViews();

        unzipBackupData();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");

        // cancel(true) interrupts the unzip. A cancelled AsyncTask does not call onPostExecute, so
        // no dialog or handler message follows.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * The toolbar's back action does the same cleanup as the system back key.
     */
    @Override
    public void goBack() {
        LogUtil.d(TAG, "onBack");
        cleanTmpAndExit();
    }
}
