/*
 * Turns an array of font family names into Gallery items, one centred black text label per name.
 * Each item's id is simply its position in the array.
 */
package com.fenveno.farmerinstadp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

/**
 * Gallery items for the font pickers: each family's name as a label.
 */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final String[] families;

    public FontAdapter(Context context, String[] families) {
        this.context = context;
        this.families = families;
    }

    public int getCount() {
        return families.length;
    }

    public Object getItem(int position) {
        return families[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is reused only when it is already a TextView. Every property is set
        // again below, so a reused label keeps nothing from its earlier item.
        TextView label = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        label.setText(families[position]);
        label.setTextSize(18);
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        label.setPadding(24, 12, 24, 12);
        // A Gallery needs its own LayoutParams type on its children. Wrapping content sizes each
        // label to its name plus the padding.
        label.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return label;
    }
}
