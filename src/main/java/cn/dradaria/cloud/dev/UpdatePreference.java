/*
 * A developer-mode switch row built on LogPreference that reads and writes the
 * nubia_cloud_update_style setting, defaulting to false, and changes nothing else when tapped.
 */
package cn.dradaria.cloud.dev;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.cloud.R;
import cn.dradaria.cloud.settings.common.CloudSettings;

public class UpdatePreference extends LogPreference {

    public UpdatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void loadState() {
        enabled = CloudSettings.App.getBoolean(getContext().getContentResolver(), "nubia_cloud_update_style", false);
        setLayoutResource(R.layout.cloud_service_log_conf);
    }

    @Override
    public void onClick(View v) {
        // Flips from what the switch shows, so the stored value matches the screen.
        enabled = !switchView.isChecked();
        switchView.setChecked(enabled);
        CloudSettings.App.putBoolean(getContext().getContentResolver(), "nubia_cloud_update_style", enabled);
    }
}
