// Stand-in for the sticker view library's BitmapStickerIcon: a drawable shown at one corner of
// the selected sticker (gravity 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom) that runs
// its event when touched.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {
    private final Drawable drawable;
    final int gravity;
    StickerIconEvent event;
    float x, y;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }

    /** The icon's centre in view coordinates, as last placed at its sticker's corner. */
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    void draw(Canvas canvas, float radius, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }
}
