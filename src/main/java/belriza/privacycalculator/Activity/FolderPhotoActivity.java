/*
 * Lists every path of one folder from FolderActivity.folders in a grid and moves the paths the
 * user picks into a dot-prefixed directory under the app's folder in external Android/data.
 * onCreate wraps each path in a PhotoItem for PhotoGridAdapter, and selection counts come back
 * through onSelectionChanged. The done button shares the adapter's selectedPaths through
 * AppState.selectedPaths, creates the destination directories and starts PhotoMoveTask. That task
 * reads the shared list and destinationDir off the UI thread. AppState.mediaType decides the image
 * or video wording, the MediaStore table and the list screen opened when the move ends.
 */
package belriza.privacycalculator.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.filemanager.PhotoGridAdapter;

import com.bumptech.glide.Glide;

import belriza.privacycalculator.R;
import belriza.privacycalculator.Utility.AppState;

import listener.OnSelectionChangeListener;

import model.PhotoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FolderPhotoActivity extends AppCompatActivity implements View.OnClickListener, OnSelectionChangeListener {

    ImageView backButton, doneButton;
    TextView titleView, folderView, totalView, selectedView;
    ImageView thumbView;
    GridView gridView;
    PhotoGridAdapter gridAdapter;
    /**
     * Set in onClick just before PhotoMoveTask starts and read by its doInBackground. It has no
     * trailing separator, so the task adds "/" before each file name.
     */
    String destinationDir;
    Intent intent;
    /**
     * Index into FolderActivity.folders taken from the photovalue extra; a missing extra gives 0,
     * the first folder.
     */
    int photoPosition;
    /**
     * Created in onPreExecute and kept in the activity so that onPostExecute, a separate callback,
     * can dismiss the same dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Holds one PhotoItem for every path in the folder, not only the picked ones; the picks are
     * tracked in the adapter's selectedPaths.
     */
    List<PhotoItem> selectedItems = new ArrayList<PhotoItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folderphoto);

        backButton = (ImageView) findViewById(R.id.ivback);
        doneButton = (ImageView) findViewById(R.id.ivdone);
        titleView = (TextView) findViewById(R.id.tvtitle);
        thumbView = (ImageView) findViewById(R.id.thumb);
        folderView = (TextView) findViewById(R.id.tvfolder);
        totalView = (TextView) findViewById(R.id.tvtotal);
        selectedView = (TextView) findViewById(R.id.tvselected);
        gridView = (GridView) findViewById(R.id.gridview);

        intent = getIntent();
        photoPosition = intent.getIntExtra("photovalue", 0);
        // The folder's first path is the cover thumbnail, so this screen expects at least one
        // path; an empty list would make get(0) throw.
        String path = FolderActivity.folders.get(photoPosition).paths.get(0);
        // Glide loads the file asynchronously, center-crops it to the view and shows the
        // placeholder drawable until the image is ready.
        Glide.with(FolderPhotoActivity.this).load("file:///" + path).centerCrop().placeholder(R.drawable.placeholder).into(thumbView);
        folderView.setText(FolderActivity.folders.get(photoPosition).folderName);
        int total = FolderActivity.folders.get(photoPosition).paths.size();
        // Value 1 means images and 2 means videos, the same codes the task below uses; any other
        // value leaves the title and count text untouched.
        if (AppState.mediaType == 1) {
            titleView.setText("Photos Gallery");
            totalView.setText(total + " Images");
        } else if (AppState.mediaType == 2) {
            titleView.setText("Video Gallery");
            totalView.setText(total + " Videos");
        }
        selectedItems.clear();
        // One PhotoItem per path, in folder order, with only the path filled in.
        for (int i = 0; i < total; i++) {
            PhotoItem photoItem = new PhotoItem();
            photoItem.path = FolderActivity.folders.get(photoPosition).paths.get(i);
            selectedItems.add(photoItem);
        }
        // The activity is passed as the last argument; it implements OnSelectionChangeListener,
        // whose onSelectionChanged updates the selected count label.
        gridAdapter = new PhotoGridAdapter(FolderPhotoActivity.this, selectedItems, photoPosition, this);
        gridView.setAdapter(gridAdapter);

        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivback:
                onBackPressed();
                break;

            case R.id.ivdone:
                // This is a plain assignment, so AppState.selectedPaths and the adapter refer to
                // the same list object, and the task later reads that list.
                AppState.selectedPaths = gridAdapter.selectedPaths;
                if (AppState.selectedPaths.size() == 0) {
                    Toast.makeText(FolderPhotoActivity.this, "Please select atleast one image", Toast.LENGTH_SHORT).show();
                } else {
                    // The destination is built one level at a time: external storage,
                    // Android/data, the package name, then .files. The results of mkdir and mkdirs
                    // are not checked. If the directory can't be created, each copy below fails to
                    // open its output and that file is left where it was.
                    File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/");
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    final File folder1 = new File(folder.toString() + "/" + getPackageName() + "/");
                    if (!folder1.exists()) {
                        folder1.mkdirs();
                    }
                    // The leading dot keeps the directory out of ordinary listings, following the
                    // Unix convention for dot-prefixed names.
                    final File folder2 = new File(folder1.toString() + "/.files/");
                    if (!folder2.exists()) {
                        folder2.mkdirs();
                    }
                    destinationDir = folder2.toString();
                    PhotoMoveTask photoMoveTask = new PhotoMoveTask();
                    photoMoveTask.execute();
                }
                break;
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

    }

    @Override
    public final void onSelectionChanged(int count) {
        selectedView.setText(count + " items selected");
        if (count >= 0) {
            doneButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.GONE);
        }
    }

    /**
     * Moves each selected file by copying it and then deleting the source. When both succeed it
     * updates the media store for the old path, so the file stops being listed there. The work
     * runs off the UI thread while a non-cancelable dialog blocks input.
     */
    public final class PhotoMoveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FolderPhotoActivity.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected final Void doInBackground(Void... voids) {
            Log.e("--hidesize", "" + AppState.selectedPaths.size());
            // Each path is handled on its own: a failure on one file is printed and the loop goes
            // on with the next.
            for (int i = 0; i < AppState.selectedPaths.size(); i++) {
                File sourceFile = new File(AppState.selectedPaths.get(i));
                // Only the file name is kept, so every file lands flat in destinationDir. A file
                // already there with that name is kept, and this one gets a number in front, e.g.
                // 1_a.jpg.
                File desFile = new File(destinationDir + "/" + sourceFile.getName());
                // If 1_a.jpg is taken too, n keeps rising to 2_a.jpg, 3_a.jpg and so on until a
                // free name turns up, so no existing file is overwritten.
                for (int n = 1; desFile.exists(); n++)
                    desFile = new File(destinationDir + "/" + n + "_" + sourceFile.getName());
                Log.e("--source", "" + sourceFile.toString());
                Log.e("desc", "" + desFile.toString());
                // Only the delete calls set this, so an exception while opening or copying leaves
                // it false.
                boolean deleted = false;
                // Try-with-resources closes both streams on every exit, including an exception
                // halfway through the copy. On success the explicit close calls run first, so the
                // source is closed before it is deleted, and closing these streams a second time
                // is harmless.
                try (InputStream in = new FileInputStream(sourceFile);
                     OutputStream out = new FileOutputStream(desFile)) {

                    // Copy the bits from input stream to output stream
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns up to 1024 bytes, or -1 at end of file, and only the bytes read
                    // are written. For example, a 2500-byte file goes out as 1024, 1024 and 452.
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    out.close();
                    in.close();
                    // A failed delete is retried once. If both tries fail, the copy stays in
                    // destinationDir and the original also stays in place.
                    deleted = sourceFile.delete();
                    if (!deleted)
                        deleted = sourceFile.delete();

                } catch (FileNotFoundException fnfe1) {
                    fnfe1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Runs only for a path whose file really moved. On API 20 and up the old path's
                // row is deleted from MediaStore. On API 19 a scan request is broadcast for the
                // path, and below that a MEDIA_MOUNTED broadcast is sent.
                if (!deleted)
                    continue;
                // mediaType 1 updates the Images table and 2 the Video table; for any other value
                // the file is moved with no media store update.
                if (AppState.mediaType == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        if (("video/*").equals("video/*")) {
                            // Deletes the rows whose DATA column equals the source's absolute
                            // path; no row is added for the new file under destinationDir.
                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media.DATA + "= ?", new String[]{sourceFile.getAbsolutePath()});
                        } else {
                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media.DATA + "= ?", new String[]{sourceFile.getAbsolutePath()});
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(sourceFile);
                        mediaScanIntent.setData(contentUri);
                        FolderPhotoActivity.this.sendBroadcast(mediaScanIntent);
                    } else {
                        FolderPhotoActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.fromFile(sourceFile)));
                    }
                } else if (AppState.mediaType == 2) {
                    // Same three API-level branches as for images, with the first delete here
                    // aimed at the Video table.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        if (("video/*").equals("video/*")) {
                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Video.Media.DATA + "= ?", new String[]{sourceFile.getAbsolutePath()});
                        } else {
                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media.DATA + "= ?", new String[]{sourceFile.getAbsolutePath()});
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(sourceFile);
                        mediaScanIntent.setData(contentUri);
                        FolderPhotoActivity.this.sendBroadcast(mediaScanIntent);
                    } else {
                        FolderPhotoActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.fromFile(sourceFile)));
                    }
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Runs on the UI thread after the loop ends, so the dialog closes only once every
            // selected path has been tried.
            progressDialog.dismiss();
            // For a mediaType other than 1 or 2, the dialog closes but this screen stays open.
            if (AppState.mediaType == 1) {
                Intent homeintent = new Intent(FolderPhotoActivity.this, PhotosActivity.class);
                // listChanged is set before the list screen starts, so that screen can read it on
                // arrival. CLEAR_TOP brings back an existing instance from the back stack instead
                // of adding another, and finish() drops this screen.
                AppState.listChanged = true;
                homeintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeintent);
                FolderPhotoActivity.this.finish();
            } else if (AppState.mediaType == 2) {
                Intent homeintent = new Intent(FolderPhotoActivity.this, VideoActivity.class);
                AppState.listChanged = true;
                homeintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeintent);
                FolderPhotoActivity.this.finish();
            }
        }
    }
}
