/*
 * Lets a dialog title that would be cut off wrap onto two lines at the primary font size. After
 * each measure it checks whether the last line is ellipsized. If so, it allows up to two lines,
 * applies the dimension and measures again. Nothing here switches the title back to a single line
 * afterwards.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.talletia.extres.R;

public class DialogTitle extends TextViewZTE {
    public DialogTitle(Context context) {
        super(context);
    }

    public DialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            if (lineCount > 0) {
                // an ellipsized title gets two lines at a smaller size
                if (layout.getEllipsisCount(lineCount - 1) > 0) {
                    setSingleLine(false);
                    setMaxLines(2);

                    // getDimension returns pixels, hence COMPLEX_UNIT_PX below. A zero value keeps
                    // the current text size.
                    float newSize = getResources().getDimension(R.dimen.mfvc_primary_font_size);
                    if (newSize != 0) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                    }
                    // Re-measures so the returned size uses the new line limit and text size.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    public void setDialogTitleColor(int color) {
        setTextColor(color);
    }

}
