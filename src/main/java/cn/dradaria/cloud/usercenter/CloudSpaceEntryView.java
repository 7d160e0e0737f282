/*
 * Shows the cloud storage usage as a number, a unit, a total and a percentage, with a progress
 * bar. The constructor inflates the layout and registers a listener with the shared
 * SpaceInfoManager. refresh() asks that manager for data, and the listener's callback fills the
 * views through updateSpaceInfo. That callback writes to views that onFinishInflate looks up, so
 * they must be found before any result arrives. releaseListener cancels pending manager tasks and
 * unregisters the listener.
 */
package cn.dradaria.cloud.usercenter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.cloud.PreferenceUtils;
import cn.dradaria.cloud.common.statistic.ZteTrackManager;
import cn.dradaria.cloud.space.SpaceInfoManager;
import cn.dradaria.cloud.space.TotalSpaceInfo;
import cn.dradaria.cloud.utils.LogUtil;

public class CloudSpaceEntryView extends RelativeLayout implements EntryViewHandler {

    private Context context;
    private SpaceInfoManager spaceInfoManager;
    private TextView usedStorageView;
    private TextView dataUnitView;
    private TextView totalStorageView;
    private TextView proportionView;
    private TotalSpaceInfo spaceInfo;
    private ProgressBar progressBar;
    private LinearLayout spaceTextLayout;
    private LinearLayout loadingLayout;
    private RelativeLayout rootView;
    private Button upgradeButton;
    private SpaceInfoManager.OnGetSpaceInfoLisenter spaceInfoListener;
    /**
     * Set to true once space info has been shown. After that, refresh no longer switches back to
     * the loading state.
     */
    private boolean loaded = false;

    public CloudSpaceEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        // With attachToRoot true, inflate returns the root passed in. So rootView is this view
        // itself, and its lookups match the plain findViewById calls in onFinishInflate.
        rootView = (RelativeLayout) inflater.inflate(R.layout.cloud_browse_space, this, true);

        /**
         * 云端那边的数据初始化,数据接口回调后的界面刷新
         */
        spaceInfoManager = SpaceInfoManager.getInstance(this.context);
        spaceInfoListener = new SpaceInfoManager.OnGetSpaceInfoLisenter() {
            @Override
            public void onSpaceInfo(TotalSpaceInfo info) {
                loadingLayout.setVisibility(GONE);
                spaceTextLayout.setVisibility(VISIBLE);
                spaceInfo = info;
                updateSpaceInfo();
            }
        };
        // The listener stays registered until releaseListener removes it. Until then, every result
        // the manager delivers updates this view.
        spaceInfoManager.addListener(spaceInfoListener);
    }

    /**
     * Marks the view as loaded and turns spaceInfo into a clamped percentage. It then sets the
     * bar's progress and colour, and splits the formatted used size into its number and unit.
     */
    private void updateSpaceInfo() {
        loaded = true;
        long usedSpace = spaceInfo.getUsed();
        long totalSpace = spaceInfo.getTotal();

        LogUtil.d_tag("cloudALiLog", "usedSpace=" + usedSpace + ",totalSpace=" + totalSpace);

        float paceNum = 0.0f;
        if (totalSpace != 0) {
            // For example, 750 used of 1000 gives 75.0, and 1200 of 1000 gives 120, which is
            // clamped to 100. A total of 0 skips the division and leaves 0.
            paceNum = ((float) usedSpace / (float) totalSpace) * 100;
            if (paceNum >= 100.0f) {
                paceNum = 100.0f;
            }
        }

        progressBar.setProgress((int) paceNum);
        // Usage that is nonzero but below 5% is drawn as 5 so it stays visible. For example, 2.4%
        // fills the bar to 5, while the text still reads 2%.
        if ((paceNum < 5) && (paceNum != 0)) {
            progressBar.setProgress(5);
        }

        // Anything above 80%, such as 80.5, switches to the "full" drawable; exactly 80 keeps the
        // normal one.
        if (paceNum > 80) {
            progressBar.setProgressDrawable(context.getDrawable(R.drawable.progress_bar_drawable_full));
        } else {
            progressBar.setProgressDrawable(context.getDrawable(R.drawable.progress_bar_drawable_normal));
        }

        String usedSpace1 = Utils.formatSize(context, usedSpace, false);

        // Counts leading digits and dots. For a text such as "12.5MB", i ends at 4, so "12.5" goes
        // to the number view and "MB" to the unit view.
        int i = 0;
        for (; i < usedSpace1.length(); i++) {
            if ((usedSpace1.charAt(i) >= '0' && usedSpace1.charAt(i) <= '9') || usedSpace1.charAt(i) == '.') {
                continue;
            } else {
                break;
            }
        }
        // No unit character found: the whole text goes to the unit view
        if (i >= usedSpace1.length()) {
            i = 0;
        }

        usedStorageView.setText(usedSpace1.substring(0, i));
        dataUnitView.setText(usedSpace1.substring(i));
        totalStorageView.setText("/" + Utils.formatSize(context, totalSpace, true));
        // "%.0f" rounds to a whole number, so 2.4 shows as "2" and 99.6 as "100".
        proportionView.setText(context.getString(R.string.local_storage_pace_num) + String.format("%.0f", paceNum) + "%");
    }

    /**
     * Safe to call more than once. It does nothing when no manager was obtained.
     */
    public void releaseListener() {
        if (spaceInfoManager != null) {
            spaceInfoManager.cancelAllTasks();
            spaceInfoManager.removeListener(spaceInfoListener);
        }
    }

    /**
     * When "show_policy" is true (the default), the text layout is shown at once. Otherwise the
     * loading layout is shown, but only if nothing has loaded yet. Either way a fresh fetch
     * starts, and its result arrives through the listener.
     */
    void refresh() {
        boolean showPolicy = PreferenceUtils.getEncryptedBoolean(
                context, "show_policy", true);

        //只展示同意协议的请求的数据
        if (showPolicy) {
            loadingLayout.setVisibility(GONE);
            spaceTextLayout.setVisibility(VISIBLE);
        } else {
            //显示loading值
            if (!loaded) {
                loadingLayout.setVisibility(VISIBLE);
                spaceTextLayout.setVisibility(GONE);
            }
        }

        //重新load回来
        spaceInfoManager.getAllSpaceInfo();
    }

    @Override
    protected void onFinishInflate() {
        usedStorageView = rootView.findViewById(R.id.used_storage);
        dataUnitView = rootView.findViewById(R.id.data_unit);
        totalStorageView = rootView.findViewById(R.id.total_storage);
        proportionView = rootView.findViewById(R.id.cloud_space_used_proportion);
        progressBar = findViewById(R.id.cloud_storage_progress);
        spaceTextLayout = findViewById(R.id.space_text_view);
        loadingLayout = findViewById(R.id.loading_view);
        upgradeButton = findViewById(R.id.btn_upgrade_storage);

        // Records a tracking event and then opens the extend-space screen. The view's context must
        // be an Activity, since it is cast here.
        upgradeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZteTrackManager.getInstance().extendCloudSpace();

                spaceInfoManager.openExtendSpace((Activity) context);
            }
        });

        // The child lookups run before the superclass call, so the fields are set by the time
        // inflation is reported finished.
        super.onFinishInflate();
    }
}
