/*
 * Paints a thin colored strip onto the system navigation bar and puts layout-resource content into
 * a host view. applyNavBarColor stores the color and finds the window's navigation bar background
 * view. Once that view has a size, createNavBarDrawable builds a strip sized for the current
 * display rotation. drawNavBarBackground then flattens the bar's base color and the strip into one
 * bitmap, which becomes the bar's background. The global layout listener reruns this with
 * pendingColor so the strip can be rebuilt after layout changes.
 */
package com.braranor.base;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;

public class FragmentActivityZTE extends BaseSinkActivity {
    private int lastState = 0;
    private LinearLayout.LayoutParams linearLayoutParams = null;
    private FrameLayout.LayoutParams frameLayoutParams = null;

    /**
     * Color of the strip; createNavBarDrawable reads this field, not a parameter.
     */
    private int navBarColor = 0;
    private Drawable navBarDrawable = null;
    private final int gradientRadius = 25;
    private final int sideWidth = 52;
    private final int topHeight = 52;
    private final int bottomHeight = 52;
    private int bottomInset = 0;
    private int rightInset = 0;
    private final int defaultBgColor = 0xffe2e2e2;

    /**
     * Builds a thin line drawable placed along the edge of the navigation bar
     * that matches the current display rotation.
     */
    private Drawable createNavBarDrawable(final View decor) {
        if(decor == null) {
            return null;
        }
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        int orientation = 0;
        // The thickness starts in right, and each rotation case turns it into bounds. At
        // ROTATION_0, a thickness of 2 on a 1080-wide view gives (0, 0, 1080, 2), a top-edge
        // strip. ROTATION_90 gives a left-edge strip, and ROTATION_270 a right-edge strip from
        // width minus thickness to width.
        right = (int)getResources().getDimension(com.braranor.backupcommon.R.dimen.mfvc_line_small_height);
        try {
            // If this throws, orientation stays 0, which equals Surface.ROTATION_0, so the top
            // strip is used.
            orientation = getWindowManager().getDefaultDisplay().getRotation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (orientation) {
            case Surface.ROTATION_90:
                bottom = decor.getHeight();
                break;
            case Surface.ROTATION_270:
                left = decor.getWidth() - right;
                right = decor.getWidth();
                bottom = decor.getHeight();
                break;
            case Surface.ROTATION_0:
            default:
                bottom = right;
                right = decor.getWidth();
                break;
        }

        Drawable bg = new ColorDrawable(navBarColor);
        bg.setBounds(left, top, right, bottom);
        return bg;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyNavBarColor(int color) {
        // Stored first because createNavBarDrawable takes its color from navBarColor.
        navBarColor = color;
        Window window = getWindow();
        View decorView = window.getDecorView();
        View navView = decorView.findViewById(android.R.id.navigationBarBackground);
        // Skipped until the bar is laid out with a nonzero size, because Bitmap.createBitmap
        // throws for a zero width or height.
        if(navView != null && navView.getHeight() > 0 && navView.getWidth() > 0) {
            Drawable navDrawable = createNavBarDrawable(navView);
            navBarDrawable = navDrawable;
            View view = navView;
            Drawable drawable = navDrawable;
            Resources res = getResources();
            drawNavBarBackground(view, drawable, res);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void drawNavBarBackground(View navBar, Drawable overlayDrawable,
            Resources res) {
        if(navBar == null) {
            return;
        }
        int height = navBar.getHeight();
        int width = navBar.getWidth();
        Drawable original = null;
        // For the system bar view, the base layer is rebuilt from the window's navigation bar
        // color. Any other view keeps its current background as the base.
        if(navBar.getId() == android.R.id.navigationBarBackground) {
            original = new ColorDrawable(getWindow().getNavigationBarColor());
            original.setBounds(0, 0, width, height);
        } else {
            original = navBar.getBackground();
        }
        // The base is painted first and the strip second, so the strip sits on top.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        original.draw(canvas);
        overlayDrawable.draw(canvas);
        canvas.save();
        canvas.restore();

        Drawable background = new BitmapDrawable(res, bitmap);
        navBar.setBackground(background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(com.braranor.backupcommon.R.color.mfvc_bg_color);
    }

    int layoutFlags = 0;
    /**
     * While registered on a view tree observer, this reapplies pendingColor on each global layout
     * pass, so the strip follows size and rotation changes.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    applyNavBarColor(pendingColor);
                }
            };

    @Override
    public void setContentView(int layoutResID) {
        // Inflates into contentHost with attachToRoot true, unlike the View overloads below, which
        // go to the superclass.
        getLayoutInflater().inflate(layoutResID, contentHost, true);
    }

    protected void removeGlobalLayoutListener() {
        // Returns early when pendingColor is zero or negative. As an int, any ARGB color with
        // alpha 0x80 or more, such as 0xFF000000, is negative.
        if (pendingColor <= 0) {
            return;
        }
        getWindow().getDecorView().getViewTreeObserver().
                removeOnGlobalLayoutListener(globalLayoutListener);
    }

    private int pendingColor = 0;
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }
}
