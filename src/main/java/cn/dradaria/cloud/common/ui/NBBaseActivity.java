/*
 * Base activity built on BaseSinkActivity: on creation it paints the window background, status bar
 * and navigation bar with one theme color, and asks for dark bar icons when the device is not in
 * night mode. setContentView inflates layouts into the inherited contentHost instead of replacing
 * the window content, so the base toolbar and app bar stay in place. Subclasses call
 * configureToolbar and setSystemBarColor after their layout exists, and the toolbar's home button
 * routes to goBack.
 */
package cn.dradaria.cloud.common.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import cn.dradaria.cloud.common.R;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.base.Helper;
import com.util.Utils;
import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;

public class NBBaseActivity extends BaseSinkActivity {

    private void setupSystemBars() {
        Window window = getWindow();
        View decorView = window.getDecorView();

        int barColor = getResources().getColor(R.color.mfv_bg_color);

        // Masking uiMode keeps only the night bits. For example, when the night flag is set,
        // isNightMode is true and the light-bar flags are skipped, so the icons stay light on a
        // dark bar.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isNightMode = currentNightMode == Configuration.UI_MODE_NIGHT_YES;

        if (!isNightMode) {
            // Flags are only ORed in and never cleared here, so any flags already on the decor
            // view are kept.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        window.setStatusBarColor(barColor);
        window.setNavigationBarColor(barColor);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtil.d(getClass().getSimpleName(), "onCreate");
        super.onCreate(savedInstanceState);

        // The background is set after super.onCreate so it is applied to the window the base class
        // has just set up.
        getWindow().setBackgroundDrawableResource(R.color.mfv_bg_color);

        setupSystemBars();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The event still falls through to super, so the returned value comes from
            // BaseSinkActivity even when home was handled here.
            goBack();
        }

        return super.onOptionsItemSelected(item);
    }

    public void configureToolbar(int title) {
        super.setToolbarTitle(title);
        // An action bar must already exist, since the result of getSupportActionBar is used
        // without a null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Wide mode is only ever turned on here, never back off.
        if (Utils.isLandscape(this) || Helper.isTablet()) {
            setWideMode(true);
        }
        View toolbar = getWindow().getDecorView().findViewById(R.id.base_sink_toolbar);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // Overrides the base toolbar height with the actionbar_height dimension, converted to
        // whole pixels.
        params.height = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
        toolbar.setLayoutParams(params);
    }

    public void setSystemBarColor(int color) {
        Window w = getWindow();
        w.setStatusBarColor(color);
        w.setNavigationBarColor(color);
        w.setNavigationBarDividerColor(color);
        // The app bar layout gets the same color so it blends with the status bar above it.
        w.getDecorView().findViewById(R.id.base_sink_app_bar_layout).setBackgroundColor(color);
    }

    /**
     * Checks if activity currently in landscape screen orientation mode.
     *
     * @return true if current configuration is landscape or undefined, otherwise false.
     */
    protected boolean isLandscape() {
        final Configuration configuration = getResources().getConfiguration();
        // When the configuration is null the result is false, although the doc comment counts an
        // undefined orientation as landscape.
        if (configuration == null) return false;

        final int screenOrientation = configuration.orientation;
        return screenOrientation == Configuration.ORIENTATION_UNDEFINED
                || screenOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // super is not called and attachToRoot is true, so the layout is added as a child of
        // contentHost and the base layout around it survives.
        getLayoutInflater().inflate(layoutResID, contentHost, true);
    }


    public void goBack() {
        finish();
    }

    public void showMessage(String message) {
        showMessage(message, null, true, true, true);
    }


}
