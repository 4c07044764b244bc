/*
 * Lists saved files, showing a title derived from each file's name and the leading text read from
 * the file itself. Tapping a row passes its position to the listener. The delete button removes
 * the file from storage and the item from the shared list before notifying the RecyclerView. Every
 * bind reads its file from disk on the calling thread.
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

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SavedFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    List<PhotoItem> items;
    OnItemClickListener listener;
    private ArrayList<String> pathList = new ArrayList<>();

    public final class FileViewHolder extends RecyclerView.ViewHolder {
        LinearLayout border;
        ImageView deleteButton;
        TextView titleView;
        TextView urlView;

        public FileViewHolder(View view) {
            super(view);
            this.border = (LinearLayout) view.findViewById(R.id.rl_border);
            this.titleView = (TextView) view.findViewById(R.id.tvtitle);
            this.urlView = (TextView) view.findViewById(R.id.tvweb);
            this.deleteButton = (ImageView) view.findViewById(R.id.ivdelete);
        }
    }

    /**
     * Capitalises the first letter of every run of letters and lowercases the rest; other
     * characters pass through. The match ignores case, so "HELLO my_site" becomes "Hello
     * My_Site". The groups hold only letters, so nothing needs escaping for appendReplacement.
     */
    private static String toTitleCase(String givenString) {
        StringBuffer sb = new StringBuffer();
        Matcher matcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(givenString);
        while (matcher.find()) {
            matcher.appendReplacement(sb, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        }
        return matcher.appendTail(sb).toString();
    }

    // Reads the whole file and returns the part before the first "@#" separator.
    private static String readFileContent(String path) {
        String fileContent = "";
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(new File(path)));
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // Lines are joined with no separator, so "ab" followed by "cd" becomes "abcd" before
            // the split.
            while (true) {
                String strLine = br.readLine();
                if (strLine == null) {
                    break;
                }
                fileContent = fileContent + strLine;
            }
            in.close();
            // For the content "a@#b@#c" this returns "a". With no separator the whole joined text
            // comes back, and an empty file gives "".
            return fileContent.split("@#")[0];
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, returning whatever lines were joined before it,
        // without the split.
        return fileContent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_credentials_item, parent, false);
        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;
        String path = this.items.get(position).path;
        try {
            // The file name after the last slash, without its last extension, becomes the title:
            // "/saved/my site.txt" gives "My Site".
            String pre = path.substring(path.lastIndexOf("/") + 1);
            // A dot at index 0 does not count as the start of an extension, so ".site" stays
            // whole.
            if (pre.indexOf(".") > 0) {
                pre = pre.substring(0, pre.lastIndexOf("."));
            }
            viewHolder.titleView.setText(toTitleCase(pre));
            // The row's second line shows the file's text up to the first "@#".
            String url = readFileContent(path);
            viewHolder.urlView.setText(url);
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
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    // Only an existing file leads to removal; the range change rebinds the later
                    // rows so their listeners capture their shifted positions.
                    items.remove(position);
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

    public SavedFileAdapter(Context con, List<PhotoItem> paths, OnItemClickListener listener) {
        this.context = con;
        this.items = paths;
        this.listener = listener;
    }
}
