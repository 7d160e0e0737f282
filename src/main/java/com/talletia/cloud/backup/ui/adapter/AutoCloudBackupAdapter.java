/*
 * Builds the foldable list of auto-backup data types, with one group per entry of
 * CloudBackupType.BACKUP_TYPES; only the system-data group gets children, one per SYS_DATA_TYPES
 * entry. Initial selection comes from a stored comma-joined type string read in initData. A tap on
 * a row flips its selected flag, clears the stored switch state and reports to the listener
 * whether every group is now selected. Callers push counts and sizes in through updateTypeCount
 * and updateSysDataItem, and read the choice back with getSelectedTypes. The arrow on the
 * expandable row folds or unfolds through toggleGroup in the base adapter.
 */
package com.talletia.cloud.backup.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;

import com.braranor.backup.ui.data.RollTextView;
import com.braranor.httpd.utils.FileSizeUtil;
import com.braranor.log.ASlog;
import com.talletia.cloud.autoBackup.AutoBackupUtils;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.ui.entity.CloudSelectItem;
import com.talletia.cloud.utils.CloudBackupType;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.mifavor.widget.SwitchZTE;

import java.util.ArrayList;
import java.util.List;

public class AutoCloudBackupAdapter extends BaseFoldableAdapter<CloudSelectItem, CloudSelectItem> {
    private Context context;
    private OnSwitchClickLitener switchClickListener;
    private final String TAG = "AutoCloudBackupAdapter";
    private static final String SYS_DATA_TYPE = "systemData";


    public AutoCloudBackupAdapter(Context context) {
        // Group and child rows share one layout, and the base class gets null units, so initData
        // must fill units before the first bind.
        super(context, R.layout.auto_cloud_backup_item, R.layout.auto_cloud_backup_item, null);
        this.context = context;
        initData();
    }

    /**
     * Returns the index in units, not the adapter position, of the last group whose type equals
     * type; when nothing matches it returns 0, so callers then act on the first group.
     */
    private int findPositionByType(String type) {
        int pos = 0;
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i).group.getType().equals(type)) {
                pos = i;
            }
        }
        ASlog.debugTagged(TAG, "findPosByType:" + pos);
        return pos;
    }


    /** @noinspection ForLoopReplaceableByForEach*/
    private void initData() {
        units = new ArrayList<>(CloudBackupType.BACKUP_TYPES.length);
        String cloudBackupTypes = "";
        // While isSwitchState is true the types come from getBackupTypes, otherwise from
        // getAutoBackupType.
        if (AutoBackupUtils.isSwitchState(context)) {
            cloudBackupTypes = AutoBackupUtils.getBackupTypes(context);
        } else {
            cloudBackupTypes = AutoBackupUtils.getAutoBackupType(context);
        }

        for (int i = 0; i < CloudBackupType.BACKUP_TYPES.length; i++) {
            CloudSelectItem groupItem = new CloudSelectItem(CloudBackupType.BACKUP_TYPES[i],
                    context.getString(CloudBackupType.BACKUP_NAMES[i]));
            // Without this check, contains("") would be true for every type and select them all.
            if ("".equals(cloudBackupTypes)){
                groupItem.setSelected(false);
            }else {
                // A type counts as selected when its string appears anywhere in the stored value,
                // e.g. a stored "x,y" selects groups x and y.
                boolean selected = cloudBackupTypes.contains(CloudBackupType.BACKUP_TYPES[i]);
                groupItem.setSelected(selected);
            }

            // Other groups pass null children, which Unit replaces with an empty list.
            if (SYS_DATA_TYPE.equals(CloudBackupType.BACKUP_TYPES[i])) {
                units.add(new Unit<CloudSelectItem, CloudSelectItem>(groupItem, buildSysDataItems()));
            } else {
                units.add(new Unit<CloudSelectItem, CloudSelectItem>(groupItem, null));
            }

        }
        if (switchClickListener != null) {
            switchClickListener.onAllSelectedChanged(isAllSelected());
        }
        ASlog.debugMsg("initData-cloud-list:" + units.size());
    }

    /**
     * Each child keeps SYS_DATA_TYPE as its type and its cp type, as text, in the third
     * constructor argument; updateSysDataItem finds a child by comparing getSubtitle with
     * String.valueOf(cpType).
     */
    private List<CloudSelectItem> buildSysDataItems() {
        List<CloudSelectItem> childItems = new ArrayList<CloudSelectItem>(
                CloudBackupType.SYS_DATA_TYPES != null ? CloudBackupType.SYS_DATA_TYPES.length : 0);
        if (CloudBackupType.SYS_DATA_TYPES != null) {
            for (int i = 0; i < CloudBackupType.SYS_DATA_TYPES.length; i++) {
                CloudSelectItem item = new CloudSelectItem(SYS_DATA_TYPE, null, "" + CloudBackupType.SYS_DATA_TYPES[i]);
                item.setTitle(CloudBackupUtils.getShowNameFromCpType(context, CloudBackupType.SYS_DATA_TYPES[i]));
                item.setIconRes(CloudBackupUtils.getShowIconFromCpType(context, CloudBackupType.SYS_DATA_TYPES[i]));
                childItems.add(item);
            }
        }
        ASlog.debugTagged(TAG, "initSysData-list:" + childItems.size());
        return childItems;
    }

    @Override
    public void bindItem(BaseFoldableViewHolder holder, int pos) {
        final CloudSelectItem selectItem = (CloudSelectItem) getItem(pos);
        final ExpandableItemHolder itemHolder = new ExpandableItemHolder(holder);
        itemHolder.icon.setImageResource(selectItem.getIconRes());
        itemHolder.primaryText.setText(selectItem.getTitle());

        // Subtitle is count, items label, a space, then formatted size; e.g. count 12 shows "12",
        // the label, then the size text.
        String subText = "" + selectItem.getCount() + context.getString(R.string.Items) + " " +
                FileSizeUtil.formatSize(selectItem.getSize());
        itemHolder.subText.setText(subText);

        itemHolder.typeSwitch.setVisibility(View.VISIBLE);
        itemHolder.typeSwitch.setChecked(selectItem.isSelected());

        itemHolder.itemOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any manual toggle clears the stored switch state, so a later initData reads from
                // getAutoBackupType instead.
                if (AutoBackupUtils.isSwitchState(context)) {
                    AutoBackupUtils.setSwitchState(context, false);
                }
                boolean wasSelected = selectItem.isSelected();
                selectItem.setSelected(!wasSelected);
                itemHolder.typeSwitch.setChecked(!wasSelected);
                if (switchClickListener != null) {
                    switchClickListener.onAllSelectedChanged(isAllSelected());

                }
            }
        });

        // Reset first because a recycled view keeps padding set for another position.
        holder.itemView.setPadding(0, 0, 0, 0);
        if (pos == 0) {
            holder.itemView.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.paddingtop_8), 0, 0);
        } else if (pos == units.size() - 1) { //last one
            itemHolder.expandable = true;
            Unit sysDataUnit = units.get(findPositionByType(SYS_DATA_TYPE));
            itemHolder.expanded = !sysDataUnit.folded;
            if (sysDataUnit.folded) {
                holder.itemView.setPadding(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.paddingtop_8));
            }
        } else if (holder instanceof ChildViewHolder) { //item Layout
            itemHolder.itemOption.setPadding((int) context.getResources().getDimension(R.dimen.paddingLeft_72), 0, 0, 0);
            //last one
            if (pos == units.size() + units.get(units.size() - 1).children.size() - 1) {
                holder.itemView.setPadding(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.paddingtop_8));
            }
            itemHolder.typeSwitch.setVisibility(View.GONE);
        }
        // The arrow shows only on the expandable row and only once its count is above zero.
        itemHolder.expandArrow.setVisibility(itemHolder.expandable && selectItem.getCount() > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Joins selected group types in list order with commas and no trailing comma, e.g. selected a
     * and c give "a,c"; none selected gives an empty string.
     */
    public String getSelectedTypes() {
        String types = "";
        for (int i = 0; i < units.size(); i++) {
            CloudSelectItem group = units.get(i).group;
            if (group.isSelected()) {
                if (types.equals("")) {
                    types += group.getType();
                } else {
                    types += ("," + group.getType());
                }
            }
        }
        return types;
    }

    /**
     * An empty units list counts as all selected.
     */
    public boolean isAllSelected() {
        for (int i = 0; i < units.size(); i++) {
            CloudSelectItem group = units.get(i).group;
            if (!group.isSelected()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Writes count and size into every child whose subtitle matches cpType, and only when type is
     * SYS_DATA_TYPE; it does not notify, so the caller must refresh the rows.
     */
    public void updateSysDataItem(String type, int cpType, int count, long size) {
        int index = findPositionByType(type);
        Unit unit = units.get(index);
        if (SYS_DATA_TYPE.equals(type)) {
            for (CloudSelectItem item : (List<CloudSelectItem>) unit.children) {
                if (item.getSubtitle().equals(String.valueOf(cpType))) {
                    item.setCount(count);
                    item.setSize(size);
                }
            }
        }
    }


    /**
     * Sets count and size on the group found by type, then notifies that units index as the
     * changed position.
     */
    public void updateTypeCount(String type, int count, long size){
        int index = findPositionByType(type);
        Unit unit = units.get(index);
        ((CloudSelectItem) unit.group).setCount(count);
        ((CloudSelectItem) unit.group).setSize(size);
        notifyItemChanged(index);
        ASlog.debugTagged(TAG,"type:" + type + "--count:" + count);
    }

    public void setOnSwitchClickListener(OnSwitchClickLitener switchClickListener) {
        this.switchClickListener = switchClickListener;
    }

    public interface OnSwitchClickLitener {
        void onAllSelectedChanged(boolean isSelected);
    }

    /**
     * Wraps one view holder's views and serves as the click listener of its expand arrow; bindItem
     * sets expandable and expanded after construction.
     */
    private class ExpandableItemHolder implements View.OnClickListener {
        public View itemOption;
        public ImageView icon;
        public RollTextView primaryText;
        public RollTextView subText;
        public SwitchZTE typeSwitch;
        public ImageView expandArrow;
        public boolean expandable = false;
        private boolean expanded = false;

        private BaseFoldableViewHolder holder;

        public ExpandableItemHolder(BaseFoldableViewHolder holder) {
            itemOption = holder.findView(R.id.item_option);
            icon = (ImageView) holder.findView(R.id.sel_main_item_icon);
            primaryText = (RollTextView) holder.findView(R.id.tv_primary_text);
            subText = (RollTextView) holder.findView(R.id.tv_sub_text);
            typeSwitch = holder.findView(R.id.type_switch);
            expandArrow = (ImageView) holder.findView(R.id.expand_arrow);
            expandArrow.setOnClickListener(this);
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Arrow taps on rows not marked expandable are ignored.
            if (!expandable) {
                return;
            }
            expanded = !expanded;
            if (expanded) {
                expandArrow.setImageResource(R.drawable.expandmore_less);
                holder.itemView.setPadding(0, 0, 0, 0);
            } else {
                expandArrow.setImageResource(R.drawable.expandless_more);
                holder.itemView.setPadding(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.paddingtop_8));
            }
            ((Animatable) expandArrow.getDrawable()).start();
            // toggleGroup acts only on a GroupViewHolder, and it flips folded and notifies the
            // child range.
            toggleGroup(holder);
        }
    }
}
