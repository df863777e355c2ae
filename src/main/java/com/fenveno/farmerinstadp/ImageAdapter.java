package com.fenveno.farmerinstadp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

/**
 * Thumbnails of the saved images for the My Work grid. Its items are the static
 * ViewFilesActivity.imagePaths, which the grid's click handler reads by position.
 */
public class ImageAdapter extends BaseAdapter {
    private Context context;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * This does not notify the grid; notifyDataSetChanged must follow once the additions are done.
     */
    public void addItem(String path) {
        ViewFilesActivity.imagePaths.add(path);
    }

    /** Tells the grid at once, so it never asks for a position that is gone. */
    public void clearItems() {
        ViewFilesActivity.imagePaths.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ViewFilesActivity.imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        // The position indexes the shared static list, so it is only valid while nothing changes
        // that list between notifications.
        return ViewFilesActivity.imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is. item_image must inflate to an ImageView or this cast
        // fails.
        ImageView imageView = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
        Ion.with(imageView)
                .placeholder(R.drawable.icon_preview)
                .error(R.drawable.icon_error)
                .load(ViewFilesActivity.imagePaths.get(position));
        return imageView;
    }
}
