/*
 * A developer-mode switch row built on LogPreference that stores nubia_cloud_account_style and
 * also pushes the new value into AccountEntryFactory.enabled when tapped.
 */
package cn.dradaria.cloud.dev;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.cloud.R;
import cn.dradaria.cloud.accounts.AccountEntryFactory;
import cn.dradaria.cloud.settings.common.CloudSettings;

public class AccountPreference extends LogPreference {

    public AccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void loadState() {

        enabled = CloudSettings.App.getBoolean(getContext().getContentResolver(), "nubia_cloud_account_style", false);
        setLayoutResource(R.layout.cloud_service_log_conf);
    }

    @Override
    public void onClick(View v) {
        enabled = !switchView.isChecked();
        switchView.setChecked(enabled);
        // The static flag changes only here, on a tap, next to the stored setting.
        AccountEntryFactory.enabled = enabled;
        CloudSettings.App.putBoolean(getContext().getContentResolver(), "nubia_cloud_account_style", enabled);
    }
}
