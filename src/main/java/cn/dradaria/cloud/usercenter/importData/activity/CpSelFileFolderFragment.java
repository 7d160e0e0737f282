/*
 * Shows a folder list for picking files, backed by a CpSelFolderAdapter, with a CrumbView trail of
 * the current path and a row that jumps to the storage root. Scroll position is remembered per
 * path. The scroll listener records the first visible item and its offset when scrolling stops,
 * and opening an item or going up files those values under the path being left. The adapter's
 * path-change callback then updates the crumbs and restores any stored position. The activity
 * routes back presses to handleBack, which moves up one folder or lets the activity finish.
 */
package cn.dradaria.cloud.usercenter.importData.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.usercenter.importData.SelController;
import cn.dradaria.cloud.usercenter.importData.adapter.CpSelAdaperManager;
import cn.dradaria.cloud.usercenter.importData.adapter.CpSelFolderAdapter;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.base.widget.MultiStateView;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class CpSelFileFolderFragment
        extends BaseFragment {

    /**
     * Both maps are written together in saveScrollForPath, so a path present in one is present in
     * the other.
     */
    private HashMap<String, Integer> savedScrollTops = new HashMap<>();
    private HashMap<String, Integer> savedFirstPositions = new HashMap<>();
    private LinearLayout parentPathLayout;
    private CrumbView crumbView;
    private ListView listView;
    /**
     * Live list position, set when scrolling goes idle and reset to zero each time it is filed
     * under a path.
     */
    private int scrollTop;
    private int firstVisiblePosition;

    public CpSelFileFolderFragment() {
        super();
    }

    /**
     * The position is filed under the current path before goUp changes it; reversing the order
     * would store it under the parent.
     */
    private void saveScrollState(final CpSelFolderAdapter adapter) {
        saveScrollForPath(adapter.getCurrentPath()); // 先保存当前页面状态
        adapter.goUp(); // 再切换路径/加载目录
    }

    /**
     * Only paths visited before have an entry. Example: leaving a folder at item 12 with offset
     * -30 stores those values, and returning to it calls setSelectionFromTop(12, -30).
     */
    private void restoreScrollState(final CpSelFolderAdapter adapter) {
        String path = adapter.getCurrentPath();
        Integer savedTop = savedScrollTops.get(path);

        if (savedTop != null) {
            scrollTop = savedTop;
            firstVisiblePosition = savedFirstPositions.get(path);
            listView.setSelectionFromTop(firstVisiblePosition, scrollTop);
        }
    }

    /**
     * Zeroing afterwards means an unscrolled folder is stored as item 0, offset 0, instead of
     * inheriting the previous folder's values.
     */
    private void saveScrollForPath(String path) {
        savedScrollTops.put(path, scrollTop);
        savedFirstPositions.put(path, firstVisiblePosition);
        scrollTop = 0;
        firstVisiblePosition = 0;
    }

    /**
     * Returns true when back was consumed by moving up a folder; false tells the activity to
     * finish. A GUI back at the root, or a non-GUI back such as the toolbar home, only refreshes
     * the adapter and returns false.
     */
    @Override
    public boolean handleBack(boolean fromGui) {
        final CpSelFolderAdapter adapter = (CpSelFolderAdapter) this.adapter;
        if (adapter == null) {
            LogUtil.e("CpSelFileFolderFragment", "CpSelFolderAdapter is null");
            return false;
        }

        if (fromGui) {
            if (adapter.isRootPath()) {
                adapter.refresh();
                // 不返回上一路径，退出activity
                return false;
            } else {
                saveScrollState(adapter);
                return true; // 在子目录底下
            }
        } else {
            adapter.refresh();
            return false;   // 不返回上一路径
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        // Without arguments the adapter starts at root storage; with arguments, a missing "phone"
        // key reads as false.
        boolean isRootStorage = true;
        Bundle arguments = getArguments();

        if (arguments != null) {
            isRootStorage = arguments.getBoolean("phone");
        }

        final View rootView = inflater.inflate(R.layout.activity_sel_file_list, container,
                false);
        listView = (ListView) rootView.findViewById(R.id.sel_list);

        CpSelFolderAdapter currentAdapter;
        rootView.findViewById(R.id.back_to_parent).setVisibility(View.VISIBLE);

        // With a controller the shared adapter from CpSelAdaperManager is reused; otherwise a
        // standalone adapter is built.
        if (controller != null) {
            currentAdapter = CpSelAdaperManager.getInstance(getActivity(),
                    controller).getFolderAdapter();
            adapter = currentAdapter;

        } else {
            currentAdapter = new CpSelFolderAdapter(getActivity(), controller);
            adapter = currentAdapter;
        }

        currentAdapter.setActivity(getActivity());
        adapter.setStateView(
                (MultiStateView) rootView.findViewById(R.id.multiStateView));
        currentAdapter.setRootStorage(isRootStorage);
        currentAdapter.reload();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int pos,
                                    final long l) {
                final CpSelFolderAdapter adapter = (CpSelFolderAdapter) CpSelFileFolderFragment.this
                        .adapter;
                // Filed before openItem so the position belongs to the folder being left.
                saveScrollForPath(adapter.getCurrentPath());
                adapter.openItem(pos);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                // Only the idle state is recorded, so the values reflect where a drag or fling
                // came to rest. The top of child 0 is the first visible item's pixel offset, and
                // it is 0 when the list is empty.
                if (scrollState == SCROLL_STATE_IDLE) {
                    firstVisiblePosition = listView
                            .getFirstVisiblePosition(); // 滚动完成后的第一个可见项位置
                    View view = listView.getChildAt(0);
                    scrollTop = (view == null) ? 0 : view.getTop(); // 滚动完成后的偏移像素
                }
            }

            @Override
            public void onScroll(final AbsListView absListView, final int i, final int i2,
                                 final int i3) {

            }
        });

        adapter.onPause();
        currentAdapter.setOnPathChangedListener(new CpSelFolderAdapter.OnPathChangedListener() {
            @Override
            public void onPathChanged(String current) {
                crumbView.setPath(current);
                restoreScrollState(currentAdapter);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        crumbView = (CrumbView) view.findViewById(R.id.crumb_view);
        crumbView.setOnSubViewClick(new CrumbView.OnSubViewClick() {
            @Override
            public void onCrumbClick(int pos, String path) {
                final CpSelFolderAdapter adapter = (CpSelFolderAdapter) CpSelFileFolderFragment.this
                        .adapter;
                // CrumbView passes the crumb's index plus one as the level, along with the path
                // joined up to that crumb.
                adapter.navigateTo(pos, path);
            }
        });

        parentPathLayout = (LinearLayout) view.findViewById(R.id.parent_path_layout);
        TextView name = (TextView) parentPathLayout.findViewById(R.id.crumb_name);
        name.setText(R.string.zas_root_storage);
        parentPathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final CpSelFolderAdapter adapter = (CpSelFolderAdapter) CpSelFileFolderFragment.this
                        .adapter;
                // Level 0 with this fixed path string targets the storage root.
                adapter.navigateTo(0, "ROOT_STO_PATH");
            }
        });
    }

    public CpSelFileFolderFragment(SelController controller) {
        super(controller);
    }

}
