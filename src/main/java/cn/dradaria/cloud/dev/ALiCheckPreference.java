/*
 * A developer-mode switch row that reuses LogPreference's layout and click handling but reads and
 * writes its own boolean setting, nubia_cloud_ali_check_style, defaulting to false when unset.
 */
package cn.dradaria.cloud.dev;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.cloud.R;
import cn.dradaria.cloud.settings.common.CloudSettings;

public class ALiCheckPreference extends LogPreference {

    public ALiCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ALiCheckPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void loadState() {
        enabled = CloudSettings.App.getBoolean(getContext().getContentResolver(), "nubia_cloud_ali_check_style", false);
        setLayoutResource(R.layout.cloud_service_log_conf);
    }

    @Override
    public void onClick(View v) {
        // Flips from what the switch shows, so the stored value matches the screen.
        enabled = !switchView.isChecked();
        switchView.setChecked(enabled);
        CloudSettings.App.putBoolean(getContext().getContentResolver(), "nubia_cloud_ali_check_style", enabled);
    }
}
