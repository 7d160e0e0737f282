package com.braranor.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities: the one last resumed, and the newest of those alive.
 */
public class ActivityManagerHelper implements Application.ActivityLifecycleCallbacks {
    private static final ActivityManagerHelper INSTANCE = new ActivityManagerHelper();
    private final List<Activity> mActivities = new ArrayList<>();
    private Activity mCurrent;
    private Application mApplication;

    public static ActivityManagerHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }
        mApplication = application;
        mActivities.clear();
        mCurrent = null;
        application.registerActivityLifecycleCallbacks(this);
    }

    /** The activity last resumed, null while none is in front. */
    public synchronized Activity getCurrentActivity() {
        return mCurrent;
    }

    /** The newest activity still alive. */
    public synchronized Activity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        mCurrent = activity;
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        if (mCurrent == activity) {
            mCurrent = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
        if (mCurrent == activity) {
            mCurrent = null;
        }
    }
}
