/*
 * Shows file transfer tasks on two pages, with running tasks at index 0 and finished ones at index
 * 1, switched by a phone or tablet tab bar. A lazily created TransferListStorage loads tasks and
 * reports progress through two static callbacks that hold the activity only weakly. These
 * callbacks hand data to a main-looper Handler: message 0 carries both lists, message 2 triggers a
 * reload, and posted Runnables carry per-task status. The first onResume schedules the first
 * reload three seconds later.
 */
package cn.dradaria.cloud.storage.ui;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.storage.R;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.ui.adapter.ViewPagerAdapter;
import cn.dradaria.cloud.storage.ui.fragments.BaseTaskFragment;
import cn.dradaria.cloud.storage.ui.fragments.FinishTaskFragment;
import cn.dradaria.cloud.storage.ui.fragments.RunningTaskFragment;
import cn.dradaria.cloud.storage.ui.utils.Util;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.backup.ui.PagerSecondPad;
import com.braranor.base.Helper;
import com.braranor.weshare.per.PermissionsCallbacks;
import com.braranor.weshare.per.ZPermissions;
import com.talletia.mifavor.widget.PagerSecond;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransferListActivity extends NBBaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * An intent extra FinishTransport equal to this value opens the finished page. In onNewIntent
     * any other value opens the running page; in onResume it leaves the page as is.
     */
    private static int finishTabIndex = 5;
    /**
     * Index 0 is the RunningTaskFragment and index 1 is the FinishTaskFragment; the rest of the
     * class casts them to BaseTaskFragment by index.
     */
    private ArrayList<Fragment> fragments;
    private NoScrollableViewPager viewPager;
    private CoordinatorLayout mLayoutView;
    /**
     * Guards onResume so that the tab choice and the delayed reload happen only on the first
     * resume.
     */
    private boolean firstResume = true;
    private PagerSecond tabBar;
    private PagerSecondPad tabBarPad;
    private String[] tabTitles;
    private int finishTransport = 0;
    private Handler handler;
    private boolean actionModeActive = false;
    /**
     * Set to false by the handler when it jumps to the finished page because nothing is running;
     * only setTabSwitchable sets it back.
     */
    private boolean tabSwitchable = true;

    TransferListStorage transferListStorage = null;

    /**
     * 初始化actionbar
     */
    private void initActionBar(int titleId) {
        super.configureToolbar(titleId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {

        tabTitles = new String[]{getString(R.string.storage_transportation), getString(R.string.storage_finished)};

        fragments = new ArrayList<>();
        RunningTaskFragment runningTaskFragment = new RunningTaskFragment(this, mLayoutView);
        FinishTaskFragment finishTaskFragment = new FinishTaskFragment(this, mLayoutView);

        fragments.add(runningTaskFragment);
        fragments.add(finishTaskFragment);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(viewPagerAdapter);

        // With two fragments the limit is 1, so both pages stay alive and can be refreshed while
        // hidden.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);

        // Only one tab bar is shown and wired; the other is hidden, and the activity receives page
        // changes from the visible one.
        if (Helper.isTablet()) {
            tabBarPad.setViewPager(viewPager);
            tabBarPad.setVisibility(View.VISIBLE);
            tabBar.setVisibility(View.GONE);
            tabBarPad.setOnPageChangeListener(this);
        } else {
            tabBar.setViewPager(viewPager);
            tabBar.setVisibility(View.VISIBLE);
            tabBarPad.setVisibility(View.GONE);
            tabBar.setOnPageChangeListener(this);
        }
    }

    /**
     * Left empty without calling super, so this activity writes nothing into the saved-state
     * bundle.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
    }

    private void findViews() {
        tabBar = (PagerSecond) findViewById(R.id.tabBar);
        tabBarPad = (PagerSecondPad) findViewById(R.id.tabBarPad);
        viewPager = (NoScrollableViewPager) findViewById(R.id.viewPager);
        mLayoutView = findViewById(R.id.storage_layout_view);
    }

    private void requestNotificationPermission() {
        // The POST_NOTIFICATIONS runtime permission exists only from API 33 (TIRAMISU), so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        String[] perms = new String[]{Manifest.permission.POST_NOTIFICATIONS};
        ZPermissions.create(this).
                setPermissions(perms)
                .setCallbacks(new PermissionsCallbacks() {
                    @Override
                    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
                        LogUtil.d("onPermissionsDenied");
                        TransferListActivity.this.finish();
                    }

                    @Override
                    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
                        try {
                            LogUtil.d("onPermissionsGranted:" + requestCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .doRequest();
    }

    void loadTaskList() {
        // The storage is built with the application context and with callbacks that hold the
        // activity only weakly. Both fragments get the same storage on every call.
        if (transferListStorage == null) {
            transferListStorage = new TransferListStorage(getApplicationContext(),
                    new TaskListCallback(this),
                    new TaskStatusListener(this));
        }
        ((BaseTaskFragment) fragments.get(0)).setTransferListStorage(transferListStorage);
        ((BaseTaskFragment) fragments.get(1)).setTransferListStorage(transferListStorage);

        // If starting the load throws, both pages are still refreshed, with empty lists.
        try {
            LogUtil.d("nubiaCloud_transfer", "getFileTasklist:start=" + System.currentTimeMillis());
            transferListStorage.loadFileTasks();
        } catch (Exception e) {
            e.printStackTrace();
            postTaskLists(new ArrayList<FileTransferTask>(), new ArrayList<FileTransferTask>());
        }
    }

    /**
     * Runs on whichever thread delivers the callback. It packs the lists into a map keyed 0 for
     * running and 1 for finished and sends it as message 0, so the fragments are refreshed on the
     * main thread by handleMessage.
     */
    synchronized public void postTaskLists(List<FileTransferTask> runninglist, List<FileTransferTask> successList) {
        try {
            HashMap<Integer, List<FileTransferTask>> tasksMap = new HashMap<>();
            tasksMap.put(0, runninglist);
            tasksMap.put(1, successList);
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = tasksMap;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each fragment is told that a fetch is starting before the reload begins.
     */
    public void refreshTasks() {
        ((BaseTaskFragment) fragments.get(0)).onPreGetData();
        ((BaseTaskFragment) fragments.get(1)).onPreGetData();
        loadTaskList();
    }

    public void setTabsEnabled(boolean enable) {
        if (Helper.isTablet()) {
            tabBarPad.setEnabled(enable);
        } else {
            tabBar.setEnabled(enable);
        }
    }

    /**
     * Holds the activity weakly and drops results once it is gone or finishing, so a slow load
     * cannot touch a dead activity. It expects a non-null list.
     */
    static class TaskListCallback implements GetFileTaskListCallback {

        WeakReference<TransferListActivity> activityRef = null;

        public TaskListCallback(TransferListActivity activity) {
            activityRef = new WeakReference<TransferListActivity>(activity);
        }

        @Override
        public void onComplete(List<FileTransferTask> fileTasks) {
            LogUtil.d("TransferListActivity", "TaskManager getFileTasklist:onComplete=" + System.currentTimeMillis());
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }

            // Splits by task state, and only STATE_TASK_DONE goes to the finished list. Example:
            // four tasks with one done give a running list of 3 and a finished list of 1.
            List<FileTransferTask> runningList = new ArrayList<FileTransferTask>();
            List<FileTransferTask> finishList = new ArrayList<FileTransferTask>();
            final int size = fileTasks.size();
            for (int i = 0; i < size; i++) {
                FileTransferTask fileTask = fileTasks.get(i);
                // 106: finished task
                if (fileTask.getStatusTaskCode() == FileTransferTask.STATE_TASK_DONE) {
                    finishList.add(fileTask);
                } else {
                    runningList.add(fileTask);
                }
            }

            LogUtil.d("TransferListActivity", "TaskManager getFileTasklist:size=" + size + ",runList size=" + runningList.size() + ",finishList size=" + finishList.size());
            activityRef.get().postTaskLists(runningList, finishList);
        }

        @Override
        public void onException(int errorCode, String errorMessage) {
            LogUtil.e("TransferListActivity", "TaskManager  errorCode is " + errorCode + ", errorMsg is " + errorMessage);
            TransferListActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // A missing account is treated as having no tasks: both pages refresh with empty lists
            // instead of showing an error.
            if (errorCode == ErrorCode.ACCOUNT_NOT_EXISTS.getCode()) {
                ArrayList<FileTransferTask> emptyRunningList = new ArrayList<>();
                ArrayList<FileTransferTask> emptyFinishList = new ArrayList<>();
                activity.postTaskLists(emptyRunningList, emptyFinishList);
                return;
            }
            // Every other error is shown as a toast and leaves the pages unchanged.
            activity.showError(errorCode, errorMessage);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes action mode on the current page; only when that page is not in action
        // mode does it leave the activity.
        if (!((BaseTaskFragment) fragments.get(viewPager.getCurrentItem())).isActionModeState()) {
            super.onBackPressed();
        } else {
            ((BaseTaskFragment) fragments.get(viewPager.getCurrentItem())).onDestroyActionMode();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tablet bar needs its layout refreshed after a configuration change; then both
        // fragments re-apply their layout for the new orientation.
        if (tabBarPad != null) {
            tabBarPad.refreshLayout();
        }
        ((BaseTaskFragment) fragments.get(0)).updateLayoutOrientation();
        ((BaseTaskFragment) fragments.get(1)).updateLayoutOrientation();

        LogUtil.d("TransferListActivity", "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("TransferListActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_main);
        // Order matters: views are found, then the pager and its fragments are built, and only
        // then is the handler created that later messages reach.
        findViews();
        initViewPager();
        initActionBar(R.string.storage_transfer_list);
        setSystemBarColor(getColor(R.color.activity_white_bg));
        initHandler();
        requestNotificationPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("TransferListActivity", "onDestroy");
        // Fragments are torn down before the pending delayed reload (message 2) is removed and the
        // storage is closed.
        if (fragments.get(0) != null) {
            ((BaseTaskFragment) fragments.get(0)).onDestroy();
        }
        if (fragments.get(1) != null) {
            ((BaseTaskFragment) fragments.get(1)).onDestroy();
        }
        if (handler != null) {
            // Cancels a reload still scheduled by onResume or onNewIntent, so it cannot run after
            // destruction.
            handler.removeMessages(2);
        }
        if (transferListStorage != null) {
            transferListStorage.close();
            transferListStorage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("TransferListActivity", "onNewIntent ");
        if (intent != null) {
            // Each new intent schedules a reload in 3000 ms. If the intent is null, the previous
            // FinishTransport value decides the page.
            finishTransport = intent.getIntExtra("FinishTransport", 0);
            handler.sendEmptyMessageDelayed(2, 3000);
        }
        // Example: an extra of 5 selects page 1, while 0 or a missing extra selects page 0.
        if (finishTransport == finishTabIndex) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar home arrow behaves like back, including closing action mode; every
                // item is reported as handled.
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("TransferListActivity", "onPause");
    }

    @Override
    public void onResume() {
        LogUtil.d("TransferListActivity", "onResume mIsFirst=" + firstResume);
        super.onResume();
        // getIntent is read on every resume, but the value is acted on only the first time.
        Intent intent = getIntent();
        if (intent != null) {
            finishTransport = intent.getIntExtra("FinishTransport", 0);
        }
        if (firstResume) {
            if (finishTransport == finishTabIndex) {
                viewPager.setCurrentItem(1);
            }
            // The first load of the task list starts three seconds after the first resume, through
            // message 2.
            handler.sendEmptyMessageDelayed(2, 3000);
            firstResume = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d("TransferListActivity", "onStop");
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                    case 1:
                        HashMap<Integer, List<FileTransferTask>> taskMap = (HashMap<Integer, List<FileTransferTask>>) msg.obj;
                        List<FileTransferTask> tmpRunningList = taskMap.get(0);
                        List<FileTransferTask> tmpFinishList = taskMap.get(1);
                        // With no running tasks but some finished ones, the view jumps to the
                        // finished page and marks tabs as not switchable. Example: 0 running and 2
                        // finished selects page 1; 0 and 0 stays put.
                        if (tmpRunningList.size() == 0 && tmpFinishList.size() != 0) {
                            tabSwitchable = false;
                            viewPager.setCurrentItem(1);
                        }
                        ((BaseTaskFragment) fragments.get(0)).refreshView(tmpRunningList);
                        ((BaseTaskFragment) fragments.get(1)).refreshView(tmpFinishList);
                        break;
                    case 2:
                        // Message 2 reloads both lists; it is sent delayed from onResume and
                        // onNewIntent.
                        refreshTasks();
                        break;
                }
            }
        };
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Tells the newly selected fragment to play its no-file animation.
     */
    @Override
    public void onPageSelected(int i) {
        ((BaseTaskFragment) fragments.get(i)).playNoFileAnimation();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    public void showError(int errorCode, String errorMsg) {
        // May be called from a background callback, so the toast is shown on the UI thread; the
        // message is passed before the code in the util call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Util.showToastWithDuration(TransferListActivity.this, errorMsg, errorCode);
            }
        });
    }

    public boolean isActionModeActive() {
        return actionModeActive;
    }


    public boolean isTabSwitchable() {
        return tabSwitchable;
    }

    /**
     * The sizes are passed through unchanged, and the update runs on the main thread.
     */
    public void postStatus(final long currentSize, final long totalSize, int state, FileTransferTask fileTask) {
        // Each call queues one StatusUpdateRunnable on the same handler as the list messages, so
        // updates apply in the order they are posted.
        handler.post(new StatusUpdateRunnable(currentSize, totalSize, state, fileTask));
    }

    public void setActionModeActive(boolean actionModeActive) {
        this.actionModeActive = actionModeActive;
    }

    public void setScrollEnabled(boolean scroll) {
        viewPager.setScroll(scroll);
    }

    public void setTabSwitchable(boolean tabSwitchable) {
        this.tabSwitchable = tabSwitchable;
    }

    public int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

    static class TaskStatusListener implements TransferStatusCallback {

        WeakReference<TransferListActivity> activityRef;

        public TaskStatusListener(TransferListActivity activity) {
            activityRef = new WeakReference<TransferListActivity>(activity);
        }

        @Override
        public void onStatus(int state, long currentSize, long totalSize, FileTransferTask fileTask) {
            if (LogUtil.DEBUG) {
                if (fileTask != null) {
                    // Debug logging computes a percentage with long math and guards against a zero
                    // total. Example: 50 of 200 logs 25, and a total of 0 logs 0.
                    LogUtil.d("TransferListActivity", "onStatus id:" + fileTask.requestId +
                            ",name:" + fileTask.getFileName()
                            + ",state:" + state
                            + ",percent:" + (fileTask.getTotalSize() == 0 ? 0
                            : (int) (fileTask.getCurrentSize() * 100L / fileTask.getTotalSize())));
                }
            }
            // Status that arrives after the activity is gone or finishing is dropped.
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                LogUtil.d("TransferListActivity", "TransferStatus activity isFinish?");
                return;
            }
            activityRef.get().postStatus(currentSize, totalSize, state, fileTask);
        }

        @Override
        public void onException(int errorCode, String errorMessage) {
        }
    }

    /**
     * Carries one status snapshot to the main thread; the task is built anew from the given one,
     * at post time, through FileTransferTask's constructor.
     */
    class StatusUpdateRunnable implements Runnable {

        private long currentSize;
        private long totalSize;
        private int state;
        private FileTransferTask task;

        public StatusUpdateRunnable(long currentSize, long totalSize, int state, FileTransferTask task) {
            this.state = state;
            this.currentSize = currentSize;
            this.totalSize = totalSize;
            this.task = new FileTransferTask(task);
        }

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            ((BaseTaskFragment) fragments.get(0)).refreshStatus(state, currentSize, totalSize, task);

            // The running page always gets the status. The finished page gets it only for a done
            // task whose error code is not -1, whose current size does not exceed its total and
            // whose task time is positive. Example: done, 100 of 100, in 3 seconds reaches both
            // pages; 120 of 100 reaches only the running page.
            if (state == FileTransferTask.STATE_TASK_DONE && task.getErrorCode() != -1
                    && task.getTotalSize() >= task.getCurrentSize() && task.getTaskTimeSecond() > 0) {
                ((BaseTaskFragment) fragments.get(1)).refreshStatus(state, currentSize, totalSize, task);
            }
        }
    }
}
