/*
 * A header row showing the signed-in account's photo, nickname, description and VIP tag.
 * loadUserInfo fetches the current account info through an AsyncTask on NBExecutor's short pool
 * and fills the views on the main thread. The view is marked loaded only when info came back. A
 * click on the entry refreshes the account, marks the data stale for the next loadUserInfo, and
 * calls NubiaAccountManager.logout. The code constructor inflates and binds views at once, while
 * the XML constructor inflates into this layout and binds in onFinishInflate.
 */
package cn.dradaria.cloud.usercenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.cloud.accounts.AccountNotFountException;
import cn.dradaria.cloud.accounts.NBAccountInfo;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.statistic.NBStatistics;
import cn.dradaria.cloud.utils.task.NBExecutor;

/**
 * UserInfoEntryView <br>
 * Enter to click on the user information, click on the login of the application<br>
 * <br>
 */

public class UserInfoEntryView extends LinearLayout {

    private ImageView photoView;

    private TextView nickNameView;

    private TextView accountDetailView;

    private ImageView vipTagView;

    private View entryView;

    private Context context;

    private View contentView;

    /**
     * True after a successful load. loadUserInfo skips fetching while it is set unless forced, and
     * a click on the entry clears it.
     */
    private boolean loaded;

    public UserInfoEntryView(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.cloud_browse_user_info_entry,
                null);
        this.addView(contentView);
        initViews();
    }

    private void initViews() {
        photoView = (ImageView) contentView.findViewById(R.id.photo);
        nickNameView = (TextView) contentView.findViewById(R.id.nick_name);
        accountDetailView = (TextView) contentView.findViewById(R.id.account_detail);
        vipTagView = (ImageView) contentView.findViewById(R.id.vip_tag);
        photoView.setOnClickListener(new ClickHandler());

        entryView = contentView.findViewById(R.id.user_info_entry);
        entryView.setOnClickListener(new ClickHandler());
    }

    /**
     * Calls NubiaAccountManager.logout; an ActivityNotFoundException from it becomes a
     * no_account_found toast.
     */
    private void openAccount() {

        try {
            NubiaAccountManager.logout(context);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_account_found, Toast.LENGTH_SHORT).show();
        }
    }

    private UserInfoLoadTask loadTask;

    private class UserInfoLoadTask extends AsyncTask<Void, Void, NBAccountInfo> {
        @Override
        protected NBAccountInfo doInBackground(Void... voids) {
            try {
                return NubiaAccountManager.getInstance(context).getCurrentAccountInfo();
            } catch (AccountNotFountException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(NBAccountInfo accountInfo) {
            if (null != accountInfo) {
                Bitmap headerImage = accountInfo.getHeadImage();
                if (null != headerImage) {
                    photoView.setImageBitmap(headerImage);
                } else {
                    // Uses the default head image when the account has no photo.
                    photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_img));
                }
                nickNameView.setText(accountInfo.getName());
                accountDetailView.setText(accountInfo.getDescription());
                if (accountInfo.isVipUser()) {
                    vipTagView.setVisibility(VISIBLE);
                } else {
                    vipTagView.setVisibility(GONE);
                }
                loaded = true;
            }


        }
    }

    /**
     * A running task is cancelled before the new one starts, so AsyncTask skips its onPostExecute
     * and only the newest result fills the views. Because loaded is set only on success, a failed
     * load is retried on the next call even without force.
     */
    void loadUserInfo(boolean force) {
        if (!loaded || force) {
            if (null != loadTask) {
                loadTask.cancel(true);
            }
            loadTask = new UserInfoLoadTask();
            loadTask.executeOnExecutor(NBExecutor.getShortPool());
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see android.view.ViewGroup#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds views for the XML constructor, which does not call initViews itself.
        initViews();
    }

    public UserInfoEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.cloud_browse_user_info_entry,
                this, true);
    }

    class ClickHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Counted for every click, including the photo; only a click on the entry goes
            // further.
            NBStatistics.countPageEnd(context, "userInfo");
            if (v == entryView) {
                NubiaAccountManager.getInstance(context).refreshAccount();
                loaded = false;
                openAccount();
            }
        }
    }
}
