/*
 * Shows a fixed information screen about two SDKs. onCreate loads the layout and sets the toolbar
 * title and status bar colour, then writes numbered names, purpose text and data-type text from
 * string resources into fixed TextViews. All text is set once. The only branch is the second SDK's
 * second data-type line, which uses one of two strings depending on Helper.isFeatureEnabled().
 */
package cn.dradaria.cloud.usercenter.sync.set;

import android.os.Bundle;
import android.widget.TextView;

import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.usercenter.R;

import com.braranor.base.Helper;

public class SDKShowActivity extends NBBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to run before the findViewById calls below. Without it those lookups
        // find no views and the setText calls fail.
        setContentView(R.layout.activity_sdkshow);
        configureToolbar(R.string.menu_SDK_infor);
        setSystemBarColor(getColor(R.color.activity_white_bg));
        TextView name_first = (TextView) findViewById(R.id.name_first);
        // Each name is the shared SDK name string with a full-width numbered marker in front and a
        // fixed suffix after it, giving "（1）<name> OSS SDK" here and "（2）<name> PDS SDK" for the
        // second row.
        name_first.setText("（1）" + getResources().getString(R.string.cloud_SDK_name) + " OSS SDK");
        TextView name_second = (TextView) findViewById(R.id.name_second);
        name_second.setText("（2）" + getResources().getString(R.string.cloud_SDK_name) + " PDS SDK");
        TextView purpose_first1 = (TextView) findViewById(R.id.purpose_first1);
        TextView purpose_first2 = (TextView) findViewById(R.id.purpose_first2);
        purpose_first1.setText(getResources().getString(R.string.cloud_SDK_pur));
        purpose_first2.setText(getResources().getString(R.string.cloud_SDK_purpose));
        TextView datatype_first1 = (TextView) findViewById(R.id.datatype_first1);
        TextView datatype_first2 = (TextView) findViewById(R.id.datatype_first2);
        datatype_first1.setText(getResources().getString(R.string.cloud_SDK_datatype));
        datatype_first2.setText(getResources().getString(R.string.cloud_SDK_datatype_1));
        // The second SDK reuses the same two purpose strings and the same first data-type string
        // as the first SDK. Only its name and its second data-type line differ.
        TextView purpose_first3 = (TextView) findViewById(R.id.purpose_first3);
        TextView purpose_first4 = (TextView) findViewById(R.id.purpose_first4);
        purpose_first3.setText(getResources().getString(R.string.cloud_SDK_pur));
        purpose_first4.setText(getResources().getString(R.string.cloud_SDK_purpose));
        TextView datatype_first3 = (TextView) findViewById(R.id.datatype_first3);
        TextView datatype_first4 = (TextView) findViewById(R.id.datatype_first4);
        datatype_first3.setText(getResources().getString(R.string.cloud_SDK_datatype));
        // The flag is read each time the screen is created, and the screen shows either
        // cloud_SDK_datatype_2 or the _tmp variant. Nothing updates the line if the flag changes
        // while the screen is open.
        if(Helper.isFeatureEnabled())
            datatype_first4.setText(getResources().getString(R.string.cloud_SDK_datatype_2));
        else
            datatype_first4.setText(getResources().getString(R.string.cloud_SDK_datatype_2_tmp));
        TextView webStatementView = (TextView) findViewById(R.id.statementweb);
        webStatementView.setText(getResources().getString(R.string.SDK_website));

    }
}
