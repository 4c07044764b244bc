/*
 * Lists hidden videos from the app's private .files folder in a three-column grid and moves the
 * selected ones out to a public folder. onCreate sets mediaType to 2 and starts LoadVideosTask,
 * after a runtime storage grant where needed. That task swaps in a fresh videos list, scans the
 * folder through loadVideos, then builds the adapter on the UI thread. The unlock button points
 * AppState.selectedPaths at the adapter's selection, runs UnhideTask to move those files into
 * destinationPath, and starts LoadVideosTask again to rebuild the grid. The button handler and
 * both tasks share the videos, adapter and destinationPath fields.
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
import android.provider.MediaStore;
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

public class VideoActivity extends AppCompatActivity implements View.OnClickListener {

    // view components
    ImageView ivBack, ivUnlock, ivAdd, ivAddPhotos;
    LinearLayout lytNoPhotos;
    RecyclerView rvVideos;
    HiddenPhotoAdapter adapter;
    /**
     * Filled by loadVideos. LoadVideosTask replaces it with a new empty list before each scan, and
     * the adapter is built on it.
     */
    List<PhotoItem> videos;

    // other variables
    String destinationPath;
    Intent intent;

    private void refreshMediaStore(File file, String type) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (type.equals("video/*"))
                getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[]{file.getAbsolutePath()});
            else
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[]{file.getAbsolutePath()});
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            i.setData(Uri.fromFile(file));
            sendBroadcast(i);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
        }
    }


    /**
     * Asks Dexter for read and write external storage and starts LoadVideosTask only when both are
     * granted. If either is refused, no load runs.
     */
    private void requestStoragePermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted())
                            new LoadVideosTask().execute();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system dialog without showing any rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Appends one PhotoItem per matching file, walking listFiles backwards so the last entry
     * returned comes first. Adds nothing when the folder is missing (listFiles gives null) or
     * mediaType isn't 2. It never clears videos, so LoadVideosTask must supply a fresh list first.
     */
    public void loadVideos(File yourFolder) {
        File[] filelist = yourFolder.listFiles();
        if (filelist != null) {
            for (int i = filelist.length - 1; i >= 0; i--) {
                String path = filelist[i].toString();
                File f = new File(path);
                if (AppState.mediaType == 2) {
                    // The match ignores case, so "clip.MP4" is listed too.
                    String name = f.toString().toLowerCase();
                    if (name.endsWith(".mkv") || name.endsWith(".mp4") || name.endsWith(".3gp") ||
                            name.endsWith(".ts") || name.endsWith(".webm")) {
                        PhotoItem p = new PhotoItem();
                        p.path = path;
                        videos.add(p);
                    }
                }
            }
            Log.e("---videosize", "" + videos.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivback:
                onBackPressed();
                break;
            case R.id.ivunlock:
                AppState.selectedPaths = new ArrayList<>();
                AppState.selectedPaths.clear();
                // If the last scan found nothing, no adapter was ever built and adapter is null.
                // The exception then lands in the catch below and shows the same prompt as an
                // empty selection.
                try {
                    // This assigns the adapter's own list object, so UnhideTask later iterates the
                    // very list the adapter holds.
                    AppState.selectedPaths = adapter.selectedPaths;
                    if (AppState.selectedPaths.size() == 0) {
                        Toast.makeText(this, "Please select atleast one video", Toast.LENGTH_SHORT).show();
                    } else {
                        // create the target directory if not present
                        File extDir = new File(Environment.getExternalStorageDirectory() + "/" + AppState.folderName);

                        // mkdir creates only this one level. With the default folderName it is the
                        // "Privacy Calculator" folder at the external storage root.
                        if (!extDir.exists()) {
                            extDir.mkdir();
                        }
                        // Must be set before UnhideTask runs, since doInBackground builds every
                        // target path from it.
                        destinationPath = extDir.toString();
                        // start unhide tasks
                        UnhideTask unHideTask = new UnhideTask();
                        // On API 11 and up, execute() queues both tasks on AsyncTask's shared
                        // serial executor, so the reload's folder scan runs after the copy loop.
                        // LoadVideosTask's onPreExecute still runs at once on this thread.
                        unHideTask.execute();
                        // refresh video and photos list of hidden dirs
                        new VideoActivity.LoadVideosTask().execute();
                        // refresh the media store

                        if (AppState.mediaType == 1)
                            refreshMediaStore(extDir, "image/*");
                        else if (AppState.mediaType == 2)
                            refreshMediaStore(extDir, "video/*");


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                } catch (Exception e) {
                    Toast.makeText(this, "Please select atleast one video", Toast.LENGTH_SHORT).show();
                }

                break;
            // Both add buttons do the same thing: set mediaType to 2 and open FolderActivity.
            case R.id.ivadd:
                intent = new Intent(this,
                        FolderActivity.class);
                AppState.mediaType = 2;
                startActivity(intent);
                break;
            case R.id.iv_add_photos:
                intent = new Intent(this,
                        FolderActivity.class);
                AppState.mediaType = 2;
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // bind layout view components
        ivBack = (ImageView) findViewById(R.id.ivback);
        ivUnlock = (ImageView) findViewById(R.id.ivunlock);
        ivAdd = (ImageView) findViewById(R.id.ivadd);
        lytNoPhotos = (LinearLayout) findViewById(R.id.lyt_noPhotos);
        ivAddPhotos = (ImageView) findViewById(R.id.iv_add_photos);
        rvVideos = (RecyclerView) findViewById(R.id.recycler_view);

        // set up the grid
        GridLayoutManager aLayoutManager = new GridLayoutManager(this, 3);
        // The 3 columns here must match the fixed spanCount of GridSpacingDecoration, or its
        // column arithmetic goes wrong.
        rvVideos.setLayoutManager(aLayoutManager);
        // 5 dp is rounded to whole pixels, e.g. 15 px at density 3.0, before the decoration splits
        // it between columns.
        rvVideos.addItemDecoration(new GridSpacingDecoration(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()))));
        rvVideos.setItemAnimator(new DefaultItemAnimator());

        // Set before loading because loadVideos lists nothing unless mediaType is 2.
        AppState.mediaType = 2;
        // Below API 23 storage access is granted at install, so loading starts directly. From 23
        // it waits for the runtime grant. listChanged ends up false on either path.
        if (AppState.listChanged) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermissions();
            } else
                new VideoActivity.LoadVideosTask().execute();
            AppState.listChanged = false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermissions();
            } else
                new VideoActivity.LoadVideosTask().execute();
        }

        // set on click listener in component
        ivBack.setOnClickListener(this);
        ivUnlock.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivAddPhotos.setOnClickListener(this);

    }

    /**
     * Copies each selected file into destinationPath in 1 KB chunks, then deletes the source. A
     * same-named file already in the target is kept, and the copy gets a number in front, e.g.
     * 1_clip.mp4. A failed copy is only logged, and the source stays in place.
     */
    public final class UnhideTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("--unhidesize", "" + AppState.selectedPaths.size());
            // Runs on a worker thread and reads AppState.selectedPaths on every pass, so that list
            // must not change while the task runs.
            for (int i = 0; i < AppState.selectedPaths.size(); i++) {
                File initialFile = new File(AppState.selectedPaths.get(i));
                // get a file object in the destination dir
                File destFile = new File(destinationPath + "/" + initialFile.getName());
                // Counts up from 1 until a free name turns up. With clip.mp4 and 1_clip.mp4
                // already present, the copy becomes 2_clip.mp4.
                for (int n = 1; destFile.exists(); n++)
                    destFile = new File(destinationPath + "/" + n + "_" + initialFile.getName());
                // begin moving file
                try (FileInputStream fis = new FileInputStream(initialFile);
                     FileOutputStream fos = new FileOutputStream(destFile)) {

                    // write buffer of data
                    int length;
                    byte[] buffer = new byte[1024];
                    // read returns -1 at end of file. Each pass writes only the bytes actually
                    // read, so a last chunk of 300 bytes is written as 300, not 1024.
                    while ((length = fis.read(buffer)) != -1)
                        fos.write(buffer, 0, length);

                    // clean and close stream
                    fos.flush();
                    fos.close();
                    fis.close();

                    // retry the delete once if it failed
                    if (!initialFile.delete())
                        initialFile.delete();
                } catch (FileNotFoundException fe) {
                    fe.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The text follows mediaType when the loop ends, however many copies failed. For a
            // value other than 1 or 2 no toast is shown.
            if (AppState.mediaType == 1)
                Toast.makeText(VideoActivity.this, "Photo unhide successfully", Toast.LENGTH_SHORT).show();
            else if (AppState.mediaType == 2)
                Toast.makeText(VideoActivity.this, "Video unhide successfully", Toast.LENGTH_SHORT).show();


        }
    }

    public final class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the scan appends to a new empty list
            // rather than to entries from an earlier load.
            videos = new ArrayList<PhotoItem>();
            videos.clear();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Scans <external storage>/Android/data/<package name>/.files. A missing folder just
            // yields an empty list.
            File root = new File(Environment.getExternalStorageDirectory() + "/Android/data/");
            File appDir = new File(root.toString() + "/" + getPackageName() + "/");
            File files = new File(appDir.toString() + "/.files/");
            loadVideos(files);
            // Views may only be touched on the UI thread, so the result is posted there from the
            // worker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With entries, a new adapter is built on the list and replaces the old one.
                    // With none, the empty-state layout shows in place of the grid, and the
                    // adapter field keeps its previous value.
                    if (videos.size() != 0) {
                        lytNoPhotos.setVisibility(View.GONE);
                        rvVideos.setVisibility(View.VISIBLE);
                        adapter = new HiddenPhotoAdapter(VideoActivity.this, videos);
                        rvVideos.setAdapter(adapter);

                    } else {
                        lytNoPhotos.setVisibility(View.VISIBLE);
                        rvVideos.setVisibility(View.GONE);
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Splits 'spacing' pixels across the grid's 3 columns. With spacing 9 and edges on, column 0
     * gets left 9 and right 3, column 1 left 6 and right 6, and column 2 left 3 and right 9. That
     * makes every gap 9. Integer division keeps the gaps whole: spacing 10 gives 3 + 7 and 6 + 4.
     */
    public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount = 3;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
            this.includeEdge = true;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row (positions 0 to 2) gets top spacing, while every item gets
                // bottom spacing. Rows are therefore separated by one spacing, with one spacing
                // above and below the grid.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


}
