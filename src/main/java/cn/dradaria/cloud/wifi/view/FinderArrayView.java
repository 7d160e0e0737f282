/*
 * Draws two antialiased, 3-pixel, translucent black lines. Both start at the middle of the left
 * edge and end at the top-right and bottom-right corners. The paint is built once in the
 * constructor and reused on every draw.
 */
package cn.dradaria.cloud.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FinderArrayView extends View {

    private Paint mPaint;
    private int mPaintColor = 0xAD000000;

    public FinderArrayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(mPaintColor);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(3f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // height / 2 is integer division done before widening to float, so an odd height such as
        // 25 gives 12.0 rather than 12.5.
        float mid = height / 2;

        // Two lines from the left middle to the right corners form an arrow shape.
        canvas.drawLine(0, mid, width, 0, mPaint);
        canvas.drawLine(0, mid, width, height, mPaint);
    }
}
