/*
 * Binds the static list ChooseStickerPackActivity.stickerPacks to fixed-width cards showing each
 * pack's name and a square thumbnail. The thumbnail is read only from a file under
 * Global.accountPath; nothing here downloads it, so a missing file leaves Ion's error drawable.
 * Each pack's package name, id and sticker count are attached to the card's views as tags rather
 * than shown. Clicks report the adapter position to OnStickerPackClickListener.
 */
package com.fenveno.farmerinstadp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.ion.Ion;

public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.StickerPackViewHolder> {
    /**
     * Pixel width of each card and the side length of its square thumbnail.
     */
    int imageSize;
    private OnStickerPackClickListener clickListener;

    public StickerPackAdapter(Context context, int imageSize, int columns, OnStickerPackClickListener clickListener) {
        this.imageSize = imageSize;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The count comes from a static list owned by ChooseStickerPackActivity, so that list must
        // exist before the RecyclerView asks for the count.
        return ChooseStickerPackActivity.stickerPacks.size();
    }

    // method for holding the views and its elements with data in it.
    @Override
    public void onBindViewHolder(StickerPackViewHolder viewholder, int position) {
        TextView categoryName = viewholder.nameView;
        TextView categoryId = viewholder.idView;
        TextView stickerTotal = viewholder.totalView;
        ImageView categoryImage = viewholder.thumbnail;
        FrameLayout categoryCard = viewholder.card;

        categoryName.setText(ChooseStickerPackActivity.stickerPacks.get(position).getName());
        // The package name, id and sticker count are kept as view tags, so code holding these
        // views can read them without indexing the list; none of them is displayed here.
        categoryName.setTag(ChooseStickerPackActivity.stickerPacks.get(position).getPackageName());
        categoryId.setTag(ChooseStickerPackActivity.stickerPacks.get(position).getId());
        stickerTotal.setTag(ChooseStickerPackActivity.stickerPacks.get(position).getStickerCount());

        /* Using the image size given by the activity as the card width */
        categoryCard.getLayoutParams().width = imageSize;
        categoryCard.requestLayout();

        /* Setting the image width and height before loading the image */
        categoryImage.getLayoutParams().width = imageSize;
        categoryImage.getLayoutParams().height = imageSize;
        categoryImage.requestLayout();
        // The file name comes from getImageName, the same naming CategoryAdapter uses for files it
        // writes under accountPath.
        Ion.with(categoryImage)
                .placeholder(R.drawable.icon_preview)
                .error(R.drawable.icon_error)
                .load(Global.accountPath + "/" + ChooseStickerPackActivity.stickerPacks.get(position).getImageName());
    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View categoryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_stickerpack, parent, false);
        // Return a new holder instance
        return new StickerPackViewHolder(categoryView, clickListener);
    }

    public interface OnStickerPackClickListener {
        void onStickerPackClick(int position);
    }

    public class StickerPackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView idView;
        TextView totalView;
        ImageView thumbnail;
        StickerPackAdapter.OnStickerPackClickListener listener;

        CardView card;

        public StickerPackViewHolder(View catView, StickerPackAdapter.OnStickerPackClickListener listener) {
            super(catView);
            this.nameView = catView.findViewById(R.id.txt_category_name);
            this.idView = catView.findViewById(R.id.txt_category_id);
            this.totalView = catView.findViewById(R.id.txt_sticker_total);
            this.thumbnail = catView.findViewById(R.id.img_frame_type);
            // The llCategoryCards container is held as a CardView, and onBindViewHolder resizes it
            // through its FrameLayout supertype.
            this.card = catView.findViewById(R.id.llCategoryCards);
            this.listener = listener;
            catView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may be NO_POSITION (-1) while an item is being removed; the
            // listener receives that value as is.
            listener.onStickerPackClick(getAdapterPosition());
        }
    }

}
