/*
 * Horizontal scrolling breadcrumb bar. setPath splits a slash-separated path into segments.
 * refreshCrumbs then keeps the inflated crumb views in step with them: it reuses matching leading
 * views, inflates new ones, trims extras and scrolls to the right end. Tapping a crumb rebuilds
 * the path up to it and reports it, with its level, to the OnSubViewClick listener.
 */
package cn.dradaria.cloud.usercenter.importData.activity;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.cloud.usercenter.R;

import java.util.ArrayList;
import java.util.List;

public class CrumbView extends HorizontalScrollView {
    // 自定义的装饰颜色，你可以根据实际颜色资源修改
    private int lightColor;
    private int darkColor;
    private Resources resources;
    private LinearLayout container;
    private List<String> pathSegments = new ArrayList<>();
    private OnSubViewClick clickListener;

    public CrumbView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();

        // The TypedArray is recycled in finally, so it is returned even if a read throws; unset
        // attributes fall back to the given ARGB defaults.
        final TypedArray ta = resources.obtainAttributes(attrs, R.styleable.CrumbViewAttrs);
        try {
            lightColor = ta.getColor(R.styleable.CrumbViewAttrs_light_color, 0xFF222222);
            darkColor = ta.getColor(R.styleable.CrumbViewAttrs_dark_color, 0xFF4A90E2);
        } finally {
            ta.recycle();
        }
        // 初始化外层容器
        initLayout(context);
    }

    /**
     * Joins segments 0..index with "/" and reports level index+1. Example: segments ["", "sdcard",
     * "DCIM"] with index 2 give "/sdcard/DCIM" at level 3; an out-of-range index reports nothing.
     */
    private void notifySubViewClick(int index) {
        if (index < 0) return;
        if (index >= pathSegments.size()) return;

        StringBuffer pathBuilder = new StringBuffer();
        for (int i = 0; i <= index; i++) {
            pathBuilder.append(pathSegments.get(i));
            pathBuilder.append("/");
        }

        // drop the trailing "/"
        if (clickListener != null)
            clickListener.onCrumbClick(index + 1, pathBuilder.substring(0, pathBuilder.length() - 1));
    }

    // 初始化布局
    private void initLayout(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        final int padding = resources.getDimensionPixelOffset(R.dimen.crumb_view_padding);
        container.setPadding(0, 0, padding, 0);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container);
    }

    // 更新面包屑的显示
    private void refreshCrumbs() {
        final int countMin = pathSegments.size();
        int countMax = container.getChildCount();

        // A child is kept only when its tag is the same String object as the segment. At the first
        // mismatch, that child and all after it are removed and countMax becomes i, so this and
        // every later segment are inflated fresh.
        for (int i = 0; i < countMin; i++) {
            String segment = pathSegments.get(i);
            if (i < countMax) {
                View oldView = container.getChildAt(i);
                if (oldView.getTag() != segment) {
                    for (int nextI = i; nextI < countMax; nextI++) {
                        // Removing at i each time works because every removal shifts the next
                        // child down into slot i.
                        container.removeViewAt(i);
                    }
                    countMax = i;
                }
            }
            if (i >= countMax) {
                final View item = LayoutInflater.from(getContext()).inflate(R.layout.crumb_item_layout, null);
                int index = R.id.crumb_name;
                ((TextView) item.findViewById(index)).setText(segment);
                // The plain tag holds the segment for the reuse check; the tag keyed by
                // R.id.crumb_name holds the crumb's position for the click handler.
                item.setTag(segment);
                item.setTag(index, i);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        final Object strIndex = view.getTag(R.id.crumb_name);
                        if (strIndex instanceof Integer) {
                            final int pos = (Integer) strIndex;
                            notifySubViewClick(pos);
                        } else if (pathSegments.size() > 0) {
                            notifySubViewClick(0);
                        }
                    }
                });
                container.addView(item);
            }
        }

        // Drops children left over when the new path has fewer segments than the old one.
        countMax = container.getChildCount();
        while (countMax > countMin) {
            container.removeViewAt(countMax - 1);
            countMax--;
        }

        for (int i = 0; i < countMax; i++) {
            final View view = container.getChildAt(i);
            // True only for the final crumb.
            styleItem(view, i >= countMax - 1);
        }

        // Posted so the scroll runs after the new children are laid out and the content width is
        // known.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * A leading "/" yields an empty first segment, while a trailing one adds no empty last
     * segment. Example: "/sdcard/DCIM" gives ["", "sdcard", "DCIM"], and "a//b" gives ["a", "",
     * "b"].
     */
    public void setPath(String path) {
        pathSegments.clear();
        while (true) {
            int index = path.indexOf("/");
            if (index < 0) break;

            String segment = path.substring(0, index);
            pathSegments.add(segment);
            index += 1;
            path = path.substring(index);
        }
        if (path.length() > 0) {
            pathSegments.add(path);
        }
        refreshCrumbs();
    }


    // Styling hook for a crumb item; islast marks the current folder.
    public void styleItem(View item, boolean islast) {
    }

    public void setOnSubViewClick(OnSubViewClick clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnSubViewClick {
        void onCrumbClick(int level, String path);
    }
}
