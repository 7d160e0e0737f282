/*
 * A singleton full-screen finder overlay that can show a shake panel, an unlock panel or both,
 * steered by state and the shakeActive and unlockActive flags. show opens the panel for the
 * current state; switchToShake and switchToUnlock set state, then call close. Depending on which
 * panels are open, onClose either hides one panel or tears the window down: removing the view,
 * sending the lock broadcast, stopping the finder service and dropping the singleton.
 */
package cn.dradaria.cloud.finder;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;

public class FinderMobileFloatWindow extends FinderFloatWindowBase {

    private FinderMobileMain main;
    /**
     * Cleared on teardown, so the next getInstance builds a fresh window and view.
     */
    private static FinderMobileFloatWindow instance;
    private static Object lock = new Object();

    /**
     * Starts at -1; onShow opens the shake panel only when this is 1, and the lock panel for any
     * other value.
     */
    private int state = -1;
    private boolean shakeActive = false;
    private boolean unlockActive = false;

    private IFinderStatusCallBack statusCallBack;

    public static FinderMobileFloatWindow getInstance(Context context) {
        synchronized (lock) {
            if (instance == null)
                instance = new FinderMobileFloatWindow(context);
        }
        return instance;
    }

    public FinderMobileFloatWindow(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.finder_mobile_main, null);
        main = new FinderMobileMain(context, view);
    }

    private void notifyStatus() {
        if (statusCallBack != null) statusCallBack.onFinish();
    }

    @Override
    protected void onClose() {

        Log.d("nubiaCloud_finder", "finderClose");
        // Both panels open and state 1: hide only the shake panel and move to state 2, keeping the
        // window.
        if (shakeActive && unlockActive && state == 1) {
            state = 2;
            shakeActive = false;
            main.stopShake();
            main.hideShake();
            Log.d("nubiaCloud_finder", "close shake");
        } else if (shakeActive && !unlockActive && state == 1) {
            state = -1;
            shakeActive = false;
            showing = false;

            main.stopShake();
            // The parent check skips removeView when addView failed in show.
            if (view.getParent() != null) windowManager.removeView(view);
            Log.d("nubiaCloud_finder", "removeView");
            MobileLockBroadCastUtil.sendLockBroadcast(context, true);
            stopFinderService(context);
            instance = null;
        } else if (shakeActive && unlockActive && state == 2) {
            state = 1;
            unlockActive = false;
            main.hideLock();
            Log.d("nubiaCloud_finder", "close finderUnlock");
        } else if (!shakeActive && unlockActive && state == 2) {
            unlockActive = false;
            state = -1;
            showing = false;

            if (view.getParent() != null) windowManager.removeView(view);
            Log.d("nubiaCloud_finder", "removeView");
            MobileLockBroadCastUtil.sendLockBroadcast(context, true);
            stopFinderService(context);
            instance = null;
        }
    }

    @Override
    protected void onShow() {
        if (state == 1) {
            main.showShake();
            shakeActive = true;
        } else {
            main.showLock();
            unlockActive = true;
        }
    }

    public void switchToShake() {
        state = 1;
        close();
    }

    public void switchToUnlock() {
        state = 2;
        close();
    }

    public void stopFinderService(Context context) {
        // The status callback fires before the stop request, on each stop.
        notifyStatus();
        Intent in = new Intent("cn.dradaria.cloud.mobile.finder.service");
        in.setPackage(context.getPackageName());
        context.stopService(in);
    }

    public void setStatusCallBack(IFinderStatusCallBack statusCallBack) {
        this.statusCallBack = statusCallBack;
    }

    public void showUnlockMessage(String p) {
        main.updateUnlockMessage(p);
    }

    public void showShakeMessage(String p) {
        main.updateShakeMessage(p);
    }

    /**
     * Affects only which panel the next show opens; it closes and redraws nothing.
     */
    public void setState(int state) {
        this.state = state;
    }
}
