package com.fenveno.farmerinstadp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import app.db.Sticker;
import app.db.StickerPack;

import java.io.File;
import java.util.ArrayList;

/**
 * Two grids in one adapter. Built with an OnStickerClickListener it shows the store's packs, read
 * from the static StickerStoreActivity.stickerPacks (name and icon, the icon cached under
 * Global.accountPath). Built with a sticker list it shows those stickers from
 * ChooseStickerPackActivity.stickerDir. A missing file is downloaded from the server first.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    /**
     * Only one listener is set, depending on the constructor used. A non-null packListener selects
     * the pack grid everywhere below.
     */
    private ArrayList<Sticker> stickers;
    Context context;
    int itemSize;
    private OnStickerClickListener packListener;
    private StickerClickListener stickerListener;

    /**
     * Pack grid. openType is accepted but not used; the store already loads the packs for it.
     */
    public StickerAdapter(Context context, int itemSize, int openType, OnStickerClickListener packListener) {
        this.context = context;
        this.itemSize = itemSize;
        this.packListener = packListener;
    }

    /**
     * Sticker grid; the list may be null when the pack has no stickers yet.
     */
    public StickerAdapter(ArrayList<Sticker> stickers, Context context, int itemSize, StickerClickListener stickerListener) {
        this.stickers = stickers;
        this.context = context;
        this.itemSize = itemSize;
        this.stickerListener = stickerListener;
    }

    /**
     * Shows the file at path, downloading it there first from baseUrl + folderName + serverPath
     * when it is missing.
     */
    private void showImage(final ImageView image, final String path, String serverPath) {
        // The tag records which path this view now shows, so a download that finishes for an
        // earlier path does not overwrite it.
        image.setTag(path);
        File file = new File(path);
        if (file.exists()) {
            load(image, path);
            return;
        }
        image.setImageResource(R.drawable.icon_preview);
        // The callback does not look at e and loads the path either way. The placeholder and error
        // images cover a file that is not there.
        Ion.with(context)
                .load(Global.baseUrl + Global.folderName + serverPath)
                .write(file)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        // The holder may have been bound to another item while downloading.
                        if (path.equals(image.getTag()))
                            load(image, path);
                    }
                });
    }

    private void load(ImageView image, String path) {
        Ion.with(image)
                .placeholder(R.drawable.icon_preview)
                .error(R.drawable.icon_error)
                .load(path);
    }

    @Override
    public int getItemCount() {
        // The pack grid reads the static store list on every call, so the count follows whatever
        // the store holds now. A null list counts as zero.
        ArrayList<?> items = packListener != null ? StickerStoreActivity.stickerPacks : stickers;
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(StickerViewHolder viewholder, int position) {
        ImageView image = viewholder.image;
        image.getLayoutParams().width = itemSize;
        image.getLayoutParams().height = itemSize;
        image.requestLayout();

        if (packListener != null) {
            StickerPack pack = StickerStoreActivity.stickerPacks.get(position);
            viewholder.name.setText(pack.getName());
            image.setContentDescription(pack.getName());
            // Only the pack card's outer view is widened; the sticker layout has no
            // llCategoryCards.
            viewholder.card.getLayoutParams().width = itemSize;
            viewholder.card.requestLayout();
            // Pack icons are cached under Global.accountPath by image name and downloaded from the
            // pack's icon path.
            showImage(image, Global.accountPath + "/" + pack.getImageName(), pack.getIconPath());
        } else {
            Sticker sticker = stickers.get(position);
            // A sticker is read from the current pack folder by file name and downloaded from its
            // server path.
            showImage(image, ChooseStickerPackActivity.stickerDir + "/" + sticker.getFileName(), sticker.getFilePath());
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = packListener != null ? R.layout.cards_layout_stickerpack : R.layout.cards_layout_sticker;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new StickerViewHolder(itemView);
    }

    public interface OnStickerClickListener {
        void onItemClick(int position);
    }

    public interface StickerClickListener {
        void onStickerSelected(int position);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView image;
        View card;

        public StickerViewHolder(View itemView) {
            super(itemView);
            // The pack card has a name and a card to size; the sticker item is the image alone.
            this.name = itemView.findViewById(R.id.txt_category_name);
            // name and card stay null in the sticker grid and are only used for packs.
            this.image = itemView.findViewById(packListener != null ? R.id.img_frame_type : R.id.img_sticker);
            this.card = itemView.findViewById(R.id.llCategoryCards);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (packListener != null)
                packListener.onItemClick(getAdapterPosition());
            else
                stickerListener.onStickerSelected(getAdapterPosition());
        }
    }
}
