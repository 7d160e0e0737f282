/*
 * A radio-button row for picking a server type, where every instance shares one static selected
 * key and button, so checking one row unchecks the one checked before. getView syncs the button
 * with the shared key while its listener is muted. A user check or a tap on the row records the
 * key, calls the change listener, then applySelection, which switches CloudConfigCtrl to this
 * row's key and releases the account manager. markSelected must run before the row's view is built
 * for it to appear checked.
 */
package cn.dradaria.cloud.dev;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.dradaria.cloud.R;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;

public class DevPreference extends Preference implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Static, so it outlives each rebuild of the list and is shared by all rows.
	 */
	private static String selectedKey;
	/**
	 * Set back to null when the checked button is unchecked.
	 */
	private static CompoundButton selectedButton;
	private RadioButton radioButton;
	
	/**
	 * True only while getView sets the button itself, so that change is not taken as a user
	 * choice.
	 */
	private boolean suppressListener = false;
	private boolean selectable = true;
	
	public DevPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initLayout();
	}
	
	public DevPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initLayout();
	}
	
	public DevPreference(Context context) {
		super(context);
		this.initLayout();
	}

    private void initLayout() {
        setLayoutResource(R.layout.cloud_service_dev_layout);
    }
	
	/**
	 * Switches the server type to this row's key, then calls release on the account manager.
	 */
	public void applySelection() {
        CloudConfigCtrl cc = CloudConfigCtrl.getInstance(getContext());
        cc.setServerType(getKey());
        NubiaAccountManager.getInstance(getContext()).release();
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		View v = super.getView(convertView, parent);
		
		View r = v.findViewById(R.id.radiobutton);
		if (r != null && r instanceof RadioButton) {
			radioButton = (RadioButton) r;
			if (selectable) {
				radioButton.setOnCheckedChangeListener(this);
				
				// Example: rows A and B, with markSelected called on B; only B's getView finds a
				// match, so B becomes selectedButton and A is drawn unchecked.
				boolean checked = this.getKey().equals(selectedKey);
                if (checked) {
                    selectedButton = radioButton;
                    selectedKey = getKey();
                }
				suppressListener = true;
				radioButton.setChecked(checked);
				suppressListener = false;
			} else {
				r.setVisibility(View.GONE);
			}
		}

        View u = v.findViewById(R.id.item_layout);
        if (u != null) u.setOnClickListener(this);
		return v;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (suppressListener) return;
		
		if (isChecked) {
			if (selectedButton != null) {
				selectedButton.setChecked(false);
			}
			
			selectedButton = buttonView;
			selectedKey = this.getKey();
			this.callChangeListener(selectedKey);
			this.applySelection();
		} else {
			selectedButton = null;
			selectedKey = null;
		}
	}
	
	public void markSelected() {
		selectedKey = this.getKey();
	}
	
	@Override
	public void setSelectable(boolean b) {
		this.selectable = b;
	}

    @Override
    public void onClick(View v) {
        // When the radio is shown and not yet checked, setChecked(true) below fires
        // onCheckedChanged, which already calls the listener and applySelection, so they are
        // skipped here to avoid running twice; tapping an already checked row applies the
        // selection again.
        boolean handledByListener = selectable && !radioButton.isChecked();
        radioButton.setChecked(true);
        selectedButton = radioButton;
        selectedButton.setChecked(true);
        selectedKey = this.getKey();
        if (!handledByListener) {
            this.callChangeListener(selectedKey);
        }
        radioButton.setChecked(true);
        if (!handledByListener) {
            this.applySelection();
        }
    }

}
