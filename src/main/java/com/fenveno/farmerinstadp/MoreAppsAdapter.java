/*
 * Binds promoted apps to square grid items. On every bind the whole item is sized to itemSize and
 * the app's image is loaded through Ion, with placeholder and error drawables. A tap looks up the
 * app at the holder's current position and starts an ACTION_VIEW intent on its URL. Any exception,
 * such as no activity able to open the link, is printed and ignored.
 */
package com.fenveno.farmerinstadp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.ion.Ion;

import app.db.AppInfo;

import java.util.ArrayList;

/**
 * Grid of promoted apps on the exit screen: each square item shows the app's image and name, and a
 * tap opens the app's link.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder> {
    private ArrayList<AppInfo> apps;
    private Activity activity;
    int itemSize;

    public MoreAppsAdapter(ArrayList<AppInfo> apps, Activity activity, int itemSize) {
        this.apps = apps;
        this.activity = activity;
        this.itemSize = itemSize;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        // The whole item view is sized, not only the image, so the image and its name share the
        // same square.
        holder.itemView.getLayoutParams().width = itemSize;
        holder.itemView.getLayoutParams().height = itemSize;
        holder.itemView.requestLayout();
        holder.name.setText(app.getAppName());
        // The app name also serves as the image's content description, so accessibility readers
        // announce it.
        holder.image.setContentDescription(app.getAppName());
        // app_image is stored as the full image URL.
        Ion.with(holder.image)
                .placeholder(R.drawable.icon_preview)
                .error(R.drawable.icon_error)
                .load(app.getAppImage());
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false);
        return new AppViewHolder(view);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView name;

        public AppViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.img_app);
            this.name = view.findViewById(R.id.txt_app_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // The app is read at tap time, so the URL belongs to whatever item the holder
                // shows now.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(getAdapterPosition()).getAppUrl()));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
