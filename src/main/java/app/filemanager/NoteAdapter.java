/*
 * Lists note files by a title derived from each file's name, with a delete button on each row.
 * Tapping the row passes its position to the listener. Tapping delete removes the file from
 * storage and the item from the shared list, then tells the RecyclerView what changed.
 */
package app.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belriza.privacycalculator.R;

import listener.OnItemClickListener;
import model.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    List<PhotoItem> items;
    OnItemClickListener listener;
    private ArrayList<String> pathList = new ArrayList<>();

    public final class NoteViewHolder extends RecyclerView.ViewHolder {
        LinearLayout border;
        TextView dateView;
        ImageView deleteButton;
        TextView titleView;

        public NoteViewHolder(View view) {
            super(view);
            this.border = (LinearLayout) view.findViewById(R.id.rl_border);
            this.titleView = (TextView) view.findViewById(R.id.tvtitle);
            this.dateView = (TextView) view.findViewById(R.id.tvdate);
            this.deleteButton = (ImageView) view.findViewById(R.id.ivdelete);
        }
    }

    /**
     * Capitalises each run of letters and lowercases the rest, in any case. "MY first note"
     * becomes "My First Note". Groups hold only letters, so appendReplacement needs no
     * escaping.
     */
    private static String toTitleCase(String givenString) {
        StringBuffer sb = new StringBuffer();
        Matcher matcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(givenString);
        while (matcher.find()) {
            matcher.appendReplacement(sb, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        }
        return matcher.appendTail(sb).toString();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_note_item, parent, false);
        return new NoteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoteViewHolder viewHolder = (NoteViewHolder) holder;
        String path = this.items.get(position).path;
        try {
            // The title is the file name after the last slash, without its extension: "/notes/my
            // first note.txt" gives "my first note", which becomes "My First Note".
            String pre = path.substring(path.lastIndexOf("/") + 1);
            if (pre.indexOf(".") > 0) {
                pre = pre.substring(0, pre.lastIndexOf("."));
            }
            viewHolder.titleView.setText(toTitleCase(pre));
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.border.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public final void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public final void onClick(View v) {
                // path and position are the values captured when this row was bound.
                File file = new File(path);
                if (file.exists()) {
                    // Nothing changes when the file is already gone.
                    file.delete();
                    items.remove(position);
                    // The removal first animates the row away; the range change then rebinds the
                    // rows after it, so their listeners pick up their new, lower positions.
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, items.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public NoteAdapter(Context con, List<PhotoItem> paths, OnItemClickListener listener) {
        this.context = con;
        this.items = paths;
        this.listener = listener;
    }
}
