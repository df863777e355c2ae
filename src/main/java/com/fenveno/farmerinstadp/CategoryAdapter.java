/*
 * Binds a list of frame categories to square grid cards, each with a title and a thumbnail. A
 * thumbnail is read from a file under Global.accountPath when that file holds at least 1 KB.
 * Otherwise the category's encrypted image URL is decrypted and the image is loaded into the card.
 * The same image is also written to that file, so later binds can read it from disk. Clicks go out
 * as adapter positions through OnCategoryClickListener.
 */
package com.fenveno.farmerinstadp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.ion.Ion;

import app.db.FrameCategory;

import java.io.File;
import java.util.ArrayList;

public class CategoryAdapter  extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * Stored as given, not copied; the item count and every bind read this list directly.
     */
    private ArrayList<FrameCategory> categories;
    Context context;
    int itemSize;
    private OnCategoryClickListener clickListener;


    public CategoryAdapter(ArrayList<FrameCategory> categories, Context context, int itemSize, OnCategoryClickListener clickListener) {
        this.categories = categories;
        this.context = context;
        this.itemSize = itemSize;
        this.clickListener = clickListener;
    }

    /**
     * Decrypts the category's stored URL with Global.cipher and appends it, trimmed, to baseUrl
     * plus folderName. It then starts two independent Ion requests: one shows the image in the
     * card with placeholder and error drawables, the other writes the same URL to
     * accountPath/imageName for later binds. Any exception, including one from decryption, is only
     * printed.
     */
    private void loadThumbnail(int position,ImageView icon){
        try {
            String encCatImgUrl = categories.get(position).getImageUrl();
            byte[] byteImgUrl = Global.cipher.decrypt(encCatImgUrl);
            String cat_img_url = new String(byteImgUrl);
            String ItemUrl = Global.baseUrl + Global.folderName + cat_img_url.trim();

            Ion.with(icon)
                    .placeholder(R.drawable.icon_preview)
                    .error(R.drawable.icon_error)
                    .load(ItemUrl);

            Ion.with(context)
                    .load(ItemUrl)
                    .write(new File(Global.accountPath + "/" + categories.get(position).getImageName()));


                } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


    // method for holding the views and its elements with data in it.
    @Override
    public void onBindViewHolder(CategoryViewHolder viewholder, int i){
        TextView title = viewholder.title;
        ImageView icon = viewholder.image;
        RelativeLayout rl = viewholder.container;
        title.setText(this.categories.get(i).getTitle());
        icon.setContentDescription(this.categories.get(i).getTitle());
        // Forces the card square at itemSize pixels per side; requestLayout makes the changed
        // params take effect.
        rl.getLayoutParams().height = itemSize;
        rl.getLayoutParams().width = itemSize;
        rl.requestLayout();
        // Uses the same accountPath/imageName path that loadThumbnail writes to, so a finished
        // download is found on the next bind.
        File catImage = new File(Global.accountPath, this.categories.get(i).getImageName());
        if (!catImage.exists()){
            loadThumbnail(i, icon);
        }
        else{
            long fileSize = catImage.length();
            // Integer division gives whole kilobytes, so a file under 1024 bytes counts as empty.
            // For example, 800 bytes gives 0 and is downloaded again, while 2048 bytes gives 2 and
            // is loaded from disk.
            fileSize = fileSize/1024;
            int file_size = Integer.parseInt(String.valueOf(fileSize));
            if (file_size == 0){
                loadThumbnail(i, icon);
            }
            else{
                Ion.with(icon)
                        .placeholder(R.drawable.icon_preview)
                        .error(R.drawable.icon_error)
                        .load(Global.accountPath + "/" + this.categories.get(i).getImageName());
            }

        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View categoryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_category, parent, false);
        // Return a new holder instance
        return new CategoryViewHolder(categoryView, clickListener);
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }
    /**
     * Caches the title, image and container views of one card and forwards clicks on the whole
     * card to the listener.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView image;
        RelativeLayout container;
        CategoryAdapter.OnCategoryClickListener listener;

        public CategoryViewHolder(View catView, CategoryAdapter.OnCategoryClickListener listener) {
            super(catView);
            this.title = catView.findViewById(R.id.txt_category_name);
            this.image = catView.findViewById(R.id.img_category);
            this.container = catView.findViewById(R.id.rrCategory);
            this.listener = listener;
            catView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // During item removal getAdapterPosition can return RecyclerView.NO_POSITION (-1), and
            // that value is passed on unchanged.
            listener.onCategoryClick(getAdapterPosition());
        }
    }
}
