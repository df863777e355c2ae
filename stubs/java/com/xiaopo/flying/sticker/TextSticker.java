// Stand-in for the sticker view library's TextSticker: text laid out over a background drawable,
// its size fitted to the drawable's bounds.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends DrawableSticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float minTextSize;
    private String text = "";
    private Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;

    public TextSticker(Context context) {
        // No drawable at start in this stub; the library sets a transparent background drawable.
        super(null);
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, context.getResources().getDisplayMetrics());
        paint.setColor(Color.BLACK);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        layout = null;
    }

    /**
     * Setters return nothing here; the library's return the sticker for chaining.
     */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        layout = null;
    }

    public String getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
    }

    public void setTextAlign(Layout.Alignment align) {
        this.align = align;
        layout = null;
    }

    /** Sets the text paint's shader (a gradient); null goes back to the plain colour. */
    public void setTextShader(Shader shader) {
        paint.setShader(shader);
    }

    /** Sets the text colour. */
    public void setTextColor(int color) {
        paint.setColor(color);
    }

    /** Fits the text size to the sticker's bounds (less a margin) and lays the text out. */
    public void resizeText() {
        int pad = Math.min(getWidth(), getHeight()) / 10;
        int width = getWidth() - 2 * pad, height = getHeight() - 2 * pad;
        float lo = minTextSize, hi = Math.max(minTextSize, height);
        for (int n = 0; n < 12; n++) {
            float mid = (lo + hi) / 2;
            paint.setTextSize(mid);
            if (build(width).getHeight() <= height) lo = mid; else hi = mid;
        }
        paint.setTextSize(lo);
        layout = build(width);
    }

    private StaticLayout build(int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, width))
                .setAlignment(align).setIncludePad(false).build();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (layout == null) resizeText();
        super.drawContent(canvas);
        canvas.translate((getWidth() - layout.getWidth()) / 2f, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
    }
}
