/*
 * Image view that measures itself as a square half the screen width, taken from the hosting
 * activity's display metrics.
 */
package com.fenveno.farmerinstadp;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    int screenWidth;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            DisplayMetrics display = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(display);
            screenWidth = display.widthPixels;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // On a screen 1080 pixels wide the view becomes 540 by 540. If the context is not an
        // Activity, the cast fails and screenWidth stays 0, so the default width is kept and the
        // height is halved.
        if (screenWidth > 0)
            setMeasuredDimension(screenWidth / 2, screenWidth / 2);
        else
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() / 2);
    }
}
