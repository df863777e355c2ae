package com.fenveno.farmerinstadp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws the photo being edited, filling the view from its middle and keeping its proportions (as
 * an ImageView's centerCrop). The photo is held in a static field:
 * setBitmap swaps it, and the caller redraws the view (FramesActivity removes and re-adds it).
 */
public class PreviewView extends View {
    /**
     * The field is static, so every PreviewView draws the last bitmap set, including views built
     * earlier.
     */
    private static Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect(), source = new Rect();

    public PreviewView(Context context, Bitmap bitmap) {
        super(context);
        setBitmap(bitmap);
    }

    public static void setBitmap(Bitmap b) {
        bitmap = b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            bounds.set(0, 0, getWidth(), getHeight());
            // Taking the larger scale makes the bitmap cover the whole view, and the overflow is
            // cropped evenly. Example: a 100×50 view over a 400×400 bitmap gives scale 0.25 and a
            // 400×200 source starting at top 100.
            float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            int w = Math.round(getWidth() / scale), h = Math.round(getHeight() / scale);
            int left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
            source.set(left, top, left + w, top + h);
            canvas.drawBitmap(bitmap, source, bounds, paint);
        }
    }
}
