// Stand-in for the colour picker library's ColorPickerView: a bar showing the selected colour above a
// density x density grid of swatches: density - 1 rows of density hues spread around the wheel, from
// pale to full to dark, and a last row of greys from white to black. Tapping a swatch selects it.
// The wheel type is accepted by the builder but only one (grid) look exists.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final View preview;
    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        setOrientation(VERTICAL);
        int n = Math.max(2, density), cell = (int) (24 * getResources().getDisplayMetrics().density);
        preview = new View(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, cell));
        select(initialColor);
        for (int r = 0; r < n; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < n; c++) {
                float x = (r + 1f) / n;
                int grey = 255 * (n - 1 - c) / (n - 1);
                int color = r == n - 1 ? Color.rgb(grey, grey, grey)
                        : Color.HSVToColor(new float[]{360f * c / n, Math.min(1, 2 * x), Math.min(1, 2 - 2 * x)});
                View swatch = new View(context);
                swatch.setBackgroundColor(color);
                swatch.setOnClickListener(v -> {
                    select(color);
                    if (listener != null) listener.onColorSelected(color);
                });
                row.addView(swatch, new LayoutParams(0, cell, 1));
            }
            addView(row);
        }
    }

    private void select(int color) {
        selectedColor = color;
        preview.setBackgroundColor(color);
    }

    public int getSelectedColor() { return selectedColor; }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) { this.listener = listener; }
}
