/*
 * Renders the single header row of the cloud backup and restore screen, which shows a finished,
 * cancelled, paused, failed or in-progress state. The section reports one content item and binds
 * it through onBindItemViewHolder to CpTransTopViewHolder.bindItem, which stores the item and
 * calls updateViews. updateViews chooses a layout from the item's state code. For the finished
 * states 2000 and 1000 it reads completed and total counts from the activity given through
 * setActivity. Backup or restore wording comes from the isBackup flag set by setItem, so setItem
 * and setActivity must run before a refresh that needs them.
 */
package com.talletia.cloud.backup.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.section.sectionadapter.StatelessSection;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;
import com.util.PlatformInfo;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.entity.CloudTopItem;
import com.talletia.cloud.backup.ui.activity.CloudBackupTransActivity;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.cloud.utils.PreferenceUtils;

/**
 * 云空间备份恢复操作页面顶部进度展示
 */
public class CloudTransTopSection extends StatelessSection {

    /**
     * Only ever read by onBindItemViewHolder; when it is null, the holder shows the finished state.
     */
    private CloudTopItem topItem;

    /**
     * The section always holds exactly one row, the header, whatever the item's state.
     */
    @Override
    public int getContentItemsTotal() {
        return 1;
    }

    protected CloudTransTopSection() {
        super(0, 0);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new CpTransTopViewHolder(view);
    }

    /**
     * The cast holds because getItemViewHolder creates every holder of this section as a
     * CpTransTopViewHolder.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CpTransTopViewHolder) holder).bindItem(topItem);
    }

    /**
     * Reads the orientation from the application context's configuration. An undefined orientation
     * also counts as landscape, and a missing configuration counts as portrait.
     */
    protected static boolean isLandscape() {
        Configuration config = ApplicationHelper.getContext().getResources().getConfiguration();
        if (config == null) {
            return false;
        }
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE || config
            .orientation == Configuration.ORIENTATION_UNDEFINED) {
            return true;
        }
        return false;
    }

    protected static boolean isPlatformSupported() {
        return PlatformInfo.isPlatformSupported(ApplicationHelper.getContext());
    }

    /**
     * Holds the header views and redraws them on each updateViews call from the current item, the
     * isBackup flag and the activity's counts.
     */
    public static class CpTransTopViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private CloudTopItem item;
        /**
         * 备份手机动图
         */
        private ImageView waitGif;
        /**
         * 正在备份手机
         */
        private TextView partTitleText;
        /**
         * 接收信息和完成备份时间
         */
        private TextView partInfoText;
        /**
         * 数字进度
         */
        private TextView totalProcessText;
        /**
         * %
         */
        private TextView processUnitText;
        private View topView;
        private View waitingProgressView;
        /**
         * Chooses between backup and restore strings everywhere in this holder. It starts false,
         * so restore wording shows until setItem passes true.
         */
        private boolean isBackup;
        private RelativeLayout progressLayout;
        /**
         * Supplies getCompletedCount and getTotalCount for the finished states 2000 and 1000, so
         * it must be set before such an item is drawn.
         */
        CloudBackupTransActivity activity;

        /**
         * 等待云空间备份恢复
         *
         * @param view view
         */
        public CpTransTopViewHolder(View view) {
            super(view);
            context = view.getContext();
            topView = view.findViewById(R.id.cp_top_a);
            waitingProgressView = view.findViewById(R.id.cp_wating_progress);
            progressLayout = view.findViewById(R.id.cp_trans_Progress_relay);
            waitGif = view.findViewById(R.id.wait_gif);

            // Forces the icon to a fixed dp_112 square before any image is set, so every drawable
            // shown later uses that size.
            ViewGroup.LayoutParams layoutParams = waitGif.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.dp_112);
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.dp_112);
            waitGif.setLayoutParams(layoutParams);

            // The progress digits use a font loaded from the app assets, created anew for each
            // holder.
            totalProcessText = (TextView) view.findViewById(R.id.cp_trans_total_process);
            totalProcessText.setTypeface(
                Typeface.createFromAsset(context.getAssets(), "fonts/ZDigit-Regular_v03.ttf"));

            processUnitText = view.findViewById(R.id.process_unit);
            partTitleText = view.findViewById(R.id.part_title);
            partInfoText = view.findViewById(R.id.part_info);
        }

        /**
         * Replaces only the item; isBackup keeps whatever setItem last stored.
         */
        private void bindItem(CloudTopItem item) {
            this.item = item;
            updateViews();
        }

        /**
         * Starts from the generic inner-error text and replaces it for the listed codes; 2007 or
         * any other unlisted code keeps the generic text.
         */
        private String getErrorMessage() {
            String errorMessage = context.getString(R.string.error_upload_inner);
            switch (item.getErrorCode()) {
                case 2001:
                    // Code 2001 is split by current connectivity: when connected it reports a
                    // network fault, when disconnected it asks the user to check the network.
                    if (CloudBackupUtils.isNetworkConnected(context)) {
                        errorMessage = context.getString(R.string.network_fault);
                    } else {
                        errorMessage = context.getString(R.string.no_network_please_check);
                    }
                    break;

                case 2002:
                    errorMessage = context.getString(R.string.cloud_backup_error_wifi_to_data);
                    break;

                case 2003:
                    errorMessage = context.getString(R.string.cloud_backup_error_wifi_to_metered);
                    break;

                case 2004:
                    errorMessage = context.getString(R.string.cloud_backup_error_app);
                    break;

                case 2005:
                    errorMessage = context.getString(R.string.cloud_backup_error_service);
                    break;

                case 2006:
                    errorMessage = context.getString(R.string.exception_in_app_store);
                    break;

                case 2008:
                    errorMessage = context.getString(R.string.exception_in_app_store2);
                    break;

                default:
                    break;
            }
            return errorMessage;
        }

        /**
         * Codes 2001 to 2003 are shown as paused and every other code as failed, each in backup or
         * restore wording.
         */
        private String getPartTitleText() {
            String partTitle = context.getString(isBackup? R.string.cloud_backup_fail: R.string.cloud_restore_fail);
            switch (item.getErrorCode()) {
                case 2001:
                case 2002:
                case 2003:
                    partTitle = context.getString(isBackup? R.string.backup_paused: R.string.restore_paused);
                    break;
                default:
                    break;
            }
            return partTitle;
        }

        /**
         * Called right after the fail icon is set and the percent text hidden. For codes 2001 to
         * 2003 it reverses that, hiding the icon and showing the percent text with whatever value
         * it last held. Clearing the tint mode applies to every code.
         */
        private void updateIconForError(ImageView waitGif) {
            waitGif.setImageTintMode(null);
            int errorCode = item.getErrorCode();
            switch (errorCode) {
                case 2001:
                case 2002:
                case 2003:
                    waitGif.setVisibility(View.GONE);
                    totalProcessText.setVisibility(View.VISIBLE);
                    processUnitText.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        /**
         * Overwrites the title with the finished title. For backup it replaces the info text with
         * the stored backup time; for restore it hides the info text. Either way, the count text
         * set just before this call does not stay on screen.
         */
        private void showTimeInfo() {
            updateTitle();
            partInfoText.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_54));
            if (isBackup) {
                // With no stored upload time, the current time is shown.
                long backupTime = PreferenceUtils.getLongPreference(context, "upload_time", System.currentTimeMillis());
                partInfoText.setText(context.getString(R.string.backup_time)
                    + CommonFunctions.formatDate("yyyy.MM.dd", backupTime));
            } else {
                partInfoText.setVisibility(View.GONE);
            }
        }

        private void updateTitle() {
            if (isBackup) {
                partTitleText.setText(R.string.cloud_backup_finish); //手机数据备份完成
            } else {
                partTitleText.setText(R.string.Background_restore_complete); //后台恢复完成
            }
        }

        /**
         * 刷新界面
         */
        public void updateViews() {
            // A null item shows the success icon and one title, hides the info and percent text,
            // and skips the rest of the refresh.
            if (item == null) {
                waitGif.setVisibility(View.VISIBLE);
                waitGif.setImageResource(R.drawable.success);
                partTitleText.setText(R.string.zas_send_state3);
                partInfoText.setVisibility(View.GONE);
                totalProcessText.setVisibility(View.GONE);
                processUnitText.setVisibility(View.GONE);
                return;
            }
            // In landscape on a supported platform the top view stays invisible but keeps its
            // space; otherwise it is removed from layout.
            topView.setVisibility(isPlatformSupported() && isLandscape()? View.INVISIBLE: View.GONE);
            waitingProgressView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            partInfoText.setVisibility(View.VISIBLE);
            ASlog.debugTagged("CloudTransTopSection", "cpTopItem.getCpTopStateType():" + item.getState());
            // In state 2000, completed minus total, clamped at zero, picks the outcome. Completed
            // 5 and total 3 give 2, so the warning icon and the cancelled title show. Completed 3
            // and total 5 give -2, clamped to 0, so the success layout shows.
            if (item.getState() == 2000) {
                totalProcessText.setVisibility(View.GONE);
                processUnitText.setVisibility(View.GONE);
                int total = activity.getCompletedCount() - activity.getTotalCount();
                if (total < 0) {
                    total = 0;
                }
                waitGif.setVisibility(View.VISIBLE);
                waitGif.setImageResource(total > 0? R.drawable.unusual: R.drawable.success);
                if (total > 0) {
                    partTitleText.setText(isBackup? R.string.cloud_backup_cancel: R.string.Background_restore_cancel);
                    partInfoText.setTextColor(context.getResources().getColor(R.color.cp_text_warn));
                    if (activity != null) {
                        // Shows the total count followed by the item unit, in the warning color
                        // set above.
                        partInfoText.setText(context.getString(R.string.zas_send_state3) + activity.getTotalCount()
                            + context.getString(R.string.Items));
                    }
                } else {
                    partTitleText.setText(isBackup? R.string.cloud_backup_finish: R.string.Background_restore_complete); //后台恢复完成
                    partInfoText.setText(activity.getTotalCount() + context.getString(R.string.total_finish));
                    // showTimeInfo then replaces this count text for backup or hides it for
                    // restore.
                    showTimeInfo();
                }
            } else if (item.getState() == 1000) {
                totalProcessText.setVisibility(View.GONE);
                processUnitText.setVisibility(View.GONE);
                updateTitle();
                int success = activity.getTotalCount();
                int fail = activity.getCompletedCount() - success;
                if (fail < 0) {
                    fail = 0;
                }

                waitGif.setVisibility(View.VISIBLE);
                waitGif.setImageResource(fail > 0? R.drawable.unusual: R.drawable.success);
                if (fail > 0) {
                    String desc = context.getString(R.string.basic_msg, "" + success, "" + fail);
                    partInfoText.setTextColor(context.getResources().getColor(R.color.cp_text_warn));
                    String failedApp = item.getFirstFailName();
                    // The first failed app's name is added on a second line only when the item
                    // carries a non-empty one.
                    if (!TextUtils.isEmpty(failedApp)) {
                        partInfoText.setText(desc + "\n" + context.getString(R.string.app_restore_fail_hint, failedApp));
                    } else {
                        partInfoText.setText(desc);
                    }
                } else {
                    partInfoText.setText(success + context.getString(R.string.total_finish));
                    showTimeInfo();
                }
            } else if (item.getState() == 220
                || item.getState() == 320
                || item.getState() == 420) {
                totalProcessText.setVisibility(View.GONE);
                processUnitText.setVisibility(View.GONE);
                waitGif.setVisibility(View.VISIBLE);
                waitGif.setImageResource(R.drawable.fail);
                updateIconForError(waitGif);
                partTitleText.setText(getPartTitleText());
                partInfoText.setTextColor(context.getResources().getColor(R.color.cp_text_warn));
                partInfoText.setText(getErrorMessage());
            } else {
                // Any other state counts as in progress: the percent and unit replace the icon. A
                // lost connection switches the title to paused and the info to a network fault in
                // the warning color.
                boolean netConnected = WifiMangerUtil.isNetworkConnected(context);
                waitGif.setVisibility(View.GONE);
                totalProcessText.setVisibility(View.VISIBLE);
                processUnitText.setVisibility(View.VISIBLE);
                partInfoText.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_54));
                partInfoText.setText(R.string.cp_trans_prompt_info);
                totalProcessText.setText(formatProgressPercent(item));
                int titleRes = isBackup? R.string.ProcessBack: R.string.ProcessRestore;

                if (!netConnected) {
                    titleRes = isBackup? R.string.backup_paused: R.string.restore_paused;
                    partInfoText.setText(R.string.network_fault);
                    partInfoText.setTextColor(context.getResources().getColor(R.color.cp_text_warn));
                }
                partTitleText.setText(titleRes);
            }
        }

        /**
         * 更新数据
         */
        public void setItem(CloudTopItem item, boolean isBackup) {
            this.item = item;
            this.isBackup = isBackup;
        }

        public CloudTopItem getItem() {
            return item;
        }

        /**
         * Returns the title as currently displayed, which reflects the last updateViews call.
         */
        public String getPartTitleTextValue() {
            return partTitleText.getText().toString();
        }

        public void setActivity(CloudBackupTransActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Computes transferred files over total files as a percentage with one decimal, formatted in
     * the default locale. For example, 1 of 3 gives 33.333 and returns "33.3". Anything at or
     * above 100 returns "100" rather than "100.0".
     */
    private static String formatProgressPercent(CloudTopItem item) {
        float percent = 1.0f * item.getTransCount() * 100 / item.getFileCount();
        String percentStr = String.format("%.1f", percent);
        if (percent >= 100) {
            percentStr = "100";
        }
        return percentStr;
    }
}
