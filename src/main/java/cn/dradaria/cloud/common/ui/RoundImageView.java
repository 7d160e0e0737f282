/*
 * Image view that can show a bitmap cropped to a circle. setImageDrawable1 crops the bitmap of a
 * BitmapDrawable through makeCircleBitmap and wraps the result in a new BitmapDrawable built with
 * the stored resources. Any other drawable, and null, is passed to the normal ImageView path
 * unchanged.
 */
package cn.dradaria.cloud.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round Image View
 */
public class RoundImageView extends ImageView {

    /**
     * Captured from the constructor's context and used only to build the rounded BitmapDrawable.
     */
    private final Resources resources;

    public RoundImageView(Context context) {
        super(context);
        resources = context.getResources();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        resources = context.getResources();
    }

    private synchronized Bitmap makeCircleBitmap(final Bitmap sbmp) {
        int width, height;

        width = sbmp.getWidth() / 2;
        height = sbmp.getHeight() / 2;

        // The radius is the smaller half-dimension minus 5, at least 1. For a 100x80 source:
        // halves 50 and 40, radius 35, a 70x70 output, and source rect (15,5)-(85,75). For a 4x4
        // source, 2-5 is negative, so the radius clamps to 1.
        final int templateRadius = Math.max(1, Math.min(width, height) - 5);

        final int width2 = 2 * templateRadius;
        final int height2 = 2 * templateRadius;

        final Bitmap output = Bitmap.createBitmap(width2, height2,
                Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();
        final Canvas canvas = new Canvas(output);

        paint.setAntiAlias(true);
        // Clears the output to fully transparent so pixels outside the circle stay transparent.
        canvas.drawARGB(0x00, 0, 0, 0);

        // Only the opaque alpha of this color matters, because the circle serves as a mask for the
        // next draw.
        paint.setColor(0xFF424242);

        final Rect oval = new Rect(0, 0, width2, height2);
        final Rect rect = new Rect(width - templateRadius, height
                - templateRadius, width + templateRadius, height
                + templateRadius);
        canvas.drawCircle(templateRadius, templateRadius, templateRadius,
                paint);

        // SRC_IN keeps the bitmap's pixels only where the circle was drawn and drops them
        // elsewhere.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The centered square of the source is copied into the equal-sized output, so no scaling
        // takes place.
        canvas.drawBitmap(sbmp, rect, oval, paint);
        // Detaches the output bitmap from the canvas before it is returned.
        canvas.setBitmap(null);

        return output;
    }

    /**
     * This is a separate method, not an override of setImageDrawable, so only callers that use
     * this name get the circular crop. Each call allocates a new bitmap.
     */
    public void setImageDrawable1(Drawable drawable) {
        if (drawable != null) {

            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                if (bitmap != null) {

                    bitmap = makeCircleBitmap(bitmap);
                    drawable = new BitmapDrawable(resources, bitmap);
                }
            }
        }

        super.setImageDrawable(drawable);

    }
}
