/*
 * Developer-mode settings screen that loads its preference XML and, on each resume, rebuilds one
 * group: a log switch first, then one radio-style DevPreference row per server type reported by
 * CloudConfigCtrl. Each row is keyed and titled by the server type's display name, which
 * DevPreference later hands to setServerType, and shows the address as its summary. The activity
 * is every row's change listener but rejects each change.
 */
package cn.dradaria.cloud.dev;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import java.util.List;

import cn.dradaria.cloud.R;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.common.dev.ServerType;

public class DevModeActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.xml.cloud_dev_mode);
        this.getListView().setFocusable(true);
		ActionBar bar = this.getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.refreshPreferences();
	}
	
	private void refreshPreferences() {
		PreferenceGroup pg = (PreferenceGroup) this.findPreference("cloud_dev_list_key");
		// Clearing first keeps repeated resumes from stacking duplicate rows.
		pg.removeAll();

        LogPreference log = new LogPreference(this);
        log.setKey("log_config");
        log.setTitle("LOG开关");
        log.setSummary("开启或者关闭云服务日志记录");

        pg.addPreference(log);

		CloudConfigCtrl cc = CloudConfigCtrl.getInstance(this);
		ServerType[] srvlist = cc.getServerTypes();
		
		for(ServerType s : srvlist) {
            DevPreference pref = new DevPreference(this);
			pref.setKey(s.displayName);
			pref.setTitle(s.displayName);
			pref.setSummary(s.address);
			pref.setPersistent(false);
			pref.setOnPreferenceChangeListener(this);
			
			// Only records the key in DevPreference's shared static field; the radio button is
			// checked later, when the row's view is built.
			if (s.isSelected()) pref.markSelected();
			pg.addPreference(pref);
		}
	}

    @Override
	public boolean onPreferenceChange(Preference pref, Object nv) {
        // Returning false stops the framework from storing a value; DevPreference still calls
        // applySelection after the listener, whatever this returns.
        return false;
	}
}
