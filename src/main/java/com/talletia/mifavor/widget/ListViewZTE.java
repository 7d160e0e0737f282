/*
 * A ListView whose width is the widest item plus horizontal padding, clamped between a minimum and
 * a maximum. The bounds default to 112dp and 320dp and can be overridden by the mfvMinWidth and
 * mfvMaxWidth style attributes. onMeasure measures every adapter item each time and forces the
 * result as an exact width; the height spec passes through unchanged.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.extres.R;

public class ListViewZTE extends android.widget.ListView {

    /**
     * Field initializers run after the super constructor, so getContext already works; the
     * constructor then overrides these values from attributes.
     */
    private int minWidth = Utils.dip2px(getContext(), 112);
    private int maxWidth = Utils.dip2px(getContext(), 320);

    public ListViewZTE(Context context) {
        this(context, null);
    }

    public ListViewZTE(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ListViewZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ListViewZTE(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                new int[] {
                        R.attr.mfvMinWidth, R.attr.mfvMaxWidth
                }, defStyleAttr, defStyleRes);
        // The indices follow the order of the attribute array above, and the current defaults are
        // the fallback when an attribute is unset.
        minWidth = attributes.getDimensionPixelSize(0, minWidth);
        maxWidth = attributes.getDimensionPixelSize(1, maxWidth);
        attributes.recycle();
    }

    /**
     * With no adapter set, gives 0. Each item is fetched and bound on every measure, so the cost
     * grows with the item count. An empty adapter gives 0.
     */
    private int measureContentWidth() {
        View tmpView = null;
        int measureWidth = 0;
        if (getAdapter() == null) {
            return measureWidth;
        }
        for (int i = 0; i < getAdapter().getCount(); i++) {
            // The previous item's view is passed back as the convertView, so an adapter that
            // recycles can reuse one view for the whole scan.
            tmpView = getAdapter().getView(i, tmpView, this);
            // A spec of 0 is UNSPECIFIED, letting each item report its natural width.
            tmpView.measure(0, 0);
            if(tmpView.getMeasuredWidth() > measureWidth) {
                measureWidth = tmpView.getMeasuredWidth();
            }
        }

        return measureWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureContentWidth() + getPaddingLeft() + getPaddingRight();

        // With bounds 168 and 480 px, content 80 plus padding 16 gives 96, raised to 168; 400
        // stays 400; 600 is cut to 480.
        if (width <= maxWidth) {
            if (width < minWidth) {
                width = minWidth;
            }
        } else {
            width = maxWidth;
        }

        // EXACTLY makes the clamped width final, whatever the parent's width spec asked for.
        super.onMeasure(MeasureSpec
                .makeMeasureSpec(width,
                        MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
