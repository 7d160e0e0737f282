/*
 * Android bound service that, on creation, builds a map of sync configs keyed by module key and
 * returns a binder chosen by the bind intent's action. One fixed solution action gets a binder
 * that lists the modules; any other action that matches a module key gets a new SyncAdapter binder
 * for that config.
 */
package cn.dradaria.cloud.syncsolution;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.dradaria.cloud.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SyncService extends Service {

    private Map<String, SyncDataConfig> configMap = new HashMap<>();

    private IBinder resolveBinder(String action) {
        IBinder binder = null;
        // Each bind builds a new object; an action that matches no module key gets a null binder.
        if("nubia.cloud.SyncAdapterSolution".equals(action)){
            binder = new SyncSolutionIml(this,configMap).asBinder();
        }else{
            if (configMap.containsKey(action)) {
                SyncAdapter adapter = new SyncAdapter(this, configMap.get(action));
                binder = adapter.asBinder();
            }
        }
        return binder;
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if(LogUtil.DEBUG){
            LogUtil.d("solution:onBind:"+action);
        }
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        return resolveBinder(action);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SyncModuleManager syncModuleManager = new SyncModuleManager(this);
        for (SyncDataConfig config : syncModuleManager.getConfigs()) {
            // Each config's adapter is stamped with this service's package and class before it is
            // stored under its module key; when keys repeat, the last config stays.
            config.adapter.packageName = getPackageName();
            config.adapter.className = getClass().getName();
            configMap.put(config.adapter.moduleKey, config);
        }
    }
}
