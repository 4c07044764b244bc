/*
 * Lists media folders, each row showing the folder's first file as a thumbnail, the folder's name
 * and how many files it holds. The word that follows the count depends on the shared
 * AppState.mediaType. A tap reports the row position to the listener given to the constructor.
 */
package app.filemanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belriza.privacycalculator.R;

import com.bumptech.glide.Glide;
import belriza.privacycalculator.Utility.AppState;

import listener.OnItemClickListener;
import model.FolderItem;

import java.util.ArrayList;

public final class GalleryFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    ArrayList<FolderItem> folders;
    OnItemClickListener listener;

    public final class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView countView;
        RelativeLayout root;
        ImageView thumbnail;
        TextView titleView;

        public FolderViewHolder(View view) {
            super(view);
            this.root = (RelativeLayout) view.findViewById(R.id.root);
            this.thumbnail = (ImageView) view.findViewById(R.id.thumb);
            this.titleView = (TextView) view.findViewById(R.id.tvtitle);
            this.countView = (TextView) view.findViewById(R.id.tvcount);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_folder_item, parent, false);
        return new FolderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder viewHolder = (FolderViewHolder) holder;
        FolderItem folder = this.folders.get(position);
        // Each folder needs at least one path, because an empty paths list makes get(0) throw.
        // centerCrop fills the view by cropping, and the placeholder shows in the meantime.
        Glide.with(context).load(folder.paths.get(0)).centerCrop().placeholder(R.drawable.placeholder).into(viewHolder.thumbnail);
        viewHolder.titleView.setText(folder.folderName);
        // Only mediaType 1 counts images; any other value, not just 2, labels the files as videos.
        // A folder with 3 paths and mediaType 1 shows "3 Image(s)".
        if (AppState.mediaType == 1) {
            viewHolder.countView.setText(folder.paths.size() + " Image(s)");
        } else {
            viewHolder.countView.setText(folder.paths.size() + " Video(s)");
        }
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // This is the position captured at bind time; the listener maps it back to folders
                // itself.
                listener.onItemClick(position);
            }
        });
    }

    public GalleryFolderAdapter(Context con, ArrayList<FolderItem> folders, OnItemClickListener listener) {
        this.context = con;
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.folders.size();
    }
}
