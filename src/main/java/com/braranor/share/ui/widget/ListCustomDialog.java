/*
 * Shows an adapter-backed ListView inside a default CustomDialog and can cap its height so only a
 * given number of rows are visible. Rotation events, delivered on the main thread through the
 * subscribed handler, refresh the adapter and switch the cap to 3 rows in landscape or 6 in
 * portrait. After that the dialog is built again through getDialog.
 */
package com.braranor.share.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braranor.base.utils.ASdipPxSwitch;
import com.braranor.share.ui.widget.mfv.EvtRotateScreen;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <li>1. 使用该 dialog 默认认为使用的是 {@link org.greenrobot.eventbus.EventBus} 刷新<br/>
 * 在需要显示使用 dialog 的 {@link android.app.Activity} 或 {@link android.app.Fragment} 里需要
 * {@link org.greenrobot.eventbus.EventBus#register(Object)}, {@link org.greenrobot.eventbus.EventBus#unregister(Object)}, 参照本类下面的 onEvent 方法</li><br/>
 * <li>2. {@link #limitVisibleItems(int)} 最大显示行数, 但需要使用 {@link ViewGroup.LayoutParams#height}
 * 最为动态调整控制 </li>
 */
public class ListCustomDialog {

    /**
     * Last row cap passed to limitVisibleItems; it is stored there but not read again in this
     * class.
     */
    private int visibleCount;
    private CustomDialog dialog;
    private ListView listView;
    private android.widget.ListAdapter adapter;
    private Context context;

    public ListCustomDialog(Context context, ListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        listView = new ListView(context);
        listView.setAdapter(adapter);
        // The list view is put in as the dialog content once, at construction.
        dialog = new CustomDialog().createDefault(context).setContentView(listView);
    }

    /**
     * An undefined orientation counts as landscape, and a null configuration counts as portrait.
     */
    private boolean isLandscape() {
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            return false;
        }
        int ori = configuration.orientation; //获取屏幕方向
        return ori == Configuration.ORIENTATION_UNDEFINED
                || ori == Configuration.ORIENTATION_LANDSCAPE; //未定义, 横屏
    }


    /**
     * Returns null when there is no adapter. Otherwise it sets the list height to the sum of the
     * first min(count, visibleCount) row heights plus the dividers between them.
     */
    public ListCustomDialog limitVisibleItems(int visibleCount) {
        if (adapter == null) {
            return null;
        }
        this.visibleCount = visibleCount;
        final int adapterCount = adapter.getCount();
        int totalHeight = 0;
        // At most visibleCount rows are measured. An adapter with 10 rows and a cap of 3 measures
        // rows 0 to 2.
        int len = adapterCount < visibleCount ? adapterCount : visibleCount;
        for (int i = 0; i < len; i++) {
            View listItem = adapter.getView(i, null, listView);
            int height;
            try {
                listItem.measure(0, 0);
                height = listItem.getMeasuredHeight();
            } catch (Exception e) {
                e.printStackTrace();
                // If a row fails to measure, 52dp is used for that row instead.
                height = ASdipPxSwitch.dip2px(listItem.getContext(), 52);
            }
            totalHeight += height;
        }

        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        int itemSpacing = listView.getDividerHeight();
        // len rows have len - 1 dividers between them. Three rows of 50px with a 2px divider give
        // 150 + 4 = 154px.
        int spaceHeight = itemSpacing * (len - 1);
        params.height = totalHeight + spaceHeight;

        listView.setLayoutParams(params);
        return this;
    }

    public CustomDialog getDialog() {
        dialog.build();
        return dialog;
    }


    /**
     * 设备旋转需要调用的方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtRotateScreen(EvtRotateScreen rotateEvent) {
        // The adapter is refreshed only when it is a BaseAdapter, because only that type offers
        // notifyDataSetChanged.
        if (adapter != null && adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }

        // Rows are re-measured after the refresh, so the new height reflects the updated data.
        if (isLandscape()) { //横屏
            limitVisibleItems(3);
        } else {
            limitVisibleItems(6);
        }
        getDialog();
    }
}
