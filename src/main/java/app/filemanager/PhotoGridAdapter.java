/*
 * Backs a grid of media thumbnails in which each tap toggles a cell's selection. The flag is
 * stored on the shared PhotoItem and the path in selectedPaths. After every toggle the listener
 * receives the new number of selected paths. Each position gets its own view type, so the grid
 * reuses a cell's view only for the same position.
 */
package app.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import belriza.privacycalculator.R;

import com.bumptech.glide.Glide;
import belriza.privacycalculator.Utility.AppState;

import listener.OnSelectionChangeListener;
import model.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public final class PhotoGridAdapter extends BaseAdapter {
    int columns;
    private Context context;
    List<PhotoItem> items;
    public ArrayList<String> selectedPaths = new ArrayList<>();
    private boolean selectionEnabled = false;
    OnSelectionChangeListener selectionListener;

    /**
     * ListView-style adapters need a type count of at least 1, so an empty list still returns 1.
     */
    public final int getViewTypeCount() {
        return this.items.size() > 0 ? this.items.size() : 1;
    }

    /**
     * The type equals the position, which stays below getViewTypeCount as long as position is less
     * than items.size().
     */
    public final int getItemViewType(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final Object getItem(int position) {
        return null;
    }

    public PhotoGridAdapter(Context con, List<PhotoItem> paths, int cols, OnSelectionChangeListener listener) {
        this.context = con;
        this.items = paths;
        this.columns = cols;
        this.selectionListener = listener;
    }

    public final int getCount() {
        try {
            // A null items list throws here, and the grid then shows zero cells.
            return this.items.size();
        } catch (Exception e) {
            return 0;
        }
    }

    public final View getView(final int position, View view, ViewGroup container) {
        final PhotoViewHolder holder;
        // A new cell is inflated and its holder stored as the view's tag; a reused cell gets its
        // holder back from that tag.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.folder_photo_item, container, false);
            holder = new PhotoViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PhotoViewHolder) view.getTag();
        }
        String path = this.items.get(position).path;
        Glide.with(this.context).load("file:///".concat(String.valueOf(path))).centerCrop().placeholder(R.drawable.placeholder).into(holder.photo);
        if (AppState.mediaType == 2) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        }
        // Both states are set on every call, so a reused cell never keeps an earlier look.
        if (this.items.get(position).selected) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.photo.setColorFilter(Color.argb(65, 64, 66, 1));
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.photo.setColorFilter(Color.argb(0, 0, 0, 0));
        }
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public final void onClick(View v) {
                // Deselecting removes the first matching path from selectedPaths; selecting
                // appends the path.
                if (items.get(position).selected) {
                    items.get(position).selected = false;
                    holder.checkIcon.setVisibility(View.GONE);
                    holder.photo.setColorFilter(Color.argb(0,0, 0, 0));
                    selectedPaths.remove(items.get(position).path);
                } else {
                    items.get(position).selected = true;
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.photo.setColorFilter(Color.argb(65, 64, 66, 1));
                    selectedPaths.add(items.get(position).path);
                }
                // Sends the count after the change: selecting a third photo reports 3.
                selectionListener.onSelectionChanged(selectedPaths.size());
                selectionEnabled = false;
            }
        });
        return view;
    }
}
