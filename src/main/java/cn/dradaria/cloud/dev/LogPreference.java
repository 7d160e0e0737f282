/*
 * A preference row showing an on/off switch backed by a boolean in CloudSettings.App; subclasses
 * override loadState and onClick to tie other keys to the same layout. Each constructor calls
 * loadState to read the stored value into enabled, getView puts that value on the switch and
 * attaches the click handler, and a tap flips the switch, stores the result and here also sets
 * LogUtil.DEBUG.
 */
package cn.dradaria.cloud.dev;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.cloud.R;
import cn.dradaria.cloud.settings.common.CloudSettings;
import cn.dradaria.cloud.utils.LogUtil;

import com.talletia.mifavor.widget.SwitchZTE;

public class LogPreference extends Preference  implements View.OnClickListener {
    /**
     * Assigned in getView; onClick uses it, and is only registered from getView, so a view exists
     * by the time a click arrives.
     */
    protected SwitchZTE switchView;
    protected boolean enabled;

    public LogPreference(Context context) {
        super(context);
        loadState();
    }

    public LogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadState();
    }

    public LogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadState();
    }

    /**
     * Called from every constructor, so overrides run before subclass field initialisers; an unset
     * key reads as false.
     */
    protected void loadState() {
        enabled = CloudSettings.App.getBoolean(getContext().getContentResolver(), "nubia_cloud_log_open", false);
        setLayoutResource(R.layout.cloud_service_log_conf);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View v = super.getView(convertView, parent);

        switchView = (SwitchZTE) v.findViewById(R.id.switch_view);
        // Shows the current value. onClick writes the stored setting and updates this field.
        switchView.setChecked(enabled);

        View u = v.findViewById(R.id.item_layout);
        if (u != null) u.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Toggles from the switch's displayed state, not from the field.
        enabled = !switchView.isChecked();
        switchView.setChecked(enabled);
        CloudSettings.App.putBoolean(getContext().getContentResolver(), "nubia_cloud_log_open", enabled);
        // The debug flag follows the switch at once, but loadState does not set it from the stored
        // value.
        LogUtil.DEBUG = enabled;
    }
}
