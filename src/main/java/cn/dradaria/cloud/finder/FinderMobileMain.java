/*
 * Drives the two panels inside the finder overlay view, each kept as a ViewStub. Showing a panel
 * makes its stub visible and creates the FinderShake or FinderMobileUnlock helper on the same root
 * view the first time, reusing it afterwards. Message updates are dropped until the matching panel
 * has been shown once, and hiding only sets the stub gone, keeping the helper.
 */
package cn.dradaria.cloud.finder;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import cn.dradaria.cloud.finder.shake.FinderShake;
import cn.dradaria.cloud.finder.unlock.FinderMobileUnlock;

public class FinderMobileMain extends FinderMobileBase {
    private ViewStub shakeStub;
    private ViewStub lockStub;

    private FinderShake shake;
    private FinderMobileUnlock unlock;


    public FinderMobileMain(Context context, View view) {
        super(context,view);
        shakeStub = (ViewStub)view.findViewById(R.id.stub_finder_shake);
        lockStub =(ViewStub)view.findViewById(R.id.stub_finder_lock);
    }

    public void updateUnlockMessage(String m) {
        if(unlock != null) unlock.showTip(m);
    }

    public void updateShakeMessage(String m) {
        if(shake != null) shake.showMessage(m);
    }

    public void showLock() {

        // Making the stub visible inflates its layout into the root view before the helper is
        // built on it.
        lockStub.setVisibility(View.VISIBLE);
        if(unlock == null) {
            unlock = new FinderMobileUnlock(context, view);
        }
    }

    public void showShake() {
        shakeStub.setVisibility(View.VISIBLE);
        if(shake == null) {
            shake = new FinderShake(view, context);
        }
        // Starts shaking on every call, including when the helper already existed.
        shake.startShake();
    }

    public void stopShake() {
        if (shake != null) shake.stopShake();
    }

    public void hideShake() {
        shakeStub.setVisibility(View.GONE);
    }

    public void hideLock(){
        lockStub.setVisibility(View.GONE);
    }
}
