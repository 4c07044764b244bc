/*
 * Shows the app's hidden photos in a three-column grid and lets the user move selected ones back
 * to public storage. onCreate asks for storage permissions on API 23 and later, or goes straight
 * on below that, then runs LoadPhotosTask. That task empties the shared photos list on the UI
 * thread, fills it through collectPhotos from the app's .files folder in the background, and then
 * shows either the grid with a new HiddenPhotoAdapter or the empty layout. The unlock button puts
 * the adapter's selection into AppState.selectedPaths, and UnhidePhotosTask moves those files into
 * destinationPath before a rescan. GridSpacingItemDecoration pads the cells evenly.
 */
package belriza.privacycalculator.Activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import app.filemanager.HiddenPhotoAdapter;

import belriza.privacycalculator.R;
import belriza.privacycalculator.Utility.AppState;

import model.PhotoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Folder the unhide task writes into; onClick sets it just before UnhidePhotosTask starts, and
     * the task reads it on its background thread.
     */
    String destinationPath;
    Intent folderIntent;
    ImageView backButton, unlockButton, addButton, addPhotosButton;
    LinearLayout noPhotosLayout;
    /**
     * Rebuilt by each LoadPhotosTask run and handed to the adapter; it stays null until the first
     * load starts.
     */
    List<PhotoItem> photos;
    private RecyclerView recyclerView;
    /**
     * Assigned only when a scan finds at least one photo, so it is null until then.
     */
    private HiddenPhotoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        backButton = findViewById(R.id.ivback);
        unlockButton = findViewById(R.id.ivunlock);
        addButton = findViewById(R.id.ivadd);
        noPhotosLayout = findViewById(R.id.lyt_noPhotos);
        addPhotosButton = findViewById(R.id.iv_add_photos);
        recyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // 5 dp converted to whole pixels for the current screen, e.g. 15 px at a density of 3.0.
        int spacingInPixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacingInPixels));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        AppState.mediaType = 1;
        // Both branches load the photos the same way; the flag only decides whether it is reset to
        // false afterwards.
        if (AppState.listChanged) {
            // From API 23 storage access must be granted at run time, so the load waits for the
            // permission result; older versions load at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Run Time Permissions
                requestStoragePermissions();
            } else {
                LoadPhotosTask loadPhotosTask = new LoadPhotosTask();
                loadPhotosTask.execute();
            }
            AppState.listChanged = false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Run Time Permissions
                requestStoragePermissions();
            } else {
                LoadPhotosTask loadPhotosTask = new LoadPhotosTask();
                loadPhotosTask.execute();
            }
        }

        backButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addPhotosButton.setOnClickListener(this);
    }

    private void requestStoragePermissions() {

        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // Photos load only when both read and write are granted; on any denial no
                        // load runs and the grid stays empty.
                        if (report.areAllPermissionsGranted()) {
                            // Load photos
                            LoadPhotosTask loadPhotosTask = new LoadPhotosTask();
                            loadPhotosTask.execute();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Lets the system prompt go ahead at once instead of showing an
                        // explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();


    }

    /**
     * Called from LoadPhotosTask.doInBackground; it appends matches to photos, which onPreExecute
     * has already replaced with an empty list.
     */
    public final void collectPhotos(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, so a missing
        // hidden folder simply yields no photos.
        if (files == null)
            return;
        // Walks the array backwards, so photos ends up in the reverse of listFiles order.
        for (int i = files.length - 1; i >= 0; i--) {
            String sPath = files[i].toString();
            File file = new File(sPath);
            // Entries of 1024 bytes or less are skipped, which also drops empty files.
            if (file.length() > 1024) {
                String name = file.toString().toLowerCase();
                // The test looks for the extension text anywhere in the lowercased full path, so
                // e.g. 'pic.JPG' and 'pic.jpg.old' both match.
                if (name.contains(".jpg") || name.contains(".png") || name.contains(".jpeg")) {
                    PhotoItem photo = new PhotoItem();
                    photo.path = sPath;
                    photos.add(photo);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivback:
                onBackPressed();
                break;
            case R.id.ivunlock:
                // If no scan has created an adapter yet, reading adapter.selectedPaths throws, and
                // the catch below shows the same select-one message.
                try {
                    AppState.selectedPaths = new ArrayList<String>();
                    AppState.selectedPaths.clear();
                    // After this, AppState.selectedPaths and adapter.selectedPaths refer to the
                    // same list object.
                    AppState.selectedPaths = adapter.selectedPaths;
                    if (AppState.selectedPaths.size() == 0) {
                        Toast.makeText(this, "Please select atleast one image", Toast.LENGTH_SHORT).show();
                    } else {
                        // The target is a folder named by AppState.folderName directly under the
                        // external storage root; mkdir creates only that last level.
                        File mydir = new File(Environment.getExternalStorageDirectory() + "/" + AppState.folderName);
                        if (!mydir.exists()) {
                            mydir.mkdir();
                        }
                        destinationPath = mydir.toString();
                        // onClick already runs on the UI thread, so this runnable runs at once;
                        // the unhide task is queued before a fresh scan, so on AsyncTask's default
                        // serial executor the rescan's background work follows the file moves.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UnhidePhotosTask unhidePhotosTask = new UnhidePhotosTask();
                                unhidePhotosTask.execute();
                                LoadPhotosTask loadPhotosTask = new LoadPhotosTask();
                                loadPhotosTask.execute();
                            }
                        });
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Please select atleast one image", Toast.LENGTH_SHORT).show();
                }
                break;
            // Both add buttons open FolderActivity the same way, with the same media type set.
            case R.id.ivadd:
                folderIntent = new Intent(this, FolderActivity.class);
                AppState.mediaType = 1;
                startActivity(folderIntent);
                break;
            case R.id.iv_add_photos:
                folderIntent = new Intent(this, FolderActivity.class);
                AppState.mediaType = 1;
                startActivity(folderIntent);
                break;
        }
    }

    /**
     * Scans the hidden folder off the UI thread and updates the grid on the UI thread afterwards;
     * each run starts from an empty list.
     */
    public final class LoadPhotosTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            photos = new ArrayList<>();
            photos.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Hidden photos are read from <external storage>/Android/data/<package name>/.files/.
            File root = new File(Environment.getExternalStorageDirectory() + "/Android/data/");
            File appDir = new File(root.toString() + "/" + getPackageName() + "/");
            File files = new File(appDir.toString() + "/.files/");
            collectPhotos(files);

            return null;
        }

        @Override
        protected void onPostExecute(Void user) {
            super.onPostExecute(user);
            // An empty scan shows the no-photos layout and keeps any earlier adapter; any hit
            // builds a new adapter over the fresh photos list.
            if (photos.size() == 0) {
                noPhotosLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noPhotosLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new HiddenPhotoAdapter(PhotosActivity.this, photos);
                recyclerView.setAdapter(adapter);

            }
        }
    }

    /**
     * Moves each path in AppState.selectedPaths into destinationPath by copy then delete, and asks
     * the media scanner to index each target.
     */
    public final class UnhidePhotosTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("--unhidesize", "" + AppState.selectedPaths.size());
            for (int i = 0; i < AppState.selectedPaths.size(); i++) {
                File imagefile = new File(AppState.selectedPaths.get(i));
                // Starts from the source file's own name; e.g. with a.jpg and 1_a.jpg already
                // present, the loop below settles on 2_a.jpg.
                File finalfile = new File(destinationPath + "/" + imagefile.getName());
                // a file already there with that name is kept; this one gets a number in front
                for (int n = 1; finalfile.exists(); n++)
                    finalfile = new File(destinationPath + "/" + n + "_" + imagefile.getName());
                // move the hidden file back into the public folder
                try (FileInputStream in = new FileInputStream(imagefile);
                     FileOutputStream out = new FileOutputStream(finalfile)) {

                    // Copies in 1024-byte chunks; read returns -1 at end of file and the last
                    // chunk may be shorter, hence the count passed to write.
                    byte[] buff = new byte[1024];
                    int read = 0;

                    while ((read = in.read(buff)) != -1) {
                        out.write(buff, 0, read);
                    }
                    out.flush();
                    out.close();
                    in.close();
                    // The hidden original is deleted only after the full copy has gone through; a
                    // failed delete is tried once more without checking the result.
                    if (!imagefile.delete()) {
                        imagefile.delete();
                    }
                } catch (FileNotFoundException e) {
                    // On a copy error the original stays where it was and the loop goes on, and
                    // the scan broadcast below is still sent for the target name.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // ACTION_MEDIA_SCANNER_SCAN_FILE asks the system to add the restored file to the
                // media store so galleries can list it.
                PhotosActivity.this.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(finalfile)));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void user) {
            super.onPostExecute(user);
            // Shown after every run, whatever happened to the individual files.
            Toast.makeText(PhotosActivity.this, "Photo unhide successfully", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives every cell equal space on all sides, outer edges included, for the three-column grid.
     */
    public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount = 3;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spacing) {
            this.spacing = spacing;
            this.includeEdge = true;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            if (includeEdge) {
                // Left and right split the spacing so each neighbouring pair adds up to one
                // spacing; for 15 px, column 0 gets 15/5, column 1 gets 10/10 and column 2 gets
                // 5/15, so every gap and both outer margins are 15 px.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row gets top spacing while every row gets bottom spacing, so rows
                // are exactly one spacing apart.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, the outer left and right margins are 0 while inner gaps still add
                // up to one spacing, and rows after the first get top spacing.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
