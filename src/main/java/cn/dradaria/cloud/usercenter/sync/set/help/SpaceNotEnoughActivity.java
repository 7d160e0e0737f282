/*
 * Shows the help page for running out of cloud space, with a tappable upgrade phrase that starts
 * the space extension screen in this app. onCreate sets up the link and then starts
 * LoadAccountTask on a short executor pool, which reads the cached used space and the account info
 * in the background. The click handler reads the fields the task fills. A tap before the task
 * finishes sends a used space of 0 and an empty token, and so does a tap when no account is found.
 */
package cn.dradaria.cloud.usercenter.sync.set.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.cloud.accounts.AccountNotFountException;
import cn.dradaria.cloud.accounts.NBAccountInfo;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.space.SpaceInfoManager;
import cn.dradaria.cloud.space.TotalSpaceInfo;
import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;
import cn.dradaria.cloud.utils.task.NBExecutor;

import com.google.gson.Gson;

public class SpaceNotEnoughActivity extends NBBaseActivity {
    private SpaceInfoManager spaceInfoManager;
    /**
     * Set to this activity in onCreate so the background task and getUsedSpace can reach
     * preferences and the account manager.
     */
    private Context context;
    /**
     * Assigned on the main thread in onPostExecute; stays null until then, or if no account
     * exists.
     */
    private NBAccountInfo accountInfo;
    /**
     * Written from the background thread in doInBackground and read by the click handler. It stays
     * 0 until the task runs, or when no cached value exists.
     */
    private long usedSpace;

    /**
     * Loads the used space before the account, so usedSpace is set even when getAccountInfo throws
     * and the task returns null.
     */
    private class LoadAccountTask extends AsyncTask<Void, Void, NBAccountInfo> {
        @Override protected NBAccountInfo doInBackground(Void... arg0) {
            try {
                usedSpace = getUsedSpace(context);
                return NubiaAccountManager.getInstance(context).getAccountInfo();
            } catch (AccountNotFountException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override protected void onPostExecute(NBAccountInfo result) {
            accountInfo = result;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_space_not_enough);
        configureToolbar(R.string.space_not_enough);
        setSystemBarColor(getColor(R.color.activity_white_bg));

        context = this;
        spaceInfoManager = SpaceInfoManager.getInstance(this);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    // Implicit action limited to this package, so only a matching activity inside
                    // the app can receive it. The intent carries the used space and the account
                    // token as extras.
                    intent.setAction("com.talletia.cloud.action_extend_space");
                    intent.setPackage(getPackageName());
                    intent.putExtra("key_used_space", usedSpace);
                    intent.putExtra("key_zte_auth_token", accountInfo != null ? accountInfo.tokenId : "");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        SpannableStringBuilder ssb2 = new SpannableStringBuilder();
        ssb2.append(getString(R.string.cloud_space_not_enough2));
        String browseCloudHelp2 = getString(R.string.cloud_go_upgrade);
        int startPos2 = getString(R.string.cloud_space_not_enough2).indexOf(browseCloudHelp2);
        int endPos2 = startPos2 + browseCloudHelp2.length();

        TextView browseCloudHelpTv2 = (TextView) findViewById(R.id.space_not_enough2);
        try {
            ssb2.setSpan(clickableSpan2, startPos2, endPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mfvc_primary_main_color_text)),
                    startPos2, endPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            browseCloudHelpTv2.setMovementMethod(LinkMovementMethod.getInstance());
            browseCloudHelpTv2.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        browseCloudHelpTv2.setText(ssb2);

        new LoadAccountTask().executeOnExecutor(NBExecutor.getShortPool());
    }

    /**
     * Reads the cached space summary, stored as JSON in the "space_sp" preferences under the user
     * token plus "total". It parses the summary with Gson and returns its used value. A missing or
     * empty entry, a parse error or any other exception gives 0.
     */
    private long getUsedSpace(Context context) {
        long usedSize = 0;
        TotalSpaceInfo usedSpaceInfo = null;
        try {
            SharedPreferencesCtrl con = new SharedPreferencesCtrl(context, "space_sp");
            String userToken = NubiaAccountManager.getInstance(context).getUserToken();
            String spaceStr = con.getString(userToken + "total", "");
            LogUtil.d("SpaceNotEnoughActivity", "getTotalSpaceInfoWithSp spaceStr:" + spaceStr);
            if (!TextUtils.isEmpty(spaceStr)) {
                Gson gson = new Gson();
                usedSpaceInfo = gson.fromJson(spaceStr, TotalSpaceInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (usedSpaceInfo != null) {
            usedSize = usedSpaceInfo.getUsed();
        }
        return usedSize;
    }
}
