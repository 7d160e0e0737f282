/*
 * Switches one parent view between three ViewStub screens: a tip, a password panel and a Wi-Fi
 * view. Tapping unlock on the tip swaps to the panel, which is built only once. From the panel,
 * the back control returns to the tip and the WLAN link swaps to the Wi-Fi screen. The Wi-Fi
 * view's click returns to the panel and discards that Wi-Fi view, so each entry builds a new one.
 */
package cn.dradaria.cloud.finder.unlock;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;

import cn.dradaria.cloud.finder.FinderMobileBase;
import cn.dradaria.cloud.finder.R;
import cn.dradaria.cloud.wifi.FinderMobileWifi;

public class FinderMobileUnlock extends FinderMobileBase {

    private ViewStub firstStub;
    private ViewStub secondStub;
    private ViewStub wifiStub;
    private UnlockPasswordPanel passwordPanel;
    private UnlockTipView tipView;
    private FinderMobileWifi wifiView;

    private String tipText = "";

    public FinderMobileUnlock(Context context, View view) {
        super(context, view);

        firstStub = (ViewStub) view.findViewById(R.id.stub_finder_mobile_unlock_first);
        // Making a ViewStub visible inflates its layout. The tip screen is shown at once, while
        // the other two stubs stay uninflated until their screens are first opened.
        firstStub.setVisibility(View.VISIBLE);
        secondStub = (ViewStub) view.findViewById(R.id.stub_finder_mobile_unlock_second);
        wifiStub = (ViewStub) view.findViewById(R.id.stub_finder_mobile_unlock_wifi);
        tipView = new UnlockTipView(context, view);
        bindTipListener();
    }

    private void bindPanelListener() {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Back from the password panel: reset clears the status texts and input and hides
                // the keyboard, so a later visit starts blank.
                if (id == R.id.lin_finderUnlockBack) {
                    firstStub.setVisibility(View.VISIBLE);
                    secondStub.setVisibility(View.GONE);
                    if (passwordPanel != null) {
                        passwordPanel.reset();
                    }
                }else if (id == R.id.tv_finderUnlockWlan) {
                    if (passwordPanel != null) {
                        passwordPanel.hideKeyboard();
                    }
                    secondStub.setVisibility(View.GONE);
                    wifiStub.setVisibility(View.VISIBLE);
                    if (wifiView == null) {
                        wifiView = new FinderMobileWifi(context, view);
                        bindWifiListener();
                    }
                }
            }
        };
        if (passwordPanel != null) {
            passwordPanel.setOnClickLinster(listener);
        }
    }
    
    private void bindTipListener() {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                firstStub.setVisibility(View.GONE);
                secondStub.setVisibility(View.VISIBLE);
                // The panel and its listener are bound only once, but loadAccount still runs on
                // every tap, so the account hint is refreshed each time the panel is shown.
                if (passwordPanel == null) {
                    passwordPanel = new UnlockPasswordPanel(context, view);
                    bindPanelListener();
                }
                if (passwordPanel != null) {
                    passwordPanel.loadAccount();
                }
            }
        };
        tipView.setOnClickLinster(listener);
    }


    public void showTip(String tip) {
        tipView.setTipText(tip);
    }
    
    private void bindWifiListener() {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                secondStub.setVisibility(View.VISIBLE);
                wifiStub.setVisibility(View.GONE);
                // The worker is stopped before the reference is dropped. Dropping it makes the
                // WLAN link build a new Wi-Fi view next time.
                if (wifiView != null) {
                    wifiView.stopWorker();
                    wifiView = null;
                }
            }
        };
        if (wifiView != null) {
            wifiView.setOnClickLinster(listener);
        }
    }
}
