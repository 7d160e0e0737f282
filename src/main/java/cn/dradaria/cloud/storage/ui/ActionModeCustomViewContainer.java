/*
 * Lays out its children as a RelativeLayout whose width is forced to the device display width,
 * whatever width its parent offers. Each constructor fetches the WindowManager first, so the
 * display is known before any measure pass.
 */
package cn.dradaria.cloud.storage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ActionModeCustomViewContainer extends RelativeLayout {

    WindowManager windowManager;


    public ActionModeCustomViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWindowManager(context);
    }

    public ActionModeCustomViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindowManager(context);
    }

    public ActionModeCustomViewContainer(Context context) {
        super(context);
        initWindowManager(context);
    }

    /**
     * Always measures with the full display width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes from the specs are recorded first, but the super call below measures again and
        // sets the final size.
        final int widthSize = getDefaultSize(0, widthMeasureSpec);
        final int heightSize = getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);

        // Example: a 1080-pixel display under a parent offering AT_MOST 900 measures children with
        // EXACTLY 1080, while the height keeps its original spec.
        final int width = windowManager.getDefaultDisplay().getWidth();
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void initWindowManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

}
