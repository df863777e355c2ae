// Stand-in for the sticker view library's StickerView: a FrameLayout that draws stickers over its
// children. Touch selects the topmost sticker under the finger and drags it; the corner icons of
// the selected sticker run their events. addSticker adds, replace replaces the selected sticker,
// setLocked hides the selection frame and icons, setConstrained keeps stickers' centres inside the
// view.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final float iconRadius;
    private Sticker current;
    private BitmapStickerIcon currentIcon;
    private boolean hideControls, constrained;
    private float downX, downY, midX, midY, downDistance, downAngle;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        iconRadius = 15 * density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAlpha(160);
        borderPaint.setStrokeWidth(density);
        iconPaint.setColor(Color.argb(128, 0, 0, 0));
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public List<BitmapStickerIcon> getIcons() {
        return icons;
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /** Adds the sticker, centred at half the view's size, and selects it. */
    public void addSticker(Sticker sticker) {
        int w = sticker.getWidth(), h = sticker.getHeight();
        sticker.matrix.reset();
        if (getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min((float) getWidth() / w, (float) getHeight() / h) / 2;
            sticker.matrix.postScale(scale, scale);
            sticker.matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        }
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    /** Puts the sticker in the selected sticker's place, with the same matrix, and selects it. */
    public void replace(Sticker sticker) {
        if (current == null) return;
        if (sticker != current) {
            // Only the matrix is carried over, so the new sticker loses the old one's flip,
            // whereas the library's replace also copies the flip state.
            sticker.matrix.set(current.matrix);
            stickers.set(stickers.indexOf(current), sticker);
            current = sticker;
        }
        invalidate();
    }

    /** Hides (true) or shows (false) the selection frame and icons. */
    public void setLocked(boolean hide) {
        // Locking here only hides the frame and icons, so stickers can still be touched, selected
        // and dragged, whereas the library ignores sticker touches while locked.
        hideControls = hide;
        invalidate();
    }

    /** Keeps (true) the centres of dragged stickers inside the view. */
    public void setConstrained(boolean constrain) {
        constrained = constrain;
    }

    void removeCurrentSticker() {
        stickers.remove(current);
        current = null;
        invalidate();
    }

    void flipCurrentSticker() {
        if (current == null) return;
        current.setFlipped(!current.isFlipped());
        invalidate();
    }

    /** Scales and rotates the selected sticker about its centre as the finger moves from where it went down. */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (current == null) return;
        float dx = event.getX() - midX, dy = event.getY() - midY;
        current.matrix.set(downMatrix);
        if (downDistance > 0) {
            float scale = (float) Math.hypot(dx, dy) / downDistance;
            current.matrix.postScale(scale, scale, midX, midY);
        }
        current.matrix.postRotate((float) Math.toDegrees(Math.atan2(dy, dx)) - downAngle, midX, midY);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) sticker.draw(canvas);
        if (current == null || hideControls) return;
        float[] p = current.corners();
        canvas.drawLines(new float[]{p[0], p[1], p[2], p[3], p[2], p[3], p[6], p[7],
                p[6], p[7], p[4], p[5], p[4], p[5], p[0], p[1]}, borderPaint);
        placeIcons();
        for (BitmapStickerIcon icon : icons) icon.draw(canvas, iconRadius, iconPaint);
    }

    private void placeIcons() {
        float[] p = current.corners();
        for (BitmapStickerIcon icon : icons) {
            icon.x = p[2 * icon.gravity];
            icon.y = p[2 * icon.gravity + 1];
        }
    }

    private BitmapStickerIcon iconAt(float x, float y) {
        if (current == null || hideControls) return null;
        placeIcons();
        for (BitmapStickerIcon icon : icons)
            if (Math.hypot(x - icon.x, y - icon.y) <= iconRadius) return icon;
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-finger touches are handled. The library also scales and rotates the selected
        // sticker with a two-finger pinch; here that happens only through an icon event that calls
        // zoomAndRotateCurrentSticker.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                currentIcon = iconAt(downX, downY);
                if (currentIcon == null) {
                    current = null;
                    for (int n = stickers.size() - 1; n >= 0 && current == null; n--)
                        if (stickers.get(n).contains(downX, downY)) current = stickers.get(n);
                    invalidate();
                    if (current == null) return false;
                }
                downMatrix.set(current.matrix);
                float[] c = current.center();
                midX = c[0];
                midY = c[1];
                downDistance = (float) Math.hypot(downX - midX, downY - midY);
                downAngle = (float) Math.toDegrees(Math.atan2(downY - midY, downX - midX));
                if (currentIcon != null && currentIcon.event != null) currentIcon.event.onActionDown(this, event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null) {
                    if (currentIcon.event != null) currentIcon.event.onActionMove(this, event);
                } else if (current != null) {
                    current.matrix.set(downMatrix);
                    current.matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    if (constrained) {
                        float[] m = current.center();
                        current.matrix.postTranslate(Math.max(0, Math.min(getWidth(), m[0])) - m[0],
                                Math.max(0, Math.min(getHeight(), m[1])) - m[1]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentIcon != null && currentIcon.event != null) currentIcon.event.onActionUp(this, event);
                currentIcon = null;
                invalidate();
                return true;
        }
        return true;
    }
}
