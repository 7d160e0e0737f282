/*
 * Inflates a two-slot bottom bar layout into this LinearLayout and exposes each slot's container,
 * icon and label as public fields. bindViews looks up those children and moves the inner bar's
 * background and elevation onto this view. The Context-only constructor binds at once, while the
 * attribute-taking constructors leave binding to onFinishInflate.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talletia.extres.R;

public class BottomBarViewZte extends LinearLayout {
    /**
     * Set by bindViews. These fields stay null until it has run.
     */
    public ViewGroup firstContainer;
    public ImageView firstOperateIcon;
    public TextView firstOperateText;

    public ViewGroup secondContainer;
    public ImageView secondOperateIcon;
    public TextView secondOperateText;

    public BottomBarViewZte(Context context) {
        super(context);
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById in bindViews can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.operations_bottombar2, this, true);
        // Binding here gives views built in code their fields right away.
        bindViews();
    }

    public BottomBarViewZte(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.operations_bottombar2, this, true);
    }

    public BottomBarViewZte(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.operations_bottombar2, this, true);
    }

    private void bindViews() {
        firstContainer = findViewById(R.id.container1);
        firstOperateIcon = findViewById(R.id.operateView1);
        firstOperateText = findViewById(R.id.operateTextView1);

        secondContainer = findViewById(R.id.container2);
        secondOperateIcon = findViewById(R.id.operateView2);
        secondOperateText = findViewById(R.id.operateTextView2);

        // The layout must contain a bottombar view, because it is dereferenced below without a
        // null check.
        LinearLayout bottomBar = findViewById(R.id.bottombar);
        RealtimeEffectView effectView = findViewById(R.id.effectView);
        Drawable background = bottomBar.getBackground();
        float elevation = bottomBar.getElevation();
        // Move the inner bar's background and elevation onto this view.
        setBackground(background);
        setElevation(elevation);
        // Cleared so that the inner bar does not paint the same background a second time over this
        // view.
        bottomBar.setBackground(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When this view is inflated from a layout, the public fields are set here, once
        // onFinishInflate runs.
        bindViews();
    }
}
