/*
 * Tip screen of the unlock flow. It finds the tip text and unlock button in the given view, lets
 * the owner change the tip text, and forwards only unlock-button taps to the owner's listener.
 */
package cn.dradaria.cloud.finder.unlock;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.dradaria.cloud.finder.FinderMobileBase;
import cn.dradaria.cloud.finder.R;

class UnlockTipView extends FinderMobileBase {

    private TextView tipView;
    private TextView unlockButton;


    public UnlockTipView(Context context, View view) {
        super(context, view);
        unlockButton = (TextView) view.findViewById(R.id.tvUnlock);
        tipView = (TextView) view.findViewById(R.id.tv_mobile_tip);
    }

    public void setTipText(String tipStr) {
        tipView.setText(tipStr);
    }
    
    @Override
    public void setOnClickLinster(OnClickListener listener) {
        unlockButton.setOnClickListener(listener);
    }
}
