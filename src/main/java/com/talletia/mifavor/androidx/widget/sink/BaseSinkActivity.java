package com.talletia.mifavor.androidx.widget.sink;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.talletia.mifavor.widget.R;

/**
 * Activity with the kit's "sink" title: a tool bar with a large page title under it. Subclasses
 * put their content into {@link #contentHost}, the content host below the app bar. In wide mode (landscape,
 * tablets) the large title is hidden and the tool bar shows the title.
 */
public class BaseSinkActivity extends AppCompatActivity {
    /** Content host below the app bar. */
    protected ViewGroup contentHost;
    private TextView sinkTitle;
    private Toolbar toolbar;
    private boolean wideMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.base_sink_activity);
        contentHost = findViewById(R.id.base_sink_content);
        sinkTitle = findViewById(R.id.base_sink_title);
        toolbar = findViewById(R.id.base_sink_toolbar);
        setActionBar(toolbar);
    }

    /** Sets the page title from a string resource. */
    public void setToolbarTitle(int titleRes) {
        setToolbarTitle(getText(titleRes));
    }

    public void setToolbarTitle(CharSequence title) {
        setTitle(title);
        sinkTitle.setText(title);
        toolbar.setTitle(wideMode ? title : null);
    }

    /** Wide mode: no large title, the tool bar carries the title. */
    public void setWideMode(boolean wide) {
        wideMode = wide;
        sinkTitle.setVisibility(wide ? View.GONE : View.VISIBLE);
        toolbar.setTitle(wide ? sinkTitle.getText() : null);
    }

    /** Shows or hides the app bar (tool bar and large title). */
    public void setTitleBarEnabled(boolean enabled) {
        findViewById(R.id.base_sink_app_bar_layout).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Shows a message over the page, briefly when shortDuration is set. */
    public void showMessage(CharSequence message, View.OnClickListener action, boolean shortDuration, boolean above, boolean cancelable) {
        Toast.makeText(this, message, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
