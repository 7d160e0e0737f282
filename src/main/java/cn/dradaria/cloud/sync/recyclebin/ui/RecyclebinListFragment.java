/*
 * Lists each module that has a recycle bin with a count of deleted items, and opens that module's
 * own recycle-bin screen when its row is tapped. onStart shows the loading view and runs LoadTask,
 * which first builds rows with a count of 0 and shows them, then obtains a cloud session and asks
 * RecyclebinManager to collect summaries. Results come back through summaryListener: counts are
 * merged into moduleItems and pushed to the adapter on the main thread, while failures become a
 * dialog or toast. Dialogs and the task are cleaned up in onDestroy.
 */
package cn.dradaria.cloud.sync.recyclebin.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.statistic.NBStatistics;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.service.common.CloudManager;
import cn.dradaria.cloud.service.common.Module;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.sync.R;
import cn.dradaria.cloud.sync.common.recyclebin.RecyclebinManager;
import cn.dradaria.cloud.sync.common.recyclebin.SummaryData;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.SimpleListener;
import cn.dradaria.cloud.utils.task.NBExecutor;

import com.talletia.mifavor.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class RecyclebinListFragment extends Fragment {

    private View loadingView;
    private Context context;
    private RecyclebinListAdapter adapter;
    private String summarySuffix;
    private String cloudSession;
    private LoadTask loadTask;
    private RecyclerView recyclerView;
    /**
     * Shared by LoadTask, the summary callback and click handling; a row's adapter position is its
     * index here.
     */
    private List<RecyclebinListItemInfo> moduleItems = new ArrayList<RecyclebinListItemInfo>();
    /**
     * Every dialog shown, so onDestroy can dismiss them.
     */
    private List<DialogInterface> dialogs = new ArrayList<DialogInterface>();
    /**
     * Time of the previous click in ms; starting at 0 lets the first click through.
     */
    private Long lastClickTime = 0L;

    /**
     * Receives collect results; a null list is ignored, leaving the zero counts and the loading
     * view as they are.
     */
    private final SimpleListener<List<SummaryData>> summaryListener =
            new SimpleListener<List<SummaryData>>() {

                @Override
                public void onComplete(List<SummaryData> data) {
                    if (data != null) {
                        onSummaryLoaded(data);
                    }
                }

                @Override
                public void onException(int code, String msg) {
                    onLoadError(code, msg);
                }

            };

    private void handleItemClick(View view,final int position){
        // Without network the click is rejected before the click time is recorded.
        if (!NetCtrl.isNetworkAvailable(context)) {
            showToast(R.string.common_net_unavailable);
            return;
        }
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastClickTime;
        // Updated on every click, even ignored ones: taps at 1000, 1200 and 1400 ms open a screen
        // only on the first, since each later gap is 200 ms.
        lastClickTime = System.currentTimeMillis();
        int moduleCount = moduleItems.size();
        // ignore clicks that follow the previous one within 300 ms
        if (diffTime > 300 && moduleCount > 0 && position >= 0
                && position < moduleCount) {
            RecyclebinListItemInfo item = moduleItems.get(position);
            Intent intent = item.module.getRecyclebinIntent();
            String token = item.module.getToken();
            if (!TextUtils.isEmpty(token)) {
                // Dots in the module token become underscores to form the statistics page name, so
                // a token a.b gives recyclebin_a_b.
                token = token.replace(".", "_");
                NBStatistics.countPageEnd(context, "recyclebin_" + token);
            }
            Bundle bundle = new Bundle();
            // The module's screen receives the current session, which LoadTask may have replaced
            // with a freshly requested one.
            bundle.putString("cloud_session", cloudSession);
            intent.putExtras(bundle);
            try {
                // Request code 200; onActivityResult closes this screen when the module returns
                // result code 100. A missing target activity is silently ignored.
                startActivityForResult(intent, 200);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private void startLoading() {
        // The previous task is asked to stop with interruption, and only the newest task is kept
        // in loadTask.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadTask();
        loadTask.executeOnExecutor(NBExecutor.getShortPool());
    }

    /**
     * Each SummaryData goes to the first SyncModule row whose sync type equals its type, and data
     * with no matching row is dropped; a count of 5 with suffix S sets that row's summary to 5S.
     */
    private void onSummaryLoaded(List<SummaryData> list) {
        for (SummaryData data : list) {
            for(int i=0;i<moduleItems.size();i++){
                RecyclebinListItemInfo item=moduleItems.get(i);
                Module module = item.module;
                if(module instanceof SyncModule && ((SyncModule) module).getSyncType()==data.getType()){
                    StringBuilder sb=new StringBuilder();
                    sb.append(data.getCount()).append(summarySuffix);
                    item.summary=sb.toString();
                    break;
                }
            }
        }
        // The callback may arrive off the main thread, so views are touched only in a posted
        // runnable, and only while the activity is still alive.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getActivity()==null||getActivity().isFinishing()){
                    return;
                }
                loadingView.setVisibility(View.GONE);
                adapter.setItems(moduleItems);
            }
        });
    }

    private void showSessionDialog(final int code) {
        // Not cancelable, so OK is the only way out, and it finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.sync_service_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        builder.setCancelable(false);
        builder.setMessage(ErrorCode.fromCode(code).getMessage(getActivity()));
        AlertDialog dialog = builder.show();
        dialogs.add(dialog);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
                context=activity;
                adapter=new RecyclebinListAdapter(activity);
                Bundle arguments=getArguments();
                // Arguments are the activity's intent extras; this session serves clicks until
                // LoadTask fetches a new one.
                cloudSession=arguments.getString("cloud_session");
                summarySuffix=activity.getResources().getString(R.string.sync_service_data);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recyclebin_list_fragment, container, false);
        recyclerView=(RecyclerView)view.findViewById(R.id.recycle_fragment_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setItems(moduleItems);
        loadingView = view.findViewById(R.id.loading_view);
        adapter.setOnItemClickListener((view1, position) -> handleItemClick(view1,position));
        return view;
    }

    @Override
    public void onDestroy() {
        // Dismisses every tracked dialog, then cancels any running load before the fragment goes
        // away.
        if (dialogs.size() != 0) {
            for (DialogInterface dialog : dialogs) {
                dialog.dismiss();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        NBStatistics.pageEnd("RecyclebinListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        NBStatistics.pageStart("RecyclebinListFragment");
    }

    @Override
    public void onStart() {
        // loadingView exists here because onCreateView runs before onStart; loading restarts on
        // every start, including the return from a module's screen.
        loadingView.setVisibility(View.VISIBLE);
        startLoading();
        super.onStart();
    }

    private void onLoadError(final int code, String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getActivity()==null||getActivity().isFinishing()){
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // An invalid session shows a dialog that ends the screen; network problems and any
                // other code show a long toast instead.
                if (ErrorCode.fromCode(code) == ErrorCode.CLOUD_SESSION_INVALID) {
                    showSessionDialog(code);
                } else if (ErrorCode.fromCode(code) == ErrorCode.NETWORK_UNAVAILABLE) {
                    showToast(R.string.common_net_unavailable);
                } else if (ErrorCode.fromCode(code) == ErrorCode.NETWORK_ERROR) {
                    showToast(R.string.common_net_error);
                } else {
                    showToast(R.string.refresh_fail);
                }
            }
        });
    }

    private void showToast(int msgId) {
        Toast.makeText(context, getResources().getString(msgId), Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 from the module's screen closes this screen too; other results leave it
        // to the reload that onStart runs.
        if (resultCode == 100) {
            getActivity().finish();
        }
    }

    /**
     * Runs on NBExecutor's short pool in two phases: build and publish the module rows, then fetch
     * a cloud session and start summary collection.
     */
    class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (context!=null){
                List<Module> modules;
                try (CloudManager mgr = new CloudManager(context)) {
                    modules = mgr.getAllModules();
                }
                PackageManager pm=context.getPackageManager();
                // Rows are rebuilt from scratch on each load, so repeated loads do not duplicate
                // modules.
                moduleItems.clear();
                for(Module module:modules){
                    if(module.hasRecyclebin()){
                        String moduleName=module.getName();
                        StringBuilder sb=new StringBuilder();
                        sb.append("0").append(summarySuffix);
                        Drawable icon=null;
                        try{
                            // Built-in icons are chosen by sync type name for contacts, calendar
                            // and notepad, and for the module with this package name; other
                            // modules load their own icon through the PackageManager.
                            if(module instanceof SyncModule && ((SyncModule) module).getSyncType().name().equals("CONTACTS")){
                                icon = context.getDrawable(R.drawable.contact);
                            } else if(module instanceof SyncModule && ((SyncModule) module).getSyncType().name().equals("CALENDAR")){
                                icon = context.getDrawable(R.drawable.almanac);
                            } else if(module instanceof SyncModule && ((SyncModule) module).getSyncType().name().equals("NOTEPAD")){
                                icon = context.getDrawable(R.drawable.note);
                            } else if(module.getModulePackageName().equals("talletia.com.cn.filer")){
                                icon=context.getDrawable(R.drawable.cloud_storage);
                            } else{
                                icon=module.loadIcon(pm);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            LogUtil.d("nubiaCloud_recaycle","loadIcon exception");
                            // Any failure leaves the icon null, which the adapter shows as an
                            // empty image.
                            icon=null;
                        }
                        RecyclebinListItemInfo item=new RecyclebinListItemInfo(icon,moduleName,sb.toString(),module);
                        LogUtil.d("nubiaCloud_recaycle","title="+moduleName+"&icon="+icon+"&summary="+sb.toString());
                        moduleItems.add(item);
                    }
                }
                // Triggers onProgressUpdate on the main thread so rows with zero counts appear
                // before the summaries load.
                publishProgress((Void) null);
            }

            if (context != null) {
                try (RecyclebinManager mgr = new RecyclebinManager(context)) {
                    NubiaAccountManager nam = NubiaAccountManager.getInstance(context);
                    // The fresh session replaces the one from the arguments, and collect reports
                    // back through summaryListener.
                    NBResponse response = nam.requestCloudSession(null);
                    if (response != null && response.isOK()) {
                        cloudSession = response.getString("cloud_session");
                        mgr.collect(cloudSession, summaryListener, SummaryData.CREATOR);
                    } else {
                        summaryListener.onException(response.getCode(), response.getMessage());
                    }
                } catch (RemoteException e) {
                    // A RemoteException is only printed, so the loading view stays up and no error
                    // is shown.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // setItems copies moduleItems, so summary updates later need their own setItems call.
            adapter.setItems(moduleItems);
        }

    }

}
