/*
 * Builds the cloud-service page as a list of module cards grouped by `ModuleGroupType`, and
 * reconciles each sync module's on/off state with the server. When the main queue first goes idle
 * after `onCreateView`, work moves to a single-thread executor. That work may bind the user-info
 * card, then `checkSwitchStatus` loads the modules and builds their views off the UI thread. It
 * then asks the server for switch status only when sync is enabled, the network is up, some sync
 * module has no stored status, and the "show_policy" flag is false. Results come back to the UI
 * thread through `handler`. The `entries` map is shared between the executor and the UI thread.
 * `onAttach` must create `syncManager` before `onCreate` creates the executor and handler that
 * later work relies on.
 */
package cn.dradaria.cloud.usercenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.cloud.PreferenceUtils;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.common.statistic.NBStatistics;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.service.common.CloudManager;
import cn.dradaria.cloud.service.common.Module;
import cn.dradaria.cloud.service.common.ModuleGroupType;
import cn.dradaria.cloud.service.common.ModulePermission;
import cn.dradaria.cloud.service.common.ModuleType;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.common.SyncModuleCtrl;
import cn.dradaria.cloud.usercenter.request.SwitchStatusRequest;
import cn.dradaria.cloud.usercenter.request.SwitchStatusResponse;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudManagerFragment_slow extends Fragment {
    /**
     * Never assigned in this class. It decides whether sync modules get cards, whether their
     * listeners are registered and unregistered, and whether `checkSwitchStatus` goes past
     * displaying modules.
     */
    public static boolean syncEnabled;
    private LayoutInflater inflater;
    private View rootView;
    private LinearLayout contentLayout;
    private CloudSpaceEntryView cloudSpaceView;
    private MobileFinderView mobileFinderView;
    private UserInfoEntryView userInfoView;
    /**
     * Concurrent map because `addModuleGroup` fills it on the executor thread while `onResume`,
     * `onActivityResult` and posted runnables read it on the UI thread.
     */
    private Map<Module, CloudEntry> entries;
    /**
     * Runs module loading, switch-status requests, statistics and teardown one at a time, in
     * submit order. It is null after `onDestroy`.
     */
    private ExecutorService executor;
    private SyncManager syncManager;
    /**
     * Created in `onCreate` with the no-argument constructor, so it posts to the looper of the
     * thread that ran `onCreate`.
     */
    private Handler handler;
    /**
     * Null until `checkSwitchStatus` has loaded modules; `refreshSwitchStatus` passes whatever
     * value it holds at that moment.
     */
    private List<SyncModule> syncModules = null;

    @Override
    public void onAttach(Activity activity) {
        // Built from the application context so it is not tied to the activity instance; it is
        // closed by the teardown task queued in `onDestroy`.
        syncManager = new SyncManager(activity.getApplicationContext());
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executor = Executors.newSingleThreadExecutor();
        entries = new ConcurrentHashMap<Module, CloudEntry>();
        handler = new Handler();
    }

    /**
     * Per-module result handed from the worker thread to the UI runnable, keyed by module token.
     */
    public class SyncState {
        public String token;
        public long lastSyncTime;
        public boolean syncEnable;
        public int status;
    }

    /**
     * Makes blocking calls, so it is only invoked from executor tasks. Any token failure ends the
     * call. Only an invalid-token error also shows a toast, posted 200 ms later, and only if an
     * activity is still attached then.
     */
    private void requestSwitchStatus(Context applicationContext, List<SyncModule> modules) {
        String usercenterToken = null;
        try {
            usercenterToken = NubiaAccountManager.getInstance(applicationContext).getCloudToken();
        } catch (RequestException e) {
            e.printStackTrace();
            if (ErrorCode.ACCOUNT_TOKEN_INVALID == e.getErrorCode()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), ErrorCode.CLOUD_SESSION_INVALID.getMessage(getActivity()), Toast.LENGTH_SHORT).show();
                    }
                }, 200);
            }
            return;
        }
        LogUtil.d("nubiaCloud_sync_state", "SwitchStatusRequest cloudToken obtained");

        SwitchStatusRequest request = null;
        try {
            request = SwitchStatusRequest.createRequest(applicationContext, usercenterToken,"");
            NBHttpClient client = NBHttpClient.getInstance(applicationContext);
            SwitchStatusResponse response = client.execute(request);
            final Map<String, SyncState> syncStates = new HashMap<String, SyncState>();
            // A missing or failed response returns before any preference or module state is
            // written.
            if (response == null || !response.isOK()) {
                return;
            }
            if (!isActivityAlive()) {
                return;
            }
            SharedPreferencesCtrl spc = new SharedPreferencesCtrl(applicationContext, "cloud_account");
            for (Module module : modules) {
                if (module.getModuleType() == ModuleType.SYNC) {
                    SyncState syncState = new SyncState();
                    int syncType = ((SyncModule) module).getSyncType().intValue();
                    boolean isSyncEnable = response.isSwitchOn(String.valueOf(syncType));
                    long lastSyncTime = response.getLastSyncTime(String.valueOf(syncType));
                    // Stored status is -1 when nothing is saved; this method writes 1 or 0.
                    int status = spc.getInt(module.getToken(), -1);
                    LogUtil.d("nubiaCloud_sync_state", "token=" + module.getToken() + ",type=" + syncType + ",isSyncEnable=" + isSyncEnable + "status=" + status);
                    SyncModuleCtrl syncModuleCtrl = module.createModuleCtrl(applicationContext, SyncModuleCtrl.HANDLER);
                    // For example: stored -1 and server on stores 1; server off always stores 0;
                    // stored 0 or 1 with server on leaves the value unchanged.
                    if (status == -1 && isSyncEnable) {
                        spc.put(module.getToken(), 1);
                    } else if (!isSyncEnable) {
                        spc.put(module.getToken(), 0);
                    }
                    // The last sync time is always saved. Enabling is only pushed when the server
                    // reports on, so a server "off" does not call `setSyncEnable(false)` here.
                    syncModuleCtrl.saveLastSyncTime(lastSyncTime);
                    if (isSyncEnable) {
                        syncModuleCtrl.setSyncEnable(isSyncEnable);
                    }
                    syncState.token = module.getToken();
                    syncState.lastSyncTime = lastSyncTime;
                    // This is the status read before the write above. The UI runnable can
                    // therefore still recognise modules that had no stored status.
                    syncState.status = status;
                    syncState.syncEnable = isSyncEnable;
                    syncStates.put(syncState.token, syncState);
                }
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityAlive()) {
                        return;
                    }

                    // Iterates the cards actually shown; modules without a card have no entry and
                    // are not visited.
                    for (Module module : entries.keySet()) {
                        if (module.getModuleType() != ModuleType.SYNC)
                            continue;
                        int syncType = ((SyncModule) module).getSyncType().intValue();
                        SyncEntry syncEntry = (SyncEntry) entries.get(module);
                        String key = module.getToken();
                        SyncState syncState = syncStates.get(key);

                        if (syncState != null) {
                            boolean isSyncEnable = syncState.syncEnable;
                            long lastSyncTime = syncState.lastSyncTime;
                            int status = syncState.status;
                            LogUtil.d("nubiaCloud_sync_state", "token=" + module.getToken() + ",type=" + syncType + ",isSyncEnable=" + isSyncEnable + "status=" + status);
                            // Only modules seen for the first time (stored -1) with the server
                            // switch on get their card turned on and its time set; other cards
                            // keep their current display.
                            if (status == -1 && isSyncEnable) {
                                syncEntry.updateSyncEnabled(isSyncEnable);
                                syncEntry.setLastSyncTime(lastSyncTime);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.cloud_manager_fragment, null, false);
        contentLayout = (LinearLayout)rootView.findViewById(R.id.sync_content);
        cloudSpaceView = (CloudSpaceEntryView)rootView.findViewById(R.id.cloud_space);

        // Defers all loading until the main message queue is idle, so the empty layout is shown
        // first. Returning false removes the handler after a single run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // A null or shut-down executor means `onDestroy` has already run, so nothing is
                // submitted.
                if (executor == null || executor.isShutdown())
                    return false;
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtil.d(CloudManagerFragment_slow.class.getSimpleName(), "idlehandler");
                            if (!isActivityAlive())
                                return;
                            PackageInfo pkgInfo = null;
                            try {
                                // `getPackageInfo` throws when the package is not installed; the
                                // catch leaves `pkgInfo` null.
                                pkgInfo = getActivity().getPackageManager().getPackageInfo("org.zx.AuthComp", 0);
                            }catch (Exception e){
                                LogUtil.w("CloudManagerFragment_slow", "check account packageInfo failed", e);
                            }
                            if (getActivity() ==null || getActivity().isFinishing()) {
                                return;
                            }
                            // Binding happens on the UI thread and only when the package lookup
                            // found nothing; otherwise `userInfoView` stays null.
                            if (pkgInfo ==null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        bindUserInfoView(rootView);
                                    }
                                });
                            }
                            // Runs on the same worker thread right after the package check, so
                            // module views are built off the UI thread.
                            checkSwitchStatus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return false;
            }
        });
        return rootView;
    }

    private void bindUserInfoView(View view){
        userInfoView = (UserInfoEntryView)view.findViewById(R.id.user_info);
        if (userInfoView != null) {
            userInfoView.loadUserInfo(true);
        }
    }

    @Override
    public void onDestroy() {
        // Releases a snapshot of the entries taken on the UI thread, rather than the live values
        // view that the executor may still be filling.
        HashSet<CloudEntry> es = new HashSet<CloudEntry>(entries.values());
        for (CloudEntry entry : es) {
            entry.release();
        }
        cloudSpaceView.releaseListener();
        // Queued behind any pending load task, so listeners registered by that task are
        // unregistered before `syncManager` is closed.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Module module : entries.keySet()) {
                        if (module.getModuleType() == ModuleType.SYNC && syncEnabled)
                            try {
                                syncManager
                                        .unregeditSyncListener(module.getToken(),
                                                (SyncEntry) entries.get(module));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                    }
                    syncManager.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // `shutdown` still runs tasks already submitted, including the teardown above, but rejects
        // new ones. Setting the field to null makes pending idle handlers return without
        // submitting.
        executor.shutdown();
        executor = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mobileFinderView != null) {
            mobileFinderView.releasePermissionThread();
        }
        try {
            // A rejected or failed submit is caught, so a statistics call never breaks `onPause`.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    NBStatistics.onPause(getActivity(), "CloudManagerFragment");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cloudSpaceView.refresh();
        // Refreshes a snapshot copy of the entries, for the same reason as in `onDestroy`.
        HashSet<CloudEntry> es = new HashSet<CloudEntry>(entries.values());
        for (CloudEntry entry : es) {
            entry.refresh();
        }
        // Non-null only after the idle task bound the user-info card.
        if(userInfoView!=null){
           userInfoView.loadUserInfo(true);
        }
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    NBStatistics.onResume(getActivity(), "CloudManagerFragment");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-requests server switch status unconditionally, skipping the stored-status, network and
     * policy checks that `checkSwitchStatus` applies. The request runs once the calling thread's
     * message queue is idle, so the caller must be on a looper thread.
     */
    public void refreshSwitchStatus() {
        cloudSpaceView.refresh();
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (executor != null && !executor.isShutdown()) {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Context applicationContext = (getActivity() != null) ? getActivity().getApplicationContext() : null;
                            if (applicationContext == null) {
                                return;
                            }
                            requestSwitchStatus(applicationContext,syncModules);
                        }
                    });
                }
                return false;
            }
        });
    }


    /**
     * Keeps the list's order and returns a new list, empty when nothing matches the group or
     * passes `isModuleAvailable`.
     */
    private List<Module> filterModules(List<Module> list, ModuleGroupType type) {
        List<Module> filterList = new ArrayList<Module>();
        for(Module module : list) {
            if (module.getGroupType() == type && isModuleAvailable(module)) {
                filterList.add(module);
            }
        }
        return filterList;
    }

    /**
     * Sync modules get a `SyncEntry`, which `onDestroy`, `addModuleGroup` and the status runnable
     * later cast entries back to; every other module gets a plain `CloudEntry`.
     */
    private CloudEntry createEntry(Module module) {
        if (module.getModuleType() == ModuleType.SYNC) {
            return new SyncEntry(getActivity(), (SyncModule) module);
        } else {
            return new CloudEntry(getActivity(), module);
        }
    }

    /**
     * Appends a title, a top cap, a group container holding the cards, and a bottom cap to
     * `outViews`; an empty or null list adds nothing. Views are only created here;
     * `displayModules` attaches them on the UI thread.
     */
    private void addModuleGroup(List<Module> modules, ModuleGroupType type, List<View> outViews) {
        if (modules == null || modules.size() == 0) {
            return;
        }
        outViews.add(createTitleView(type.getMessage(getActivity())));
        ViewGroup topLayout = (ViewGroup)inflater.inflate(R.layout.card_top, null);
        outViews.add(topLayout);
        ViewGroup groupView = createGroupView();
        for (Module module : modules) {
            // Once the activity is gone, cards are skipped but the group's frame views are still
            // appended.
            if (getActivity() == null || getActivity().isFinishing()) {
                continue;
            }
            // A sync module gets a card only when `syncEnabled` is set; non-sync modules always
            // get one.
            if (module instanceof SyncModule) {
                if (syncEnabled) {
                    CloudEntry cloudEntry = createEntry(module);
                    groupView.addView(cloudEntry.getCardView());
                    entries.put(module, cloudEntry);
                }
            } else {
                CloudEntry cloudEntry = createEntry(module);
                groupView.addView(cloudEntry.getCardView());
                entries.put(module, cloudEntry);
            }

            // Registers the card as the module's sync listener so `SyncManager` can notify it;
            // `onDestroy` undoes this under the same condition.
            if (module.getModuleType() == ModuleType.SYNC && syncEnabled) {
                try {
                    syncManager.regeditSyncListener(module.getToken(),
                            (SyncEntry) entries.get(module));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        outViews.add(groupView);
        ViewGroup bottomLayout = (ViewGroup)inflater.inflate(R.layout.card_bottom, null);
        outViews.add(bottomLayout);
    }

    protected boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    private View createTitleView(String title) {
        View view = inflater.inflate(R.layout.module_title_view, null);
        TextView category = (TextView) view.findViewById(R.id.module_title);
        category.setText(title);
        return view;
    }

    private ViewGroup createGroupView() {
        return (ViewGroup) inflater.inflate(R.layout.module_group_view, null);
    }

    /**
     * An invisible module is rejected first. `zteRomOnly` is checked before `VIP`, so a module
     * with both permissions is judged only by the ROM check. A module with neither is always
     * available.
     */
    private boolean isModuleAvailable(Module module) {
        if (!module.isVisible()) {
            return false;
        }
        if (module.getPermission().contains(ModulePermission.zteRomOnly)) {
            return CloudManager.isInZteRom(getActivity());
        } else if (module.getPermission().contains(ModulePermission.VIP)) {
            return VipCtrl.isVipDevice(getActivity());
        } else {
            return true;
        }
    }

    private void addViewToContainer(View view) {
        contentLayout.addView(view);
    }

    /**
     * Every entry receives the result; each `CloudEntry` handles its own request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult requestCode = " + requestCode + "&resultCode=" + resultCode);
        for (Module key : entries.keySet()) {
            CloudEntry entry = entries.get(key);
            entry.onVerifyResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs on the executor thread. `CloudManager` is closed by try-with-resources right after the
     * modules and sync modules are read.
     */
    private void checkSwitchStatus() {
        Context applicationContext = (getActivity() != null) ? getActivity().getApplicationContext() : null;
        if (applicationContext == null) {
            return;
        }
        boolean isCanGetSwitchStatus = false;
        try (CloudManager cloudManager = new CloudManager(applicationContext)) {
            List<Module> modules = cloudManager.getAllModules();
            displayModules(modules);
            syncModules = cloudManager.getSyncModules();
        }
        // With sync disabled or no network, modules are still displayed but the server is not
        // contacted.
        if (!syncEnabled || !NetCtrl.isNetworkAvailable(applicationContext)) {
            return;
        }
        SharedPreferencesCtrl spc = new SharedPreferencesCtrl(applicationContext, "cloud_account");
        for (Module key : entries.keySet()) {
            if (key.getModuleType() != ModuleType.SYNC)
                continue;
            int status = spc.getInt(key.getToken(), -1);
            LogUtil.d("nubiaCloud_sync_state", "doInBackground token  is "+key.getToken()+" status is "+status);
            // One sync module without a stored status is enough to trigger the request.
            if (status == -1) {
                isCanGetSwitchStatus = true;
                break;
            }
        }
        LogUtil.d_tag("nubiaCloud_sync_state", "isCanGetSwitchStatus   is " + isCanGetSwitchStatus);
        // `getEncryptedBoolean` defaults to true, so the request is skipped until "show_policy"
        // has been stored as false.
        if (isCanGetSwitchStatus
                && !PreferenceUtils
                .getEncryptedBoolean(applicationContext,
                        "show_policy", true)) {
            requestSwitchStatus(applicationContext, syncModules);
        }
    }

    /**
     * Group views are built in `ModuleGroupType.values()` order on the calling worker thread. A
     * single posted runnable then attaches them in that order, with the mobile-finder card last.
     */
    private void displayModules(List<Module> modules) {
        if (modules != null) {
            Iterator<Module> iterator = modules.iterator();
            Module module;
            while (iterator.hasNext()) {
                module = iterator.next();
                LogUtil.d("CloudManagerFragment_slow","nubiaCloud_syc name=" + module.getName() + "&packageName=" + module.getModulePackageName());
            }
        }
        final List<View> views = new ArrayList<View>();
        for (ModuleGroupType type : ModuleGroupType.values()) {
            List<Module> modulesOfGroupType = filterModules(modules, type);
            addModuleGroup(modulesOfGroupType, type, views);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<views.size();i++){
                   addViewToContainer(views.get(i));
                }
                if (isActivityAlive()) {
                    mobileFinderView = new MobileFinderView(getActivity());
                    addViewToContainer(mobileFinderView.itemView);
                }
            }
        });
    }
}
