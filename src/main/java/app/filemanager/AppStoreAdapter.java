/*
 * Shows a list of store entries, each with a title, a thumbnail loaded by Glide and a link, all
 * taken from three parallel lists at the same index. The lists passed to the constructor replace
 * the empty ones set by the field initialisers. A tap on a row hands that row's link to whatever
 * app handles ACTION_VIEW.
 */
package app.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import belriza.privacycalculator.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class AppStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Parallel to urls and imageUrls: entry i of each list describes row i.
     */
    ArrayList<String> titles = new ArrayList<>();
    Context context;
    ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Created empty, with an initial capacity of urls.size().
     */
    SparseBooleanArray selectedItems;
    ArrayList<String> urls = new ArrayList<>();
    private static LayoutInflater inflater = null;

    public final class StoreViewHolder extends RecyclerView.ViewHolder {
        public int itemIndex = getAdapterPosition();
        public ImageView thumbnail;
        public TextView titleView;

        public StoreViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_appstore_splash, parent, false);
        return new StoreViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StoreViewHolder viewHolder = (StoreViewHolder) holder;
        // getItemCount counts urls, so titles and imageUrls need at least as many entries, or get
        // throws IndexOutOfBoundsException.
        viewHolder.titleView.setText(titles.get(position));
        // A TextView has to be selected for a marquee-ellipsized title to scroll.
        viewHolder.titleView.setSelected(true);
        // The launcher icon shows while the image loads; fitCenter scales the image to fit inside
        // the view without cropping.
        Glide.with(context).load(imageUrls.get(position)).placeholder(R.mipmap.ic_launcher).fitCenter().into(viewHolder.thumbnail);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the entry's URL with ACTION_VIEW. If no app can handle it, a long toast
                // is shown instead of the exception escaping.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(position)));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        System.gc();
    }

    @Override
    public int getItemCount() {
        // The urls list alone sets the row count.
        return urls.size();
    }

    /**
     * The lists are kept by reference, so later changes the caller makes appear on the next bind.
     */
    public AppStoreAdapter(Context context, ArrayList<String> urls, ArrayList<String> imageUrls, ArrayList<String> titles) {
        this.context = context;
        this.urls = urls;
        this.titles = titles;
        this.imageUrls = imageUrls;
        this.selectedItems = new SparseBooleanArray(this.urls.size());
    }
}
