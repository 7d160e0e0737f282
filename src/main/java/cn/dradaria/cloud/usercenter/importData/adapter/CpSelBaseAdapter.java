/*
 * Provides the shared base for list adapters that browse files for selection. The constructor
 * captures the application context, a selection controller, the primary external-storage path and
 * a layout inflater. Subclasses must fill items before the list asks for counts, and they supply
 * the lifecycle hooks and real row views.
 */
package cn.dradaria.cloud.usercenter.importData.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.dradaria.cloud.usercenter.importData.SelController;

import com.braranor.base.widget.MultiStateView;
import com.braranor.weshare.activity.select.CPFileItem;

import java.util.List;

public abstract class CpSelBaseAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    protected Context context;
    protected String rootPath;
    protected List<CPFileItem> items;
    protected int filterType;
    protected SelController controller;
    protected LayoutInflater inflater;
    protected boolean showFolders;
    protected MultiStateView stateView;

    protected CpSelBaseAdapter(Context context, SelController controller) {
        // Only the application context is kept, so the adapter does not hold a reference to the
        // Activity passed in.
        this.context = context.getApplicationContext();
        this.controller = controller;
        this.rootPath = Environment.getExternalStorageDirectory().getPath();
        // The inflater comes from the context passed in, not from the stored application context.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void onConfigurationChanged(Configuration newConfig);

    public void setStateView(MultiStateView stateView) {
        this.stateView = stateView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public int getCount() {
        // items must already be assigned by the subclass; a null list makes this throw.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base produces no view; the folder subclass overrides this.
        return null;
    }
}
