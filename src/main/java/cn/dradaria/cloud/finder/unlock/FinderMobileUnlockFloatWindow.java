/*
 * Float window that builds a new FinderMobileUnlock over its context and view on each show, and
 * clears the static instance field on close.
 */
package cn.dradaria.cloud.finder.unlock;

import cn.dradaria.cloud.finder.FinderFloatWindowBase;

public class FinderMobileUnlockFloatWindow extends FinderFloatWindowBase {

    private FinderMobileUnlock unlockView;
    private static FinderMobileUnlockFloatWindow instance;
    private static Object lock = new Object();

    protected FinderMobileUnlockFloatWindow() {
        super(null);
    }

    @Override
    public void onClose() {
        instance = null;
    }

    @Override
    public void onShow() {
        unlockView = new FinderMobileUnlock(context, view);
    }

}
