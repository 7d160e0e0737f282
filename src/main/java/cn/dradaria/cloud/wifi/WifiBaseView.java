/*
 * Base for screen parts, holding the root view and context; its click-listener hook does nothing
 * unless a subclass overrides it.
 */
package cn.dradaria.cloud.wifi;

import android.content.Context;
import android.view.View;

class WifiBaseView {
    protected View view;
    protected Context context;
    public WifiBaseView(Context context, View view) {
        this.view = view;
        this.context = context;
    }
    public void setOnClickLinster(View.OnClickListener listener) {
        
    }
    
}
