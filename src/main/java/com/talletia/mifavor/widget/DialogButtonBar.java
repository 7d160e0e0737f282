/*
 * Keeps the two dividers of a three-button dialog bar in step with which buttons are visible. Each
 * measure pass looks up and caches the button and divider children, counts the visible buttons,
 * and shows or hides the dividers before the LinearLayout measures, so hidden dividers take no
 * space.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.talletia.extres.R;

public class DialogButtonBar extends LinearLayout {
    /**
     * Slot order matters, because the divider logic treats index 1 as the middle button.
     */
    private View[] buttons = new View[3];
    private View[] dividers = new View[2];

    public DialogButtonBar(Context context) {
        super(context);
    }

    public DialogButtonBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogButtonBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are looked up on first use rather than in a constructor, because they exist only
     * after inflation. buttons[0] acts as the cached flag, so if button2 is not found, the lookup
     * runs again on every call.
     */
    private void initViews(){
        if (null != buttons[0]) {
            return;
        }
        buttons[0] = findViewById(android.R.id.button2);
        buttons[1] = findViewById(android.R.id.button3);
        buttons[2] = findViewById(android.R.id.button1);

        dividers[0] = findViewById(R.id.divider1);
        dividers[1] = findViewById(R.id.divider2);
    }

    private void updateDividerVisibility() {
        initViews();
        int buttonCount = 0;
        View mVisibleBtn = null;
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].getVisibility() == View.VISIBLE) {
                buttonCount++;
                mVisibleBtn = buttons[i];
            }
        }
        // With no button visible, no branch runs and both dividers keep their previous visibility.
        if (buttonCount == 3) {
            dividers[0].setVisibility(View.VISIBLE);
            dividers[1].setVisibility(View.VISIBLE);
        } else if (buttonCount == 1) {
            dividers[0].setVisibility(View.GONE);
            dividers[1].setVisibility(View.GONE);
        } else if (buttonCount == 2) {
            // mVisibleBtn is the last visible button in slot order. If it is buttons[1], then
            // slots 0 and 1 are shown and slot 2 is hidden. Any other pair includes slot 2.
            if (mVisibleBtn == buttons[1]) {
                dividers[0].setVisibility(View.VISIBLE);
                dividers[1].setVisibility(View.GONE);
            } else {
                dividers[0].setVisibility(View.GONE);
                dividers[1].setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This runs before super.onMeasure so the measured size already reflects any dividers set
        // to GONE.
        updateDividerVisibility();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
