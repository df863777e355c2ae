/*
 * Binds frame tiles in a RecyclerView grid and sizes each one to a square of itemSize pixels. When
 * the frame's file is already in the selected package folder, the bind shows it. Otherwise it
 * shows a placeholder and has Ion download baseUrl + folderName + the frame's path into that file.
 * The downloaded file is shown only if the holder still sits at the same position. A tap reports
 * the holder's current adapter position to the FrameClickListener.
 */
package com.fenveno.farmerinstadp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import app.db.Frame;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of square frame tiles. Each frame is shown from its file in the package folder
 * (PackageSelectionActivity.selectedFolderPath); a missing file is downloaded there first.
 */
public class FramesGridAdapter extends RecyclerView.Adapter<FramesGridAdapter.FrameViewHolder> {
    private ArrayList<Frame> frames;
    Context context;
    int itemSize;
    private FrameClickListener clickListener;

    public FramesGridAdapter(ArrayList<Frame> frames, Context context, int itemSize, FrameClickListener clickListener) {
        this.frames = frames;
        this.context = context;
        this.itemSize = itemSize;
        this.clickListener = clickListener;
    }

    /**
     * Ion shows the placeholder while decoding and the error drawable when the file cannot be
     * read, for example after a failed download was deleted.
     */
    private void showFrame(ImageView image, File frameFile) {
        Ion.with(image)
                .placeholder(R.drawable.icon_preview)
                .error(R.drawable.icon_error)
                .load(frameFile.getAbsolutePath());
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    public void onBindViewHolder(final FrameViewHolder holder, final int i) {
        final ImageView image = holder.image;
        // Size is set on every bind because a recycled holder keeps whatever size it had.
        // requestLayout makes the new size take effect.
        image.getLayoutParams().height = itemSize;
        image.getLayoutParams().width = itemSize;
        image.requestLayout();
        // The local file is named after the frame's name, so two frames with the same name share
        // one cached file.
        final File frameFile = new File(PackageSelectionActivity.selectedFolderPath, frames.get(i).getName());
        if (frameFile.exists()) {
            showFrame(image, frameFile);
            return;
        }
        image.setImageResource(R.drawable.icon_preview);
        String url = Global.baseUrl + Global.folderName + frames.get(i).getPath();
        // withResponse exposes the HTTP status, so a non-200 answer that was written to disk can
        // be told apart from a real image.
        Ion.with(context).load(url).write(frameFile).withResponse().setCallback(new FutureCallback<Response<File>>() {
            @Override
            public void onCompleted(Exception e, Response<File> result) {
                // A failed download or an error answer is not kept, so the next bind tries again.
                if (e != null || result.getHeaders().code() != 200)
                    frameFile.delete();
                // The holder may have been rebound to another frame meanwhile.
                if (holder.getAdapterPosition() == i)
                    showFrame(image, frameFile);
            }
        });
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View frameView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_frame, parent, false);
        return new FrameViewHolder(frameView, clickListener);
    }

    public interface FrameClickListener {
        void onFrameClick(int position);
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        FrameClickListener listener;

        public FrameViewHolder(View frameView, FrameClickListener listener) {
            super(frameView);
            this.image = frameView.findViewById(R.id.img_frame);
            this.listener = listener;
            frameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the holder's position at the time of the tap rather than the position it was
            // bound at, so the index matches the frames list as it is now.
            listener.onFrameClick(getAdapterPosition());
        }
    }
}
