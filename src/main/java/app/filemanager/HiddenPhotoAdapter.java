/*
 * Shows a grid of media files in which tapping a thumbnail toggles its selection. Each item's
 * selected flag lives on the shared PhotoItem, so the selection survives rebinding. selectedPaths
 * gathers the paths of items ticked through this adapter, for the caller to act on. A selected
 * cell shows a check icon and a dark tint over its thumbnail.
 */
package app.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import belriza.privacycalculator.R;

import com.bumptech.glide.Glide;
import belriza.privacycalculator.Utility.AppState;

import model.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public final class HiddenPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    List<PhotoItem> items;
    /**
     * Holds one path for each selection made through this adapter; items already flagged as
     * selected when passed in are not added here.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    private boolean selectionEnabled = false;

    public final class HiddenPhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        ImageView thumbnail;
        ImageView videoIcon;

        public HiddenPhotoViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            this.videoIcon = (ImageView) view.findViewById(R.id.imgvideo);
            this.checkIcon = (ImageView) view.findViewById(R.id.check_img);
            // Both icons start GONE; binding turns them VISIBLE where needed.
            this.videoIcon.setVisibility(View.GONE);
            this.checkIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_hidden_photo_item, parent, false);
        return new HiddenPhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        HiddenPhotoViewHolder viewHolder = (HiddenPhotoViewHolder) holder;
        String path = this.items.get(position).path;
        Glide.with(this.context).load("file:///".concat(String.valueOf(path))).centerCrop().placeholder(R.drawable.placeholder).into(viewHolder.thumbnail);
        // mediaType 2 marks the grid as video, so every cell gets the video icon.
        if (AppState.mediaType == 2) {
            viewHolder.videoIcon.setVisibility(View.VISIBLE);
        }
        // Both branches set the icon and the tint, because a recycled holder may still show
        // another item's state.
        if (this.items.get(position).selected) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            // A tint with alpha 65 out of 255 darkens a selected thumbnail; alpha 0 in the other
            // branch removes it.
            viewHolder.thumbnail.setColorFilter(Color.argb(65, 64, 66, 1));
        } else {
            viewHolder.checkIcon.setVisibility(View.GONE);
            viewHolder.thumbnail.setColorFilter(Color.argb(0, 0, 0, 0));
        }
        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public final void onClick(View v) {
                // Flips the flag on the PhotoItem and mirrors the change on screen and in
                // selectedPaths at the same time; remove drops only the first equal path.
                if (items.get(position).selected) {
                    items.get(position).selected = false;
                    viewHolder.checkIcon.setVisibility(View.GONE);
                    viewHolder.thumbnail.setColorFilter(Color.argb(0, 0, 0, 0));
                    selectedPaths.remove(items.get(position).path);
                } else {
                    items.get(position).selected = true;
                    viewHolder.checkIcon.setVisibility(View.VISIBLE);
                    viewHolder.thumbnail.setColorFilter(Color.argb(65, 64, 66, 1));
                    selectedPaths.add(items.get(position).path);
                }
            }
        });
    }

    public HiddenPhotoAdapter(Context context, List<PhotoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
