/*
 * Lists the device's image or video folders, chosen by AppState.mediaType (1 images, 2 videos).
 * Once storage permissions are granted, loadFolders runs an AsyncTask that queries MediaStore off
 * the UI thread and groups file paths by bucket name into the static folders list. The task then
 * sets a GalleryFolderAdapter over that list on the UI thread. The task also handles item clicks,
 * opening FolderPhotoActivity with the clicked position.
 */
package belriza.privacycalculator.Activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.filemanager.GalleryFolderAdapter;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import belriza.privacycalculator.R;
import belriza.privacycalculator.Utility.AppState;
import belriza.privacycalculator.Utility.SmallDividerDecoration;

import listener.OnItemClickListener;

import model.FolderItem;

import java.util.ArrayList;
import java.util.List;

public class FolderActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    TextView titleText;
    ImageView backButton;
    /**
     * Replaced with a new empty list by each folder task before it runs, then filled on the worker
     * thread; the adapter is built over it.
     */
    public static ArrayList<FolderItem> folders = new ArrayList<FolderItem>();
    private GalleryFolderAdapter folderAdapter;
    Intent launchIntent;
    ProgressBar progressBar;
    /**
     * Shared by both grouping loops; records whether the current row's bucket matched an existing
     * folder, and is only updated inside that scan, so with no folders yet it keeps its earlier
     * value (false at start).
     */
    boolean bucketFound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);

        backButton = (ImageView) findViewById(R.id.ivback);
        titleText = (TextView) findViewById(R.id.tvtitle);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        getApplicationContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SmallDividerDecoration(FolderActivity.this));
        launchIntent = getIntent();
        // Any mediaType other than 1 or 2 leaves the title unchanged and loads nothing.
        if (AppState.mediaType == 1) {
            titleText.setText("Photo Gallery");
        } else if (AppState.mediaType == 2) {
            titleText.setText("Video Gallery");
        }
        // From Android M the folders load only after both storage permissions are granted; if
        // either is denied nothing loads. Earlier versions load at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            Dexter.withActivity(FolderActivity.this).withPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continuing lets the system permission dialog show instead of ending the
                    // request.
                    token.continuePermissionRequest();
                }

                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {

                        loadFolders();

                    }
                }
            }).check();
        else {
            loadFolders();
        }
        backButton.setOnClickListener(this);

    }

    /**
     * Each call starts a new task; the choice again follows AppState.mediaType.
     */
    public void loadFolders() {
        if (AppState.mediaType == 1) {
            new FolderActivity.ImageFolderTask().execute();
        } else if (AppState.mediaType == 2) {
            new FolderActivity.VideoFolderTask().execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivback:
                // The back icon behaves like the back key.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    public final class ImageFolderTask extends AsyncTask<Void, Void, Void> implements OnItemClickListener {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // A new empty list for every run, so loading again does not add folders twice.
            folders = new ArrayList<>();
            folders.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The MediaStore query and grouping run here, off the UI thread.
            return queryFolders();
        }

        // Groups the paths of all images by the name of their bucket
        private Void queryFolders() {
            Cursor cursor = null;
            try {

                // Sorting by DATE_TAKEN descending puts each folder's newest item first and orders
                // folders by the date of their newest item.
                cursor = getApplicationContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                        null,
                        null,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int bucket_column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int folderIndex = 0;
                // Example: rows whose buckets are Camera, Screenshots, Camera give Camera with two
                // paths, then Screenshots with one.
                while (cursor.moveToNext()) {
                    String path = cursor.getString(column_index_data);

                    // A linear search by bucket name; TextUtils.equals treats two null names as
                    // equal.
                    for (int i = 0; i < folders.size(); i++) {
                        if (TextUtils.equals(folders.get(i).folderName, cursor.getString(bucket_column))) {
                            bucketFound = true;
                            folderIndex = i;
                            break;
                        } else {
                            bucketFound = false;
                        }
                    }
                    // A matched folder's paths list is replaced by a copy with the new path
                    // appended.
                    if (bucketFound == true) {
                        ArrayList<String> al_path = new ArrayList<>();
                        al_path.addAll(folders.get(folderIndex).paths);
                        al_path.add(path);
                        folders.get(folderIndex).paths = al_path;
                    } else {
                        ArrayList<String> al_path = new ArrayList<>();
                        al_path.add(path);
                        FolderItem obj_model = new FolderItem();
                        obj_model.folderName = cursor.getString(bucket_column);
                        obj_model.paths = al_path;
                        folders.add(obj_model);
                    }
                }
                for (int i = 0; i < folders.size(); i++) {
                    for (int j = 0; j < folders.get(i).paths.size(); j++) {
                    }
                }

            } catch (Exception e) {
            } finally {
                // Closed in finally even if the loop throws; any exception, including one from a
                // null cursor, is ignored, and folders keeps whatever was grouped so far.
                if (cursor != null)
                    cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread once the query is done; the task passes itself as the click
            // handler.
            progressBar.setVisibility(View.GONE);
            folderAdapter = new GalleryFolderAdapter(FolderActivity.this, folders, ImageFolderTask.this);
            recyclerView.setAdapter(folderAdapter);
        }

        @Override
        public void onItemClick(int position) {
            // Opens FolderPhotoActivity with the clicked adapter position under "photovalue".
            Intent i = new Intent(FolderActivity.this, FolderPhotoActivity.class);
            i.putExtra("photovalue", position);
            startActivity(i);
        }
    }

    public final class VideoFolderTask extends AsyncTask<Void, Void, Void> implements OnItemClickListener {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Starts each run from a new empty list, as in ImageFolderTask.
            folders = new ArrayList<>();
            folders.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return queryFolders();
        }

        // Groups the paths of all videos by the name of their bucket
        private Void queryFolders() {
            Cursor cursor = null;
            try {

                cursor = getApplicationContext().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME},
                        null,
                        null,
                        MediaStore.Video.Media.DATE_TAKEN + " DESC");
                // Rows with no bucket name are grouped into one folder with a null name.
                int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                int bucket_column = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int folderIndex = 0;
                while (cursor.moveToNext()) {
                    String path = cursor.getString(column_index_data);

                    for (int i = 0; i < folders.size(); i++) {
                        if (TextUtils.equals(folders.get(i).folderName, cursor.getString(bucket_column))) {
                            bucketFound = true;
                            folderIndex = i;
                            break;
                        } else {
                            bucketFound = false;
                        }
                    }
                    // A matched folder gets a copied list with the new path appended.
                    if (bucketFound == true) {
                        ArrayList<String> al_path = new ArrayList<>();
                        al_path.addAll(folders.get(folderIndex).paths);
                        al_path.add(path);
                        folders.get(folderIndex).paths = al_path;
                    } else {
                        ArrayList<String> al_path = new ArrayList<>();
                        al_path.add(path);
                        FolderItem obj_model = new FolderItem();
                        obj_model.folderName = cursor.getString(bucket_column);
                        obj_model.paths = al_path;
                        folders.add(obj_model);
                    }
                }
                for (int i = 0; i < folders.size(); i++) {
                    for (int j = 0; j < folders.get(i).paths.size(); j++) {
                    }
                }

            } catch (Exception e) {
            } finally {
                // Exceptions are ignored here as well, and the cursor is always closed.
                if (cursor != null)
                    cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Builds the adapter on the UI thread with this task as the click handler.
            progressBar.setVisibility(View.GONE);
            folderAdapter = new GalleryFolderAdapter(FolderActivity.this, folders, VideoFolderTask.this);
            recyclerView.setAdapter(folderAdapter);
        }

        @Override
        public void onItemClick(int position) {
            // Video folders open the same FolderPhotoActivity, passing the adapter position as
            // "photovalue".
            Intent i = new Intent(FolderActivity.this, FolderPhotoActivity.class);
            i.putExtra("photovalue", position);
            startActivity(i);
        }
    }
}
