/*
 * Shows a fixed rule page from its layout, with a toolbar titled space_covert_rule and white bars;
 * the up arrow closes it.
 */
package com.talletia.zcloud.space;

import android.os.Bundle;

public class SpaceCovertRuleActivity extends BaseCloudSpaceActivity
{

    private void initViews()
    {
        setupToolbar(R.string.space_covert_rule);
        setBarColors(getColor(R.color.activity_white_bg));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_zcloud_space_covert_rule);
        initViews();
    }

    @Override
    protected void handleHomeClick()
    {
        finish();
    }

}
