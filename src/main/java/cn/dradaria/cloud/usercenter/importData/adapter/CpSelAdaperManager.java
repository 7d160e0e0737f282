/*
 * Keeps one process-wide instance that maps each adapter's simple class name to a folder-selection
 * adapter. The first getInstance call builds the adapters from its arguments, and later calls
 * return the same instance and ignore theirs. release destroys each adapter and drops the
 * instance, so the next getInstance builds everything again.
 */
package cn.dradaria.cloud.usercenter.importData.adapter;

import android.content.Context;

import cn.dradaria.cloud.usercenter.importData.SelController;

import java.util.LinkedHashMap;

public class CpSelAdaperManager {
    private static CpSelAdaperManager instance;

    /**
     * LinkedHashMap keeps insertion order, so release destroys adapters in the order the
     * constructor registered them.
     */
    private LinkedHashMap<String, CpSelBaseAdapter> adapters = new LinkedHashMap<String, CpSelBaseAdapter>();

    private CpSelAdaperManager(Context context, SelController controller) {
        adapters.put(CpSelFolderAdapter.class.getSimpleName(), new CpSelFolderAdapter(context, controller));

    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance.
     */
    public static synchronized CpSelAdaperManager getInstance(Context context, SelController controller) {
        if (instance == null) {
            instance = new CpSelAdaperManager(context, controller);
        }
        return instance;
    }

    /**
     * Not synchronized, unlike getInstance; it calls onDestroy on each adapter before clearing the
     * map.
     */
    public static void release() {
        if (instance != null) {
            for (CpSelBaseAdapter a : instance.adapters.values()) {
                a.onDestroy();
            }
            instance.adapters.clear();
            instance = null;
        }
    }

    public CpSelFolderAdapter getFolderAdapter() {
        // Looks up the entry the constructor registered under the same key; it returns null only
        // after release has cleared the map of an instance still held elsewhere.
        return (CpSelFolderAdapter) adapters.get(CpSelFolderAdapter.class.getSimpleName());
    }

}
