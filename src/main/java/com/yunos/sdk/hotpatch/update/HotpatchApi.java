/*
 * Static entry point for a background update check and for locating updated native libraries.
 * startUpdateTaskAsync stores a Context in a static field and, at most once while the class is
 * loaded, schedules one UpdateTask run on a Timer thread. getLibFullPath is independent and only
 * searches the app's private files directory.
 */
package com.yunos.sdk.hotpatch.update;

import android.content.Context;

import com.yunos.sdk.hotpatch.update.utils.LogHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Timer;
import java.util.TimerTask;

public class HotpatchApi {
    
    private static boolean mIsStarted = false;
    private static final long mDelaySeconds = 120;
    private static final int mDelayFactor = 4;
    private static Context mContext = null;
    private static Timer mTimer = null;
    private static TimerTask mTimerTask = null;
    
    /**
     * Each call creates a new Timer. The task cancels its own Timer after starting UpdateTask, so
     * the Timer's thread ends instead of idling.
     */
    private static void checkUpdateDelayed() {
        mTimer = new Timer();
        
        mTimerTask = new TimerTask() {
            
            @Override
            public void run() {
                UpdateTask updateTask = new UpdateTask(mContext);
                updateTask.execute();
                mTimer.cancel();
            }
        };
        
        // 10 * 1000 = 10,000 ms delay, with no repetition.
        mTimer.schedule(mTimerTask, 10 * 1000);
    }
    
    /**
     * Normalises the name to lib<name>.so: foo, libfoo and foo.so all become libfoo.so. Searches
     * only the top level of getFilesDir and returns the absolute path of the exact match, or null
     * when none is found or the directory cannot be listed.
     */
    public static String getLibFullPath(final Context context, 
            final String libName) {
        String libFullPath = null;
        LogHelper.d("getLibFullPath libName: " + libName);
        
        StringBuffer mySoName = new StringBuffer(libName);
        
        if (!libName.startsWith("lib")) {
            mySoName.insert(0, "lib");
        }
        
        if (!libName.endsWith(".so")) {
            mySoName.append(".so");
        }
        
        final String realLibName = mySoName.toString();
        LogHelper.d("realLibName: " + realLibName);
        
        FilenameFilter myFilter = new FilenameFilter() {
            
            @Override
            public boolean accept(File dir, String filename) {
                LogHelper.d("dir: " + dir.getAbsolutePath() + "; filename: " + filename);
                if (filename.equals(realLibName)) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        
        File[] tmpArray = context.getFilesDir().listFiles(myFilter);
        if (tmpArray != null && tmpArray.length > 0) {
            libFullPath = context.getFilesDir().listFiles(myFilter)[0].getAbsolutePath();
            LogHelper.d("local have so file, the path is: " + libFullPath);
        } else {
            LogHelper.d("local no updated so file");
        }
        
        return libFullPath;
    }
    
    /**
     * mIsStarted is never reset, so later calls return at once even with a different Context.
     */
    public static void startUpdateTaskAsync(Context context) {
        LogHelper.d("startUpdateTaskAsync");
        if (mIsStarted == true) {
            LogHelper.d("UpdateTask is already started!");
            return;
        }
        mContext = context;
        mIsStarted = true;
        checkUpdateDelayed();
    }
}
