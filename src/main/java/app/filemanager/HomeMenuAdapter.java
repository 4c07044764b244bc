/*
 * Builds a menu of icon-and-label tiles from two parallel arrays indexed by position. Tapping a
 * tile plays a shared jump animation on it. The position goes to the listener only when that
 * animation ends, so whatever the listener does follows the bounce.
 */
package app.filemanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belriza.privacycalculator.R;

import listener.OnItemClickListener;

public final class HomeMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * One Animation object, loaded once and reused by every tile.
     */
    Animation jumpAnimation;
    String[] labels;
    OnItemClickListener listener;
    Integer[] icons;

    public final class HomeMenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        public TextView label;
        LinearLayout root;

        public HomeMenuViewHolder(View view) {
            super(view);
            this.root = (LinearLayout) view.findViewById(R.id.root);
            this.icon = (ImageView) view.findViewById(R.id.thumbnail);
            this.label = (TextView) view.findViewById(R.id.tvtitle);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_home_item, parent, false);
        return new HomeMenuViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        HomeMenuViewHolder viewHolder = (HomeMenuViewHolder) holder;
        viewHolder.label.setText(this.labels[position]);
        // icons needs at least as many entries as labels, because labels.length sets the count.
        viewHolder.icon.setImageResource(this.icons[position]);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The animation starts before its listener is set, but the listener is attached in
                // the same call, well before the end callback runs.
                viewHolder.root.startAnimation(jumpAnimation);
                // The item is reported as clicked only once the jump animation has finished.
                jumpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public final void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                        listener.onItemClick(position);
                    }
                });
            }
        });
    }

    public HomeMenuAdapter(Context con, String[] labels, Integer[] icons, OnItemClickListener listener) {
        this.context = con;
        this.labels = labels;
        this.icons = icons;
        this.listener = listener;
        // R.anim.jump is loaded once here with the constructor's context.
        this.jumpAnimation = AnimationUtils.loadAnimation(con, R.anim.jump);
    }

    @Override
    public int getItemCount() {
        return this.labels.length;
    }
}
