/*
 * Shows the outcome of a space upgrade: used space against the new total, free and paid
 * capacities, and whether auto-renew is on. Every value comes from intent extras read in onCreate
 * before the views are bound. Closing by the OK button or by the up arrow broadcasts update_space
 * and then finishes.
 */
package com.talletia.zcloud.space;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.zcloud.sdk.space.entity.Capacity;
import com.talletia.zcloud.space.utils.ZCloudCommon;

public class ShowUpgradeResultActivity extends BaseCloudSpaceActivity
{
    private Capacity oldCapacity;
    private Capacity newCapacity;
    private long usedSpace;
    private boolean isAutoRenew;
    private TextView usedSpaceView;
    private TextView freeSpaceView;
    private TextView paySpaceView;
    private TextView autoRenewStatusView;
    private Button okButton;

    /**
     * The total shown is the new capacity's free plus paid size; e.g. free 5 and payment 50 put 55
     * through capacity_and_unit, while used space goes through ZCloudCommon.formatSize.
     * newCapacity is read without a check, so the key_new_capacity extra must be present.
     */
    private void bindResultData()
    {
        usedSpaceView.setText(String.format(getString(R.string.used_space_value),
                ZCloudCommon.formatSize(usedSpace), String.format(
                        getString(R.string.capacity_and_unit),
                        newCapacity.getFreeSize() + newCapacity.getPaymentSize())));
        freeSpaceView.setText(String.format(getString(R.string.free_space_value),
                String.format(getString(R.string.capacity_and_unit), newCapacity.getFreeSize())));
        paySpaceView.setText(String.format(getString(R.string.pay_space_value),
                String.format(getString(R.string.capacity_and_unit), newCapacity.getPaymentSize())));
        if (isAutoRenew)
        {
            autoRenewStatusView.setVisibility(View.VISIBLE);
        }
        else
        {
            autoRenewStatusView.setVisibility(View.GONE);
        }
    }


    private void initViews()
    {
        setupToolbar(R.string.upgrade_zcloud_space);
        setBarColors(getColor(R.color.activity_white_bg));

        this.usedSpaceView = (TextView)findViewById(R.id.used_space);
        this.freeSpaceView = (TextView)findViewById(R.id.free_space);
        this.paySpaceView = (TextView)findViewById(R.id.pay_space);
        this.autoRenewStatusView = (TextView)findViewById(R.id.tv_auto_renew_status);

        this.okButton = (Button)findViewById(R.id.btn_ok);
        this.okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the OK button down the same close path as the up arrow, so it broadcasts
                // too.
                handleHomeClick();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_zcloud_show_upgrade_result);
        // A missing extra gives 0 used space, and a missing auto-renew flag means off.
        usedSpace = getIntent().getLongExtra("key_used_space", 0);
        oldCapacity = (Capacity)getIntent().getSerializableExtra("key_old_capacity");
        newCapacity = (Capacity)getIntent().getSerializableExtra("key_new_capacity");
        isAutoRenew = getIntent().getBooleanExtra("key_is_auto_renew", false);
        initViews();
        bindResultData();
    }

    @Override
    protected void handleHomeClick()
    {
        sendBroadcast(new Intent("com.talletia.zcloud.space.update_space"));
        finish();
    }
}
