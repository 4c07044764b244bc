/*
 * Lists the text notes kept under the app's own external storage directory and opens
 * CreateNoteActivity to add or edit one. onCreate sets up the list, then on Android 6.0 and later
 * asks for read and write storage permissions through Dexter before starting LoadNotesTask;
 * earlier versions start the task directly. The task creates a fresh notes list on the UI thread,
 * fills it in the background through collectNotes, then shows either the list with a NoteAdapter
 * or the empty layout. The task is also the item click listener, so a tapped row opens that note
 * for editing.
 */
package belriza.privacycalculator.Activity;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import belriza.privacycalculator.R;

import belriza.privacycalculator.Utility.AppState;
import belriza.privacycalculator.Utility.LargeDividerDecoration;

import app.filemanager.NoteAdapter;
import listener.OnItemClickListener;
import model.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each LoadNotesTask replaces this list. The adapter and onItemClick use the same list, so row
     * positions match its indexes.
     */
    List<PhotoItem> notes;
    LinearLayout noPhotosLayout;
    ImageView backButton;
    ImageView unlockButton;
    Intent intent;
    ImageView addButton;
    ImageView addPhotosButton;
    private RecyclerView recyclerView;
    private NoteAdapter notesAdapter;

    private void requestStoragePermission() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Dexter.withActivity(this)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // If any permission is denied, nothing is loaded and neither the list nor
                        // the empty layout changes visibility.
                        if (report.areAllPermissionsGranted()) {
                            new LoadNotesTask().execute();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt without showing a rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Adds one PhotoItem per matching entry, walking listFiles from last to first; File.listFiles
     * has no guaranteed order, so the list shows the reverse of whatever order the file system
     * returns.
     */
    public void collectNotes(File file) {
        File[] listFile = file.listFiles();
        // listFiles returns null when the directory does not exist or cannot be read; notes then
        // stays empty and the empty layout is shown.
        if (listFile != null) {
            for (int i = listFile.length - 1; i >= 0; i--) {
                String path = listFile[i].toString();
                // Matches ".txt" anywhere in the full path, not only as the extension, so a name
                // such as a.txt.bak also counts.
                if (path.contains(".txt")) {
                    PhotoItem item = new PhotoItem();
                    item.path = path;
                    notes.add(item);
                }
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivback:
                onBackPressed();
                return;
            case R.id.ivadd:
            // Both add buttons start CreateNoteActivity without a "file" extra; an existing note
            // is opened through onItemClick instead.
            case R.id.iv_add_photos:
                intent = new Intent(this, CreateNoteActivity.class);
                startActivity(intent);
                return;
            // The unlock button has a listener but no action.
            case R.id.ivunlock:

                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        backButton = findViewById(R.id.ivback);
        unlockButton = findViewById(R.id.ivunlock);
        addButton = findViewById(R.id.ivadd);
        noPhotosLayout = findViewById(R.id.lyt_noPhotos);
        addPhotosButton = findViewById(R.id.iv_add_photos);
        recyclerView = findViewById(R.id.recycler_view);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LargeDividerDecoration(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Both branches load the same way; this one also resets listChanged to false after reading
        // it.
        if (AppState.listChanged) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermission();
            } else {
                new LoadNotesTask().execute();
            }
            AppState.listChanged = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        } else {
            new LoadNotesTask().execute();
        }
        backButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addPhotosButton.setOnClickListener(this);
    }


    /**
     * Raw AsyncTask with Object parameters; an instance can run only once, so each load creates a
     * new one.
     */
    public final class LoadNotesTask extends AsyncTask implements OnItemClickListener {

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the list exists before collectNotes
            // adds to it; an adapter from an earlier load keeps its old list.
            notes = new ArrayList<>();
            notes.clear();
        }

        protected Object doInBackground(Object[] objects) {
            // Scans <external storage>/Android/data/<package name>/.files/; the nested File calls
            // only build that path string.
            collectNotes(new File(new File(new File(new File(Environment.getExternalStorageDirectory() + "/Android/data/").toString() + "/" + getPackageName() + "/").toString() + "/.files/").toString()));
            return null;
        }

        /**
         * Runs on the UI thread after the scan, so the views can be changed here.
         */
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (notes.size() != 0) {
                noPhotosLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                notesAdapter = new NoteAdapter(NotesActivity.this, notes, this);
                recyclerView.setAdapter(notesAdapter);
                return;
            }
            noPhotosLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        /**
         * Sets editExisting to true and passes the note's path as "file" before starting
         * CreateNoteActivity.
         */
        public void onItemClick(int position) {
            AppState.editExisting = true;
            Intent intent = new Intent(NotesActivity.this, CreateNoteActivity.class);
            // position indexes the same notes list the adapter was given.
            intent.putExtra("file", notes.get(position).path);
            startActivity(intent);
        }
    }
}
