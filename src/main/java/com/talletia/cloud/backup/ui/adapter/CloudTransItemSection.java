/*
 * Builds one collapsible RecyclerView section for a cloud backup or restore transfer: a header row
 * for a CloudTransParentItem and, when expanded, one row per CloudTransItem added through addItem.
 * The section library asks getContentItemsTotal for the child count, then binds header and child
 * rows through the two inner view holders, which read integer state codes and set text, icons,
 * progress visibility and counts. Binding also installs a CpItemListener on each item, so later
 * progress callbacks re-run updateViews on the UI thread of the Activity passed as context.
 * Wording for restore versus backup comes from the static CloudBackupTransActivity.isBackup, while
 * the header's notes multiplier uses this section's own isBackup field.
 */
package com.talletia.cloud.backup.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.section.sectionadapter.StatelessSection;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.DataType;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.weshare.cpnew.CpItemListener;
import com.braranor.weshare.cpnew.CpStateType;
import com.braranor.weshare.cpnew.CpType;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.backup.module.entity.CloudTransParentItem;
import com.talletia.cloud.backup.ui.activity.CloudBackupTransActivity;
import com.talletia.cloud.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudTransItemSection  extends StatelessSection {
    /**
     * Written only in the header's onClick among the shown code; together with clickable it
     * decides whether children are counted, so a new section starts collapsed.
     */
    boolean expanded = false;
    /**
     * Used for strings, resources, preferences and Wi-Fi checks, and cast to Activity by both
     * listener classes, so binding throws ClassCastException unless it is an Activity.
     */
    private Context context;
    /**
     * Copied once from parentItem.getName() in the constructor and not reassigned anywhere in this
     * class.
     */
    private String parentKey;
    private CloudTransParentItem parentItem;
    /**
     * Children in insertion order; onBindItemViewHolder indexes it directly and styles its last
     * index differently.
     */
    private List<CloudTransItem> items;
    /**
     * Fixed at construction; it decides whether the header gets a click listener and a visible
     * arrow, and it gates the child count.
     */
    private boolean clickable;
    /**
     * True for the three-argument constructor; it only picks which notes count preference the
     * header reads, and is separate from the static flag that picks state wording.
     */
    private boolean isBackup = true;
    /**
     * Optional; when null, header clicks still toggle expansion but no one is told the position.
     */
    private OnRecyclerViewListener onRecyclerViewListener;

    /**
     * The first layout is used for the header, the second for each child row; items starts empty
     * and is filled through addItem.
     */
    public CloudTransItemSection(Context context, CloudTransParentItem parentItem, boolean clickable) {
        super(R.layout.item_trans_cp_head, R.layout.item_trans_cp_cloud);
        this.context = context;
        this.clickable = clickable;
        // parentItem must not be null, since getName is called on it here.
        this.parentKey = parentItem.getName();
        this.parentItem = parentItem;
        this.items = new ArrayList<>();
    }

    /**
     * Same as the three-argument constructor, but the caller can pass false so the header reads
     * the restore-side notes count preference.
     */
    public CloudTransItemSection(Context context, CloudTransParentItem parentItem, boolean clickable, boolean isBackup) {
        super(R.layout.item_trans_cp_head, R.layout.item_trans_cp_cloud);
        this.context = context;
        this.clickable = clickable;
        this.parentKey = parentItem.getName();
        this.parentItem = parentItem;
        this.items = new ArrayList<>();
        this.isBackup = isBackup;
    }

    /**
     * No duplicate check, so adding the same item twice binds it as two rows.
     */
    public void addItem(CloudTransItem item) {
        items.add(item);
    }

    public String getParentKey() {
        return parentKey;
    }

    @Override
    public int getContentItemsTotal() {
        // Both clickable and expanded must be true; for example five items in a collapsed section
        // report 0, so the library requests no child rows and never calls onBindItemViewHolder
        // with an index into items.
        return items != null && clickable && expanded ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new CloudTransParentViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new CloudTransItemViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // The cast holds because getHeaderViewHolder builds this holder type.
        CloudTransParentViewHolder headerHolder = (CloudTransParentViewHolder) holder;
        headerHolder.bindParent(parentItem);
        // A new listener is made on every bind and replaces the one on parentItem, so progress
        // callbacks update whichever holder last bound this header.
        CpItemListener parentListener = new ParentItemListener(context);
        parentListener.setData(headerHolder);
        parentItem.setListener(parentListener);
    }


    /**
     * The position indexes straight into items. It is only valid while getContentItemsTotal() returns items.size(),
     * which means the section must be clickable and expanded.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CloudTransItemViewHolder itemHolder = (CloudTransItemViewHolder) holder;
        CloudTransItem item = items.get(position);
        itemHolder.bindItem(item);

        // Item listeners are only attached while the section reports children.
        if (getContentItemsTotal() > 0) {

            CpItemListener listener = new ItemListener(context);
            listener.setData(itemHolder);
            item.setListener(listener);


        }
        // The last child gets the bottom-rounded background and bottom padding so the card closes;
        // with three items, position 2 takes this branch. Other rows reset both because a recycled
        // holder may still carry last-row styling.
        if (position + 1 == items.size()) {
            itemHolder.itemView.setBackgroundResource(R.drawable.bottom_corners_card_item_backgroud);
            itemHolder.itemView.setPadding(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.marginBottom_8));
        } else {
            itemHolder.itemView.setBackgroundResource(R.color.mfvc_card_backgroud);
            itemHolder.itemView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Picks the header status text by walking the state checks top to bottom, so the order of
     * branches decides which text wins.
     */
    private String getParentStateText(CloudTransParentItem item) {
        if (!CloudBackupTransActivity.isBackup) {
            if (item == null) {
                // A null parent shows the text for state 10.
                return CpStateType.getStateText(10);
            }

            // For example, state 250 returns zas_send_state1, and 320 is caught here before the
            // general below-410 branch.
            if (item.getState() < 301) {
                return context.getString(R.string.zas_send_state1);
            } else if (item.getState() == 320) {
                return context.getString(R.string.have_restored);
            } else if (!"systemData".equals(item.getTypeStr()) && item.getState() == 402) {
                return context.getString(R.string.cp_new_ST_APP_NOT_EXIST);
            } else if (!"systemData".equals(item.getTypeStr()) && item.getState() == 403) {
                return context.getString(R.string.cp_new_ST_NOT_SUPPORT_FUNCTION);
            }else if (item.getState() < 410) {
                return context.getString(R.string.ProcessRestore);
            }else if(item.getState() == 410 || item.getState() == 420){
                return context.getString(R.string.have_restored);
            } else {
                return CpStateType.getStateText(item.getState());
            }
        } else {
            if (item == null) return CpStateType.getStateText(10);
            // State 200 returns the same text as the final return, but it skips the type-50 check.
            if (item.getState() == 200) {
                return CpStateType.getStateText(item.getState());
            }
            // A type-50 parent at state 420 shows not_support_restore_type when CommonFunctions
            // reports DataType.ALARM unsupported for this context; every other backup case falls
            // to the final return.
            if(item.getType() == 50){
                if(item.getState() == 420 && !CommonFunctions.isTypeSupported(DataType.ALARM,context)){
                    return context.getString(R.string.not_support_restore_type);
                }
            }
        }

        return CpStateType.getStateText(item.getState());
    }

    /**
     * Maps a child's state to a string resource for restore wording; only setItemStateText calls
     * it, and only when the static isBackup is false. Order matters: 301 is tested after the
     * below-301 and 320 checks, so 330 and 350 both reach the below-401 branch and give
     * ProcessRestore. 1000 gives cloud_backup_finish, and values such as 2000 go to
     * CpStateType.getStateResId.
     */
    private int getItemStateResId(CloudTransItem item) {
        int state = item.getState();
        if (state < 301) {
            return R.string.zas_send_state1;
        } else if (state == 320) {
            return R.string.receive_fail;
        } else if (state == 301) {
            return R.string.version_update_status_download;
        } else if (state < 401) {
            return R.string.ProcessRestore;
        } else if (state == 401) {
            return R.string.cp_new_ST_NOT_RESTORE;
        } else if (state == 410) {
            return R.string.have_restored;
        } else if (state == 420) {
            return R.string.restore_fail;
        } else if (state == 1000) {
            return R.string.cloud_backup_finish;
        } else {
            return CpStateType.getStateResId(state);
        }
    }

    /**
     * The listener is read on each header click, so setting it after binding still takes effect.
     */
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    /**
     * Holds the row's views and the CloudTransItem last bound, so ItemListener can re-run
     * updateViews without a rebind.
     */
    private class CloudTransItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;
        private View progressLayout;
        private ImageView statusIcon;
        private TextView stateView;
        /**
         * Set by bindItem; updateViews reads it and so must not run before the first bind.
         */
        private CloudTransItem item;

        private CloudTransItemViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.cp_trans_iv);
            nameView = (TextView) view.findViewById(R.id.cp_trans_name);
            progressLayout = view.findViewById(R.id.cp_trans_run_progress);
            statusIcon = (ImageView) view.findViewById(R.id.cp_trans_Status);
            stateView = (TextView) view.findViewById(R.id.cp_trans_st);
            view.setOnClickListener(this);
        }

        private void bindItem(CloudTransItem item) {
            this.item = item;
            updateViews();
        }

        /**
         * Sets title, icon and state text first, then the state switch adjusts progress and status
         * icon. For 200, 301 and 2000 the switch overwrites the text from setItemStateText. States
         * not listed leave progress and icon as the previous bind set them.
         */
        private void updateViews() {
            nameView.setText(item.getTitle());
            // Children of an app-type parent hide the icon but keep its space, since INVISIBLE
            // views still take part in layout.
            if ("app".equals(item.getParent().getTypeStr())) {
                iconView.setVisibility(View.INVISIBLE);
            }

            CpType.setTypeIcon(iconView, item.getItemType());

            setItemStateText(stateView, item);
            switch (item.getState()) {
                case 10:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case 101:
                    progressLayout.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case 110:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case 120:
                    // States 120, 220 and 320 only show the failure icon while Wi-Fi is connected;
                    // otherwise the break leaves progress and icon unchanged.
                    if (!WifiMangerUtil.isWifiConnected(context)) {
                        break;
                    }
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.backup_failed);
                    break;
                case 220:
                    if (!WifiMangerUtil.isWifiConnected(context)) {
                        break;
                    }
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.backup_failed);
                    break;
                case 200:
                    // In either mode, 200 replaces the state text with CpStateType's text for the
                    // raw state.
                    stateView.setText(CpStateType.getStateText(item.getState()));
                    progressLayout.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case 210:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.backup_succeed);
                    break;
                case 301:
                    // 301 forces the download string whatever the mode.
                    stateView.setText(R.string.version_update_status_download);
                    progressLayout.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case 310:
                    progressLayout.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case 320:
                    if (!WifiMangerUtil.isWifiConnected(context)) {
                        break;
                    }
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.backup_failed);
                    break;
                case 330:
                    // 330 hides only the status icon and leaves progress visibility as it was.
                    statusIcon.setVisibility(View.GONE);
                    break;
                case 400:
                    progressLayout.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case 401:
                case 402:
                case 403:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.backup_failed);
                    break;
                case 410:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.backup_succeed);
                    break;
                case 420:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.backup_failed);
                    break;
                case 2000:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.item_cancel);
                    // 2000 shows the cancel icon and overwrites the state text with the cancel
                    // tip.
                    stateView.setText(R.string.cp_cancel_uncompleted_tip);
                    break;
                default:
                    break;
            }
        }

        /**
         * In restore mode (static isBackup false) the text comes from getItemStateResId, but
         * states 420, 320 and 220 show the item's path instead when one is set; for example 420
         * with a null path keeps restore_fail. In backup mode it uses CpStateType's text for the
         * raw state.
         */
        @SuppressLint("ResourceAsColor")
        private void setItemStateText(TextView stateView, CloudTransItem item) {
            int state = item.getState();
            if (!CloudBackupTransActivity.isBackup) {
                String text = context.getString(getItemStateResId(item));
                if ((state == 420 || state == 320 || state == 220)) {
                    if (item.getPath() != null) {
                        text = item.getPath();
                    }
                }
                stateView.setText(text);
            } else {
                stateView.setText(CpStateType.getStateText(state));
            }
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Header holder; keeps the bound parent so ParentItemListener can re-run updateViews when
     * progress changes.
     */
    private class CloudTransParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;
        private TextView nameView;
        private TextView countView;
        private ImageView statusIcon;
        private TextView stateView;
        private TextView progressTextView;
        private View progressLayout;
        private ImageView arrowIcon;
        private CloudTransParentItem parentItem;

        private CloudTransParentViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.cp_trans_iv);
            nameView = (TextView) view.findViewById(R.id.cp_trans_name);
            countView = (TextView) view.findViewById(R.id.cp_trans_count);
            progressTextView = (TextView) view.findViewById(R.id.cp_trans_progress_tv);
            progressLayout = view.findViewById(R.id.cp_trans_run_progress);
            statusIcon = (ImageView) view.findViewById(R.id.cp_trans_Status);
            stateView = (TextView) view.findViewById(R.id.cp_trans_st);
            arrowIcon = (ImageView) view.findViewById(R.id.expand_arrow);
            // Non-clickable headers get no click listener, so they never toggle. The getContentItemsTotal() check
            // also keeps their children hidden.
            if (clickable) {
                view.setOnClickListener(this);
                view.setClickable(true);
                view.setFocusable(true);
            } else {
                view.setOnClickListener(null);
            }

            view.setBackgroundResource(R.drawable.common_card_item_backgroud);

        }

        private void bindParent(CloudTransParentItem parentItem) {
            this.parentItem = parentItem;
            updateViews();
        }

        /**
         * Resets arrow, name, icon and state text each time, then formats the count line by state.
         * Counts are done over total scaled by notesMultLevel: done 3, total 10 and multiplier 2
         * give 6/20 followed by the Items string.
         */
        private void updateViews() {
            arrowIcon.setVisibility(clickable ? View.VISIBLE : View.GONE);
            nameView.setText(parentItem.getName());

            CpType.setTypeIcon(iconView, parentItem.getType());

            setStateText(stateView, getParentStateText(parentItem), parentItem.getState());

            // The multiplier stays 1 for every type except notes, which read notes_backup_count or
            // notes_restore_count depending on this section's isBackup, with 1 as the default.
            int notesMultLevel = 1;
            if(isBackup){
                if ("notes".equals(parentItem.getTypeStr())) {
                    notesMultLevel = PreferenceUtils.getIntPreference(
                            context, "notes_backup_count", 1);
                }
            }else{
                if ("notes".equals(parentItem.getTypeStr())) {
                    notesMultLevel = PreferenceUtils.getIntPreference(
                            context, "notes_restore_count", 1);
                }
            }

            switch (parentItem.getState()) {
                case 10:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    countView.setText("");
                    break;
                case 101:
                    progressLayout.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    // Both products are computed as numbers before concatenation because * binds
                    // tighter than +, even though only the first is in parentheses.
                    countView.setText((parentItem.getDone() * notesMultLevel) + "/" + parentItem.getTotal() * notesMultLevel + context.getString(R.string.Items));
                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    countView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    break;
                case 110:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    countView.setText("");
                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    countView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    break;
                case 120:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.backup_failed);
                    countView.setText((parentItem.getDone() * notesMultLevel) + "/" + parentItem.getTotal() * notesMultLevel + context.getString(R.string.Items));
                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    countView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    break;
                case 200:
                    progressLayout.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    countView.setText((parentItem.getDone() * notesMultLevel) + "/" + parentItem.getTotal() * notesMultLevel + context.getString(R.string.Items));
                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    countView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    break;
                case 220:
                    // Unlike 120, state 220 only changes views while Wi-Fi is connected; offline
                    // the previous views stay.
                    if (!WifiMangerUtil.isWifiConnected(context)) {
                        break;
                    }
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.backup_failed);
                    countView.setText((parentItem.getDone() * notesMultLevel) + "/" + parentItem.getTotal() * notesMultLevel + context.getString(R.string.Items));
                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    countView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    break;
                case 210:
                    // On success, notes show done times multiplier divided by 2 with integer
                    // division (done 5, multiplier 2 gives 5), and other types show done times
                    // multiplier. Otherwise it shows done minus sendFailCount over total, all
                    // scaled (done 8, fails 2, total 10, multiplier 1 gives 6/10), and progress
                    // visibility is left as it was.
                    if (parentItem.isTransSuccess()) {
                        progressLayout.setVisibility(View.GONE);
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(R.drawable.backup_succeed);
                        if ("notes".equals(parentItem.getTypeStr())) {
                            countView.setText(parentItem.getDone() * notesMultLevel / 2 + context.getString(R.string.Items));
                        } else {
                            countView.setText(parentItem.getDone() * notesMultLevel + context.getString(R.string.Items));
                        }
                    } else {
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(R.drawable.backup_failed);
                        countView.setText((parentItem.getDone() * notesMultLevel - parentItem.getSendFailCount() * notesMultLevel) + "/" + (parentItem.getTotal() * notesMultLevel + context.getString(R.string.Items)));
                    }
                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    countView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    break;
                case 301:
                    progressLayout.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    countView.setText((parentItem.getDone() * notesMultLevel) + "/" + parentItem.getTotal() * notesMultLevel + context.getString(R.string.Items));
                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    countView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    break;
                case 320:
                    if (!WifiMangerUtil.isWifiConnected(context)) {
                        break;
                    }
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.backup_failed);
                    countView.setText((parentItem.getDone() * notesMultLevel) + "/" + parentItem.getTotal() * notesMultLevel + context.getString(R.string.Items));
                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    countView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    break;
                case 400:
                    progressLayout.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    countView.setText((parentItem.getDone() * notesMultLevel) + "/" + parentItem.getTotal() * notesMultLevel + context.getString(R.string.Items));
                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    countView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    break;
                // 401 sets the count text but leaves the count colour as it was.
                case 401:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.backup_failed);
                    countView.setText((parentItem.getDone() * notesMultLevel) + "/" + parentItem.getTotal() * notesMultLevel + context.getString(R.string.Items));
                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    break;
                case 402:
                case 403:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.backup_failed);
                    // 402 and 403 clear the count line.
                    countView.setText("");
                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    break;
                case 410:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    // On success only the done count is shown; on failure it shows done over
                    // total.
                    if (parentItem.isTransSuccess()) {
                        statusIcon.setImageResource(R.drawable.backup_succeed);
                        countView.setText((parentItem.getDone() * notesMultLevel)  + context.getString(R.string.Items));
                    } else {
                        statusIcon.setImageResource(R.drawable.backup_failed);
                        countView.setText((parentItem.getDone() * notesMultLevel) + "/" + parentItem.getTotal() * notesMultLevel + context.getString(R.string.Items));

                    }

                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    countView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    break;
                case 420:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    // Case 2000 hides countView, and this is the only case that makes it visible
                    // again.
                    countView.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.backup_failed);
                    countView.setText((parentItem.getDone() * notesMultLevel) + "/" + parentItem.getTotal() * notesMultLevel + context.getString(R.string.Items));
                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    countView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    break;
                case 2000:
                    progressLayout.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.item_cancel);
                    stateView.setTextColor(context.getResources().getColor(R.color.mfvc_black_elements_color_50));
                    countView.setVisibility(View.GONE);
                    // Total minus done; it may be negative, and the notes branch below checks for
                    // -1.
                    long unBackupNum = parentItem.getTotal() - parentItem.getDone();
                    if(parentItem.getDone() == 0){  //未传输个数
                        // With nothing done, the tip lists every remaining item scaled; total 4
                        // with multiplier 1 gives the cancel tip followed by 4 and Items.
                        String tip = context.getString(R.string.cp_cancel_uncompleted_tip) + unBackupNum * notesMultLevel + context.getString(R.string.Items);
                        stateView.setText(tip);
                        break;
                    }else{
                        // With some items done: none left shows the done count. Notes handle a
                        // remainder of 1 (done plus the one pending) or -1 (done shown halved),
                        // and any other notes remainder keeps the text from getParentStateText.
                        // Other types show done and remaining unscaled, since their multiplier is
                        // 1.
                        if(unBackupNum == 0){
                            stateView.setText(context.getString(R.string.zas_send_state3) + (parentItem.getDone() * notesMultLevel) + context.getString(R.string.Items));
                        }else if("notes".equals(parentItem.getTypeStr())){
                            if(unBackupNum == 1){
	                            String tip = context.getString(R.string.zas_send_state3) + (parentItem.getDone() * notesMultLevel) + context.getString(R.string.Items) + ", "
			                            + context.getString(R.string.cp_cancel_uncompleted_tip) + unBackupNum * notesMultLevel + context.getString(R.string.Items);
                                stateView.setText(tip);
                            }else if(unBackupNum == -1){
                                stateView.setText(context.getString(R.string.zas_send_state3) + (parentItem.getDone() * notesMultLevel / 2) + context.getString(R.string.Items));
                            }
                        }else{
	                        String tip = context.getString(R.string.zas_send_state3) + parentItem.getDone()+ context.getString(R.string.Items) + ", "
			                        + context.getString(R.string.cp_cancel_uncompleted_tip) + unBackupNum + context.getString(R.string.Items);
	                        stateView.setText(tip);

                        }
                    }
                    // A successful transfer swaps the cancel icon for the success icon; the
                    // zero-done branch breaks before reaching this check.
                    if (parentItem.isTransSuccess()) {
                        statusIcon.setImageResource(R.drawable.backup_succeed);
                    }
                default:
                    break;
            }
        }

        /**
         * This only flips expanded, so getContentItemsTotal() changes its answer. The child rows appear or vanish
         * when the list rebinds. Both arrow drawables must be Animatable, or the cast throws.
         */
        @Override
        public void onClick(View v) {

            if (!clickable) {
                return;
            }

            expanded = !expanded;
            arrowIcon.setImageResource(expanded ? R.drawable.expandmore_less : R.drawable.expandless_more);
            Animatable animatable = (Animatable) arrowIcon.getDrawable();
            animatable.start();
            if (onRecyclerViewListener != null)
                onRecyclerViewListener.onItemClick(v, getAdapterPosition());
            if (expanded){
                // An expanded header takes a top-rounded background to join its child rows, whose
                // last row carries the bottom-rounded one.
                itemView.setBackgroundResource(R.drawable.top_corners_card_item_backgroud);
            }else{
                itemView.setBackgroundResource(R.drawable.common_card_item_backgroud);
            }
        }

        @SuppressLint("ResourceAsColor")
        private void setStateText(TextView stateView, String text, int state) {
            stateView.setText(text);
        }
    }

    /**
     * Called after expanded has flipped but before the header background changes, with the header
     * view and its adapter position.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemButtonOnClickListener{

    }


    /**
     * Connects progress callbacks to the header holder: getData returns what
     * onBindHeaderViewHolder stored with setData. runOnUiThread runs the update at once on the UI
     * thread and posts it otherwise, so callbacks from any thread touch views only on the UI
     * thread.
     */
    private class ParentItemListener extends CpItemListener {
        Activity activity;

        public ParentItemListener(Context context) {
            // Throws ClassCastException unless the context is an Activity.
            activity = (Activity) context;
        }

        @Override
            public void onProgressChanged() {
            // Does nothing until setData has stored a holder.
            if (getData() == null)
                return;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ((CloudTransParentViewHolder) getData()).updateViews();
                    }
                });

            }

        }
    }

    /**
     * Same bridge as ParentItemListener but for child rows; it is attached only while the section
     * reports children.
     */
    private class ItemListener extends CpItemListener {
        Activity activity;

        public ItemListener(Context context) {
            // Throws ClassCastException unless the context is an Activity.
            activity = (Activity) context;
        }

        @Override
        public void onProgressChanged() {
            // Does nothing until setData has stored a holder.
            if (getData() == null)
                return;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((CloudTransItemViewHolder) getData()).updateViews();
                    }
                });

            }
        }
    }

}
