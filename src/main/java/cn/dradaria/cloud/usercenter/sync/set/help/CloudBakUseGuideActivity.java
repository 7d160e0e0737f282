/*
 * Shows the cloud backup usage guide: a static layout under a toolbar title, with the system bar
 * color taken from the activity background color resource.
 */
package cn.dradaria.cloud.usercenter.sync.set.help;

import android.os.Bundle;

import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.usercenter.R;

public class CloudBakUseGuideActivity extends NBBaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_bak_use_guide);
        configureToolbar(R.string.cloud_bak_use_guide);
        setSystemBarColor(getColor(R.color.activity_white_bg));
    }
}
