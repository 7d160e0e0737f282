/*
 * Shared base for the cloud-space screens: it styles the status and navigation bars, binds an
 * account presenter for the activity's lifetime, and sends the user to the main backup screen when
 * they come back without an account. The screens here inflate their layout through the overridden
 * setContentView, which places it inside contentHost, then call setupToolbar and setBarColors, and
 * supply handleHomeClick for the up button. A separate drawing path paints a thin colored strip
 * over the navigation bar, placed by display rotation, by rendering the bar color and that strip
 * into one bitmap.
 */
package com.talletia.zcloud.space;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.base.Helper;
import com.util.Utils;
import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;
import com.talletia.zcloud.account.AccountPresenter;

public abstract class BaseCloudSpaceActivity extends BaseSinkActivity {
    /**
     * Color of the strip that createNavigationBarDrawable paints; it is replaced on each
     * refreshNavigationBar call.
     */
    private int navigationBarColor = 0;
    private Drawable navigationBarDrawable = null;
    /**
     * Passed to refreshNavigationBar by the layout listener; removeLayoutListener does nothing
     * while this is zero or less.
     */
    private int navigationBarHeight = 0;
    /**
     * Set in onPause and cleared at the end of onResume, so the account check in onResume runs
     * only on return from a pause, not on the first resume after creation.
     */
    private boolean paused = false;
    private AccountPresenter accountPresenter;

    /**
     * Called when the up (home) item is selected; the screens here finish, some after sending a
     * broadcast.
     */
    protected abstract void handleHomeClick();

    /**
     * Returns null for a null view; otherwise a ColorDrawable positioned as a thin strip inside
     * the navigation bar view, its placement chosen by display rotation.
     */
    private Drawable createNavigationBarDrawable(View navigationBarView) {
        if (navigationBarView == null) {
            return null;
        }

        int w = 0;
        int h = 0;
        int left = 0;
        int top = 0;

        // The strip thickness comes from the small-line dimension; in portrait it stays the
        // strip's bottom edge.
        h = (int)getResources().getDimension(R.dimen.mfvc_line_small_height);
        int rotation = 0;
        // If the rotation can't be read it stays 0, and the portrait placement is used.
        try {
            rotation = getWindowManager().getDefaultDisplay().getRotation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (rotation) {
            // Rotated 90 degrees: a vertical strip on the left edge, one line thick and as tall as
            // the bar.
            case Surface.ROTATION_90:
                w = h;
                h = navigationBarView.getHeight();
                left = 0;
                top = 0;
                break;
            case Surface.ROTATION_270:
                // Rotated 270 degrees: the strip hugs the right edge; e.g. a 48-px-wide bar with a
                // 2-px line gives bounds (46, 0, 48, bar height).
                left = navigationBarView.getWidth() - h;
                w = navigationBarView.getWidth();
                h = navigationBarView.getHeight();
                top = 0;
                break;
            case Surface.ROTATION_0:
            default:
                // Portrait and any other rotation: a full-width strip along the top, one line
                // thick.
                w = navigationBarView.getWidth();
                break;
        }

        Drawable drawable = new ColorDrawable(navigationBarColor);
        // setBounds takes left, top, right and bottom, so w and h act here as the right and bottom
        // edges, not as sizes.
        drawable.setBounds(left, top, w, h);

        return drawable;
    }

    /**
     * Set status bar color and navigation bar color.
     */
    private void applySystemBarStyle() {
        Window window = getWindow();
        View decorView = window.getDecorView();

        int systemBarColor = getResources().getColor(R.color.zas_bg_fafafa);
        // True when night mode is off; in that case dark status and navigation bar icons are
        // requested.
        boolean isDarkStatusBarMode = ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                != Configuration.UI_MODE_NIGHT_YES);

        if (isDarkStatusBarMode) {
            // Each flag is ORed into the current flags so flags already set are kept.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | decorView.getSystemUiVisibility());
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | decorView.getSystemUiVisibility());
        }
        window.setStatusBarColor(systemBarColor);
        window.setNavigationBarColor(systemBarColor);
    }

    /**
     * Stores the color, then stops if the navigation bar background view is missing or not yet
     * measured, because a bitmap can't be created with a zero width or height.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void refreshNavigationBar(int navigationBarColor) {
        this.navigationBarColor = navigationBarColor;

        Window window = getWindow();
        View decorView = window.getDecorView();

        View navigationBarView = decorView.findViewById(android.R.id.navigationBarBackground);
        if (navigationBarView == null || navigationBarView.getHeight() <= 0
                || navigationBarView.getWidth() <= 0) {
            return;
        }

        navigationBarDrawable = createNavigationBarDrawable(navigationBarView);
        drawNavigationBarBackground(navigationBarView, navigationBarDrawable, getResources());
    }

    /**
     * Flattens two layers into one bitmap the size of the view: first the window's current
     * navigation bar color (or the view's own background for any other view), then topLayer, and
     * sets that bitmap as the view's background.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void drawNavigationBarBackground(View navigationBarBackgroundView, Drawable topLayer, Resources res) {
        if (navigationBarBackgroundView == null) {
            return;
        }

        Drawable backgroundDrawble = null;
        int w = navigationBarBackgroundView.getWidth();
        int h = navigationBarBackgroundView.getHeight();

        if (navigationBarBackgroundView.getId() == android.R.id.navigationBarBackground) {
            // A new ColorDrawable has empty bounds and would draw nothing on the canvas, which is
            // why the bounds are set right after.
            ColorDrawable cd = new ColorDrawable(getWindow().getNavigationBarColor());
            cd.setBounds(0, 0, w, h);  // This is a must!
            backgroundDrawble = cd;
        } else {
            backgroundDrawble = navigationBarBackgroundView.getBackground();
        }

        Bitmap bmBG = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmBG);

        backgroundDrawble.draw(canvas);
        topLayer.draw(canvas);

        canvas.save();
        canvas.restore();

        Drawable drawable = new BitmapDrawable(res, bmBG);
        navigationBarBackgroundView.setBackground(drawable);
    }

    /**
     * Repaints the navigation bar strip on every global layout pass, so it follows size and
     * rotation changes; removeLayoutListener detaches it.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            refreshNavigationBar(navigationBarHeight);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        // Apply status bar and navigation bar style
        applySystemBarStyle();

        // Created and bound here, used by onResume to look up the account, and unbound and cleared
        // in onDestroy.
        accountPresenter = new AccountPresenter(this, true, 0);
        accountPresenter.bindShareService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeLayoutListener();
        try {
            // An unbind failure is only logged, so teardown goes on and the field is still
            // cleared.
            accountPresenter.unbindShareService();
        } catch (Exception e) {
            LogUtil.e("BaseCloudSpaceActivity", "unBindShareService");
        }
        accountPresenter = null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item goes to the subclass, and every item is still passed to the superclass,
        // whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                handleHomeClick();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after a pause: with no account found, the user is sent to the main backup screen
        // through an implicit action and this screen closes.
        if (paused && accountPresenter.queryAccount() == null) {
            startActivity(new Intent("com.talletia.cloud.backup.MAIN"));
            finish();
        }
        paused = false;
    }

    /**
     * The screens here call this after setContentView, once the toolbar views exist; it turns on
     * the up arrow, switches to wide mode in landscape or on tablets, and forces the toolbar
     * height to the actionbar_height dimension.
     */
    protected void setupToolbar(int titleId) {
        super.setToolbarTitle(titleId);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Utils.isLandscape(this) || Helper.isTablet()) {
            setWideMode(true);
        }

        // adjust toolbar height
        View toolbar = getWindow().getDecorView().findViewById(R.id.base_sink_toolbar);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
        toolbar.setLayoutParams(params);
    }

    /**
     * Gives the status bar, the navigation bar, its divider and the app bar layout one color so
     * the top and bottom chrome match the page.
     */
    public void setBarColors(int barColor) {
        Window window = getWindow();
        //状态栏底色
        window.setStatusBarColor(barColor);
        //导航栏底色
        window.setNavigationBarColor(barColor);
        //导航栏分割线
        window.setNavigationBarDividerColor(barColor);
        View decorView = window.getDecorView();
        decorView.findViewById(R.id.base_sink_app_bar_layout).setBackgroundColor(barColor);
    }


    /**
     * Returns early while navigationBarHeight is zero or less; otherwise detaches layoutListener
     * from the decor view's tree observer.
     */
    protected void removeLayoutListener() {
        if (navigationBarHeight <= 0) {
            return;
        }

        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Subclass calls to super.setContentView resolve to this override, so every screen here lays
     * out inside contentHost and keeps the base_sink toolbar that setupToolbar looks up later.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflates the layout into contentHost and attaches it there, instead of replacing the whole window
        // content.
        getLayoutInflater().inflate(layoutResID, contentHost, true);
    }

}
