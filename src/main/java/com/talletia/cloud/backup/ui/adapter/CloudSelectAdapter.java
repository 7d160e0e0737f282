/*
 * Builds a two-level, selectable list of cloud backup data types on top of a foldable adapter.
 * Each type becomes a group row, and in backup mode the "systemData" group also holds one child
 * row per system content type. After construction, callers fill counts and sizes through
 * updateTypeCount, updateSysDataItem and addItem, and bindItem renders them, greying out empty
 * rows. Row clicks toggle selection, keep the systemData group and its children consistent, and
 * then report to the OnCheckBoxClickLitener whether every non-empty row is selected. The selection
 * queries (getSelectedCount, getSelectedSize, getSelectedTypes) all read the same units list that
 * the clicks change.
 */
package com.talletia.cloud.backup.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.braranor.backup.ui.data.RollTextView;
import com.braranor.httpd.utils.FileSizeUtil;
import com.braranor.log.ASlog;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.ui.entity.CloudSelectItem;
import com.talletia.cloud.backup.ui.entity.CloudSelectType;
import com.talletia.cloud.utils.CloudBackupStatusHelper;
import com.talletia.cloud.utils.CloudBackupType;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is its own item-click listener, so selection toggling sits beside the units data it
 * changes.
 */
public class CloudSelectAdapter extends BaseFoldableAdapter<CloudSelectItem, CloudSelectItem>
        implements BaseFoldableAdapter.OnItemClickLitener {

    private Context context;
    /**
     * backupTypes[i] pairs with the string resource id in backupNames[i], so the two arrays must
     * have the same length.
     */
    private String[] backupTypes;
    private int[] backupNames;
    private Integer[] sysDataTypes;
    /**
     * The two mode flags together choose which type arrays are used, and whether systemData gets
     * prebuilt children.
     */
    private boolean isBackupMode;
    private boolean isManageMode;

    private OnCheckBoxClickLitener checkBoxClickListener;

    /**
     * Called after every click-driven or bulk selection change, with the current result of
     * isAllSelected.
     */
    public interface OnCheckBoxClickLitener {
        void onSelectionChanged(boolean allSelected);
    }

    public CloudSelectAdapter(Context context) {
        // Defaults to backup mode without manage mode, which gives the full type lists and
        // prebuilt systemData children.
        this(context, true, false);
    }

    public CloudSelectAdapter(Context context, boolean isBackupMode, boolean isManageMode) {
        // Group and child rows share one layout, and no initial data is passed because initData
        // fills units right after.
        super(context, R.layout.cloud_backup_item, R.layout.cloud_backup_item, null);
        this.context = context;
        this.isBackupMode = isBackupMode;
        this.isManageMode = isManageMode;
        // initData reads isBackupMode and isManageMode, so both flags must be assigned before this
        // call.
        initData();
        setOnItemClickListener(this);
    }

    public void setOnCheckBoxClickListener(OnCheckBoxClickLitener listener) {
        this.checkBoxClickListener = listener;
    }

    private void initData() {
        // The shared static arrays are filled lazily, the first time either of them is still null.
        if (CloudBackupType.BACKUP_TYPES == null || CloudBackupType.SYS_DATA_TYPES == null) {
            CloudBackupType.setBackupTypesAndNames();
        }

        // The _MANAGE arrays are used only when both flags are false; for example, backup=false
        // with manage=true still gets the full lists.
        if (!isManageMode && !isBackupMode) {
            backupTypes = CloudBackupType.BACKUP_TYPES_MANAGE;
            backupNames = CloudBackupType.BACKUP_NAMES_MANAGE;
            sysDataTypes = CloudBackupType.SYS_DATA_TYPES_MANAGE;
        } else {
            backupTypes = CloudBackupType.BACKUP_TYPES;
            backupNames = CloudBackupType.BACKUP_NAMES;
            sysDataTypes = CloudBackupType.SYS_DATA_TYPES;
        }

        // Each type becomes one group. Only in backup mode does systemData start with children;
        // elsewhere children stay null until addItem creates them.
        units = new ArrayList<>(backupTypes.length);
        for (int i = 0; i < backupTypes.length; i++) {
            CloudSelectItem item = new CloudSelectItem(backupTypes[i], this.context.getString(backupNames[i]));

            if (isBackupMode && "systemData".equals(backupTypes[i])) {
                units.add(new Unit(item, initSysDataItems()));
            } else {
                units.add(new Unit(item, null));
            }
        }
        ASlog.debugTagged("CloudSelectAdapter", "initData-cloud-list:" + units.size());
    }

    private List<CloudSelectItem> initSysDataItems() {
        List<CloudSelectItem> sysDataitems = new ArrayList<>(sysDataTypes.length);
        for (int i = 0; i < sysDataTypes.length; i++) {
            // Children carry the numeric content-provider type as a string. updateSysDataItem
            // matches on it through getSubtitle, and onItemClick treats a non-empty subtitle as
            // the sign of a child row.
            CloudSelectItem item = new CloudSelectItem("systemData", null, String.valueOf(sysDataTypes[i]));
            item.setTitle(CloudBackupUtils.getShowNameFromCpType(this.context, sysDataTypes[i]));
            item.setIconRes(CloudBackupUtils.getShowIconFromCpType(this.context, sysDataTypes[i]));
            sysDataitems.add(item);
        }
        ASlog.debugTagged("CloudSelectAdapter", "initSysData-list:" + sysDataitems.size());
        return sysDataitems;
    }

    @Override
    public void bindItem(BaseFoldableViewHolder baseFoldableViewHolder, int position) {
        ASlog.debugTagged("CloudSelectAdapter", "onBindView  position:" + position);
        CloudSelectItem item = (CloudSelectItem) getItem(position);
        // A fresh ItemViewHolder wraps the row's views on every bind, so its expandable and
        // expanded flags are rebuilt below from the unit's folded state.
        ItemViewHolder viewHolder = new ItemViewHolder(baseFoldableViewHolder);

        viewHolder.icon.setImageResource(item.getIconRes());
        viewHolder.icon.setImageTintList(null);

        viewHolder.primaryText.setText(item.getTitle());

        // Holders are recycled, so padding is cleared first; otherwise top or bottom padding set
        // for the first or last row would stay on rows reused elsewhere.
        baseFoldableViewHolder.itemView.setPadding(0, 0, 0, 0); // reset padding
        if (position == 0) {
            baseFoldableViewHolder.itemView.setPadding(0, // left
                    context.getResources().getDimensionPixelOffset(R.dimen.paddingtop_8), //top
                    0 //right
                    , 0);// bottom
        }

        // The row at index units.size()-1 is treated as the expandable systemData row. This holds
        // only while systemData is the last type and all group rows come before any child.
        if (position == units.size() - 1) {
            viewHolder.expandable = true;
            Unit<CloudSelectItem, CloudSelectItem> unit = units.get(findUnitIndex("systemData"));
            viewHolder.expanded = !unit.folded;
            if (!unit.folded) {
                // An unfolded group shows the expandless_more arrow. A folded group also gets
                // bottom padding, because no children follow it.
                viewHolder.expandArrow.setImageResource(R.drawable.expandless_more);
            } else {
                viewHolder.expandArrow.setImageResource(R.drawable.expandmore_less);
                baseFoldableViewHolder.itemView.setPadding(0,
                        0,
                        0, // right
                        context.getResources().getDimensionPixelOffset(R.dimen.paddingtop_8)); // bot
            }
        }

        // Child rows are indented by paddingLeft_72 while keeping their end padding. The top and
        // bottom padding of the inner view are cleared.
        if (baseFoldableViewHolder instanceof BaseFoldableAdapter.ChildViewHolder) { // child item: indent, last one gets bottom padding
            View itemView = baseFoldableViewHolder.itemView.findViewById(R.id.cloud_backup_select_item);
            itemView.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.paddingLeft_72), // left
                    0, //top
                    itemView.getPaddingEnd() //right
                    , 0);// bottom

            // The last adapter position is the group count plus the last unit's children minus
            // one; for example, 8 groups and 5 system children give position 12.
            if (position ==
                    units.size() + units.
                            get(units.size() - 1).
                            children.size() - 1) { // last item in adapter
                baseFoldableViewHolder.itemView.setPadding(0, // left
                        0,// top
                        0, //right
                        context.getResources().getDimensionPixelOffset(R.dimen.paddingtop_8));// bottom
            }
        }

        // The arrow appears only on the expandable row and only when it has items, so an empty
        // systemData group cannot be expanded from its arrow.
        if (viewHolder.expandable && item.getCount() > 0) {
            viewHolder.expandArrow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.expandArrow.setVisibility(View.GONE);
        }

        // Builds text such as the count followed by the Items string and the formatted size, for
        // example "3" + Items + " " + the formatted byte size.
        String subText = item.getCount() + this.context.getString(R.string.Items) + " " +
                FileSizeUtil.formatSize(item.getSize());
        viewHolder.subText.setText(subText);
        // Outside backup mode, child rows hide the count and size line.
        if (baseFoldableViewHolder instanceof ChildViewHolder && !isBackupMode) {
            viewHolder.subText.setVisibility(View.GONE);
        } else {
            viewHolder.subText.setVisibility(View.VISIBLE);
        }

        // The checkbox only mirrors state. Toggling happens through onItemClick on the whole row.
        viewHolder.checkBox.setClickable(false);
        viewHolder.checkBox.setChecked(item.isSelected());
        viewHolder.checkBox.setEnabled(true);
        viewHolder.subText.setEnabled(true);
        viewHolder.primaryText.setEnabled(true);
        // Empty rows are drawn disabled and unchecked even if their stored selected flag is true;
        // the flag itself is not changed here.
        if (item.getCount() == 0) {
            viewHolder.primaryText.setEnabled(false);
            viewHolder.subText.setEnabled(false);
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setEnabled(false);
        }
    }

    /**
     * Appends a child under the unit for type, creating its list if needed, then invalidateCount
     * runs before the redraw. An unknown type falls back to the first unit through findUnitIndex.
     */
    public void addItem(String type, String strType, int count, long size) {
        int index = findUnitIndex(type);
        Unit<CloudSelectItem, CloudSelectItem> unit = units.get(index);
        if (unit.children == null) {
            unit.children = new ArrayList<>();
        }

        CloudSelectItem item = new CloudSelectItem(type, null, strType);
        if ("systemData".equals(type)) {
            // For systemData, strType must parse as an integer; Integer.valueOf throws
            // NumberFormatException otherwise.
            item.setTitle(CloudBackupUtils.getShowNameFromCpType(this.context, Integer.valueOf(strType)));
            item.setIconRes(CloudBackupUtils.getShowIconFromCpType(this.context, Integer.valueOf(strType)));
        }
        item.setCount(count);
        item.setSize(size);
        unit.children.add(item);
        invalidateCount();
        notifyDataSetChanged();
    }

    /**
     * Scans every unit and keeps the last match. It returns 0 when nothing matches, so callers
     * then act on the first unit.
     */
    private int findUnitIndex(String type) {
        int idx = 0;
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i).group.getType().equals(type)) {
                idx = i;
            }
        }
        return idx;
    }

    /**
     * Counts selected groups only, so systemData counts as one however many of its children are
     * selected.
     */
    public long getSelectedCount() {
        long selectCount = 0;
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i).group.isSelected()) {
                selectCount++;
            }
        }
        ASlog.debugTagged("CloudSelectAdapter", "getSelectedNum:" + selectCount);
        return selectCount;
    }

    /**
     * For systemData the size is the sum of its selected children, not the group's own size. Other
     * types add the group size when selected.
     */
    public long getSelectedSize() {
        long selectedSize = 0;
        for (int i = 0; i < units.size(); i++) {
            Unit<CloudSelectItem, CloudSelectItem> unit = units.get(i);
            if ("systemData".equals(unit.group.getType()) && unit.group.isSelected()) {
                for (int j = 0; unit.children != null && j < unit.children.size(); j++) {
                    if (unit.children.get(j).isSelected()) {
                        selectedSize += unit.children.get(j).getSize();
                    }
                }
            } else {
                if (unit.group.isSelected()) {
                    selectedSize += unit.group.getSize();
                }
            }
        }
        return selectedSize;
    }

    /**
     * Includes only selected groups that have items. systemData carries the content-type strings
     * of its selected children, which may be an empty list; other types carry null.
     */
    public ArrayList<CloudSelectType> getSelectedTypes() {
        ArrayList<CloudSelectType> typeHashMap = new ArrayList<>();
        for (int i = 0; i < units.size(); i++) {
            Unit<CloudSelectItem, CloudSelectItem> unit = units.get(i);
            if (unit.group.isSelected() && unit.group.getCount() > 0) {
                if ("systemData".equals(unit.group.getType())) {
                    ArrayList<String> selectedSysItems = new ArrayList<>();
                    for (int j = 0; unit.children != null && j < unit.children.size(); j++) {
                        if (unit.children.get(j).isSelected()) {
                            selectedSysItems.add(unit.children.get(j).getSubtitle());
                        }
                    }
                    typeHashMap.add(new CloudSelectType(unit.group.getType(), selectedSysItems));

                } else {
                    typeHashMap.add(new CloudSelectType(unit.group.getType(), null));
                }
            }
        }

        return typeHashMap;
    }

    /**
     * Counts groups with a non-zero count, whatever their selection state.
     */
    public int getNonEmptyTypeCount() {
        int selectedTypeCount = 0;
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i).group.getCount() != 0) {
                selectedTypeCount++;
            }
        }
        return selectedTypeCount;
    }

    /**
     * Returns false at the first unselected group or child that has items. Empty rows are ignored,
     * so a list with every row empty returns true.
     */
    public boolean isAllSelected() {
        for (int i = 0; i < units.size(); i++) {
            if (!units.get(i).group.isSelected() && units.get(i).group.getCount() > 0) {
                return false;
            }

            if (units.get(i).children != null) {
                for (int j = 0; j < units.get(i).children.size(); j++) {
                    if (!units.get(i).children.get(j).isSelected() && units.get(i).children.get(j).getCount() > 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sets every group and child, empty ones included. The listener then gets isAllSelected, which
     * for false is still true when every row is empty.
     */
    public void setAllSelected(boolean allSelected) {
        for (int i = 0; i < units.size(); i++) {
            units.get(i).group.setSelected(allSelected);
            for (int j = 0; units.get(i).children != null && j < units.get(i).children.size(); j++) {
                units.get(i).children.get(j).setSelected(allSelected);
            }
        }
        notifyDataSetChanged();
        if (this.checkBoxClickListener != null) {
            this.checkBoxClickListener.onSelectionChanged(isAllSelected());
        }
    }

    /**
     * Updates the matching systemData child without redrawing, so the caller must refresh. Other
     * types are ignored. The systemData unit must have children, which initData guarantees only in
     * backup mode.
     */
    public void updateSysDataItem(String type, int cpType, int count, long size) {
        int unitIndex = findUnitIndex(type);
        Unit<CloudSelectItem, CloudSelectItem> unit = units.get(unitIndex);
        if ("systemData".equals(type)) {
            for (CloudSelectItem item : unit.children) {
                if (item.getSubtitle().equals(String.valueOf(cpType))) {
                    item.setCount(count);
                    item.setSize(size);
                    // While an earlier backup is unfinished in backup mode, the child's selection
                    // is restored from what that backup had selected.
                    if (isBackupMode &&
                            !CloudBackupStatusHelper.getInstance().isLastBackupFinished()) {
                        boolean result = CloudBackupStatusHelper.getInstance().
                                isLastBackupTypesSelected(type, String.valueOf(cpType));
                        item.setSelected(result);
                    }
                }
            }
        }
    }

    public void updateTypeCount(String type, int count, long size) {
        int index = findUnitIndex(type);
        Unit<CloudSelectItem, CloudSelectItem> unit = units.get(index);

        // A zero in either value zeroes both; for example, count 4 with size 0 is stored as 0
        // items and 0 bytes, so the row is drawn disabled.
        if (count == 0 || size == 0) {
            size = 0;
            count = 0;
        }
        unit.group.setCount(count);
        unit.group.setSize(size);

        // As for children, an unfinished earlier backup restores this group's previous selection.
        if (isBackupMode && !CloudBackupStatusHelper.getInstance().isLastBackupFinished()) {
            unit.group.setSelected(
                    CloudBackupStatusHelper.getInstance().isLastBackupTypesSelected(unit.group.getType()));
        }
        // The unit index is used as the adapter position, which matches the group's row while
        // groups come first.
        notifyItemChanged(index);
        ASlog.debugTagged("CloudSelectAdapter", "type:" + type + "--count:" + count);
    }

    @Override
    public void onItemClick(View view, int position) {
        CloudSelectItem item = (CloudSelectItem) getItem(position);

        // Empty rows cannot be selected. The stored flag stays unchanged and the listener is not
        // told.
        if (item.getCount() == 0) {
            // empty type cannot be selected
            return;
        }
        boolean lastState = item.isSelected();
        ASlog.debugTagged("CloudSelectAdapter", "SelectCheckbox  position:" + position + ",before isSelected:" + lastState);
        item.setSelected(!lastState);
        // A systemData group row (empty subtitle) copies its new state to every child, empty
        // children included.
        if ("systemData".equals(item.getType()) && TextUtils.isEmpty(item.getSubtitle())) {
            Unit<CloudSelectItem, CloudSelectItem> unit = units.get(findUnitIndex("systemData"));
            if (unit.children != null) {
                for (CloudSelectItem subItem : unit.children) {
                    subItem.setSelected(item.isSelected());
                }
            }
        } else if ("systemData".equals(item.getType()) &&
                !TextUtils.isEmpty(item.getSubtitle())) { // item child
            // For a child click, the group is selected only if at least one non-empty child is
            // selected; deselecting the last such child also deselects the group.
            Unit<CloudSelectItem, CloudSelectItem> unit = units.get(findUnitIndex("systemData"));
            int i = 0;
            for (CloudSelectItem subItem : unit.children) {
                if (subItem.isSelected() && subItem.getCount() > 0) {
                    i++;
                }
            }

            if (i > 0) {
                unit.group.setSelected(true);
            } else {
                unit.group.setSelected(false);
            }

        } else {
            // Other groups redraw their own row, though the full refresh below redraws everything
            // anyway.
            notifyItemChanged(position);
        }

        notifyDataSetChanged();
        // Every accepted click reports whether all non-empty rows are now selected.
        if (this.checkBoxClickListener != null) {
            this.checkBoxClickListener.onSelectionChanged(isAllSelected());
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Wraps the row's views for one bind and handles arrow clicks to fold or unfold the systemData
     * group.
     */
    public class ItemViewHolder implements View.OnClickListener {

        public boolean expandable = false;
        private boolean expanded = false;
        private BaseFoldableViewHolder holder;
        public ImageView icon;
        public RollTextView primaryText;
        public RollTextView subText;
        public CheckBox checkBox;
        public ImageView expandArrow;

        public ItemViewHolder(BaseFoldableViewHolder holder) {
            icon = (ImageView) holder.findView(R.id.left_icon);
            primaryText = (RollTextView) holder.findView(R.id.tv_primary_text);
            subText = (RollTextView) holder.findView(R.id.tv_sub_text);
            checkBox = (CheckBox) holder.findView(R.id.right_check_box);
            expandArrow = (ImageView) holder.findView(R.id.expand_arrow);
            // The arrow listener is set again on each bind, replacing the one from the previous
            // wrapper for this row.
            this.expandArrow.setOnClickListener(this);
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Arrow clicks on non-expandable rows do nothing.
            if (!expandable) {
                return;
            }
            // Flips the local flag and swaps the arrow drawable. Expanding removes the bottom
            // padding because children now follow, and collapsing restores it. The arrow drawable
            // must be Animatable or the cast below throws ClassCastException.
            expanded = !expanded;
            if (expanded) {
                expandArrow.setImageResource(R.drawable.expandmore_less);
                holder.itemView.setPadding(0, 0, 0, 0);
            } else {
                expandArrow.setImageResource(R.drawable.expandless_more);
                holder.itemView.setPadding(0,
                        0,
                        0,
                        context.getResources().getDimensionPixelOffset(R.dimen.paddingtop_8));
            }
            ((Animatable) expandArrow.getDrawable()).start();
            // The base adapter folds or unfolds the group. The next bind then reads the unit's
            // folded flag again.
            toggleGroup(holder);
        }
    }
}
