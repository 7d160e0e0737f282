/*
 * Draws a storage gauge as a ring: a grey full disk, an orange sector for the remaining fraction
 * measured from the top, a white inner disk cut out of the centre, and two centred text lines
 * (label and percentage). `setPercentage` takes the used fraction, recomputes the sector end angle
 * and text, and calls `postInvalidate`, so it may be called from any thread.
 */
package cn.dradaria.cloud.usercenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CloudSpaceCirualView extends View {
	private int backgroundColor = Color.parseColor("#D8D8D8");
	private int arcColor = Color.parseColor("#FFA91E");
	private Paint arcPaint;
	private float centerX;
	private float centerY;
	private float radius;
	private float innerRadius;

	private Path path;
	/**
	 * End of the orange sector in canvas degrees, where -90 is the top and angles grow clockwise.
	 */
	private float startAngle = -90f;
	private float sweepAngle = 0f;
	/**
	 * Ring thickness in raw pixels; unlike the text size, it is not converted from dp.
	 */
	private float strokeWidth = 22.5f;

	private Paint textPaint;
	private float textSize = 12f;
	private String percentText = "0";
	/**
	 * Fallback label kept if the string resource cannot be loaded.
	 */
	private String label = "Left";

	public CloudSpaceCirualView(Context context) {
		super(context);
		init(context);
	}

	public CloudSpaceCirualView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void init(Context context) {
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint();
		textPaint.setStrokeWidth(2);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(dpToPx(getContext(), textSize));

		path = new Path();
		try{
			label = context.getResources().getString(R.string.str_space_cirual_left);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills a triangle from the centre to the two sector edges, plus the arc from `angle` sweeping
	 * `startAngle - angle` degrees. For example, with 25% remaining (`startAngle` 0), the fill
	 * runs clockwise from the top to the 3 o'clock position.
	 */
	private void drawArc(Canvas canvas, float angle) {
		arcPaint.setColor(arcColor);
		Path sectorPath = new Path();
		sectorPath.moveTo(centerX, centerY);
		sectorPath.lineTo((float) (centerX + radius * Math.cos(angle * Math.PI / 180)), (float) (centerY + radius * Math.sin(angle * Math.PI / 180)));
		sectorPath.lineTo((float) (centerX + radius * Math.cos(startAngle * Math.PI / 180)), (float) (centerY + radius * Math.sin(startAngle * Math.PI / 180)));
		sectorPath.close();
		sectorPath.addArc(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), angle, startAngle - angle);
		canvas.drawPath(sectorPath, arcPaint);
	}

	/**
	 * Sets the used fraction; the arc and the percentage show the remaining part.
	 *
	 * @param range used fraction
	 */
	public void updateProgress(float range) {
		// For example, `range` 0.251 gives sweep 269.64 degrees, `startAngle` 179.64 and text
		// `Math.round(74.9 - 0.5)`, which is "74". Subtracting 0.5 before rounding truncates
		// rather than rounding up.
		sweepAngle = 1-range;
		sweepAngle = sweepAngle * 360;
		// A tiny non-zero remainder is widened to 1 degree so it stays visible.
		if (sweepAngle < 1 && sweepAngle != 0) {
			sweepAngle = 1;
		}
		startAngle = -90 + sweepAngle;
		if(1-range == 0){
			percentText = String.valueOf(Math.round((1-range)*100));
		}else {
			percentText = String.valueOf(Math.round((1-range)*100-0.5));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Geometry is recomputed on every draw from the current size; the radius is half the
		// smaller dimension.
		centerX = getWidth() / 2f;
		centerY = getHeight() / 2f;
		if (centerX < centerY) {
			radius = centerX;
		} else {
			radius = centerY;
		}
		// A non-positive stroke, or one larger than the radius, falls back to a ring half the
		// radius thick.
		if (strokeWidth <= 0 || strokeWidth > radius) {
			innerRadius = radius / 2f;
		} else {
			innerRadius = radius - strokeWidth;
		}
		arcPaint.setColor(backgroundColor);
		path.addCircle(centerX, centerY, radius, Path.Direction.CW);
		path.close();
		canvas.drawPath(path, arcPaint);
		// `path` is reused, so it is reset after each shape to stop circles piling up.
		path.reset();
		float innerStartAngle = -90f;
		drawArc(canvas, innerStartAngle);
		arcPaint.setColor(Color.WHITE);
		path.addCircle(centerX, centerY, innerRadius, Path.Direction.CW);
		path.close();
		canvas.drawPath(path, arcPaint);
		path.reset();

		textPaint.setColor(Color.parseColor("#000000"));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAlpha(0x7e);
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		// Baseline that centres a single text line vertically. The label is drawn half a text
		// height plus 5 px above it, the percentage the same distance below.
		float baseline = (centerY * 2 - fontMetrics.bottom - fontMetrics.top) / 2;
		canvas.drawText(label, centerX, baseline - dpToPx(getContext(), textSize) / 2 - 5, textPaint);
		canvas.drawText(percentText + "%", centerX, baseline + dpToPx(getContext(), textSize) / 2 + 5, textPaint);
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setPercentage(float percentage) {
		updateProgress(percentage);
		postInvalidate();
	}
}
