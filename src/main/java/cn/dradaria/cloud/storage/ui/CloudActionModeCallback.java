/*
 * Drives a contextual action mode whose bar is a custom view with a back arrow, a select-all icon
 * and a selected-count text. Clicks go to an IActionModeStateListener: back ends the mode, and
 * select-all asks the listener to toggle selection. When the mode ends, the listener is told and
 * paging in TransferListActivity is turned back on.
 */
package cn.dradaria.cloud.storage.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import cn.dradaria.cloud.storage.R;
import cn.dradaria.cloud.storage.ui.interf.IActionModeStateListener;

public class CloudActionModeCallback implements ActionMode.Callback {

    private Context context;
    private TextView selectedNumText;
    private ImageView backArrowView;
    private ImageView selectAllView;

    private IActionModeStateListener stateListener;

    public CloudActionModeCallback(Context context, IActionModeStateListener stateListener) {
        this.context = context;
        this.stateListener = stateListener;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
        initCustomView(mode);

        // Returning true lets the action mode start with the custom view installed.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework that nothing in the mode was changed.
        return false;
    }


    private void initCustomView(final ActionMode mode) {
        View customActionModeView = View.inflate(context, R.layout.storage_custom_action_mode, null);

        backArrowView = (ImageView) customActionModeView.findViewById(R.id.back_arrow);
        backArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the mode leads the framework to call onDestroyActionMode below.
                mode.finish();
            }
        });
        selectAllView = (ImageView) customActionModeView.findViewById(R.id.img_select_all);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });

        selectedNumText = (TextView) customActionModeView.findViewById(R.id.tv_selected_num);

        //将创建的视图也设置进去
        mode.setCustomView(customActionModeView);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // No menu items are handled; the mode relies only on its custom view.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        stateListener.onDestroyActionMode();
        // The context given to the constructor must be a TransferListActivity here, or this cast
        // throws.
        TransferListActivity activity = (TransferListActivity) context;
        activity.setScrollEnabled(true);
    }


    private void selectAll() {
        stateListener.selectAllOrNone();
    }
}
