/*
 * Draws a line under each laid-out line of text, on top of normal TextView drawing, using a paint
 * and an offset fixed at construction.
 */
package cn.dradaria.cloud.finder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnderlineTextView extends TextView {
	private Paint paint;
	private int underlineOffset;


	public UnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initPaint(context);
	}

	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaint(context);
	}

	public UnderlineTextView(Context context) {
		super(context);
		this.initPaint(context);
	}

	/**
	 * The stroke is one twelfth of the text size, so 36px text gives a 3px line. Color and size
	 * are read only once, so later changes to text color or size don't reach the underline.
	 */
	private void initPaint(Context context) {
		this.paint = new Paint();
		paint.setStrokeWidth(getTextSize() / 12);
		paint.setColor(getTextColors().getDefaultColor());
		Paint.FontMetricsInt fontMetrics = getPaint().getFontMetricsInt();
		// Example: ascent -28, descent 8, bottom 10 and line height 38 give |10+28-38| - (10-8) =
		// -2, which moves each underline 2px lower.
		underlineOffset = Math.abs(fontMetrics.bottom - fontMetrics.ascent
				- getLineHeight()) - (fontMetrics.bottom - fontMetrics.descent);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (TextUtils.isEmpty(this.getText()))
			return;
		int lineCount = this.getLineCount();
		Layout layout = this.getLayout();
		int paddingTop = this.getPaddingTop();
		int paddingLeft = this.getPaddingLeft();
		for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
			float xStart = layout.getLineLeft(lineIndex) + paddingLeft;
			float xStop = layout.getLineRight(lineIndex) + paddingLeft;
            int underlineSpace = getResources().getDimensionPixelSize(R.dimen.underline_space);
			// y starts at the line's bottom in view coordinates, shifts by the offset, then moves
			// down by the underline_space dimension.
			float y = layout.getLineBottom(lineIndex) + paddingTop
					- underlineOffset + underlineSpace;
			canvas.drawLine(xStart, y, xStop, y, paint);
		}
	}
}
