/*
 * Lists stored credential entries from the app's hidden `.files` folder on external storage and
 * opens `CreateCredentialsActivity` to add or edit one. `onCreate` sets up the `RecyclerView` and
 * starts a `LoadCredentialsTask`; on Android M and later it starts the task only after Dexter
 * reports both storage permissions granted. The task rebuilds the shared `credentials` list from
 * files whose paths contain ".ctxt". It then shows either that list through `SavedFileAdapter` or
 * the empty view. A tapped row sets `AppState.editExisting` and passes that row's file path as the
 * "file" extra.
 */
package belriza.privacycalculator.Activity;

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

import app.filemanager.SavedFileAdapter;
import belriza.privacycalculator.R;
import belriza.privacycalculator.Utility.AppState;
import belriza.privacycalculator.Utility.LargeDividerDecoration;
import listener.OnItemClickListener;
import model.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CredentialsActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView backButton,addButton,unlockButton,addPhotosButton;

    Intent intent;
    private SavedFileAdapter adapter;
    LinearLayout emptyView;
    private RecyclerView recyclerView;

    /**
     * Shared by the task's phases and `onItemClick`; it is replaced with a new list at each load,
     * and adapter positions index into it.
     */
    List<PhotoItem> credentials ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credentials);

        backButton = (ImageView) findViewById(R.id.ivback);
        unlockButton = (ImageView) findViewById(R.id.ivunlock);
        addButton = (ImageView) findViewById(R.id.ivadd);
        emptyView = (LinearLayout) findViewById(R.id.lyt_noPhotos);
        addPhotosButton = (ImageView) findViewById(R.id.iv_add_photos);


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new LargeDividerDecoration(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Both branches load the list the same way; the only difference is that a pending
        // `listChanged` flag is cleared.
        if (AppState.listChanged) {
            // From API 23 storage access needs runtime permission, so there loading waits for the
            // permission callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermissions();
            } else {
                LoadCredentialsTask task = new LoadCredentialsTask();
                task.execute();
            }
            AppState.listChanged = false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermissions();
            } else {
                LoadCredentialsTask task = new LoadCredentialsTask();
                task.execute();
            }
        }

        backButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addPhotosButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivback: // back
                onBackPressed();
                break;

            case R.id.ivadd: // add credentials
                intent = new Intent(CredentialsActivity.this, CreateCredentialsActivity.class);
                startActivity(intent);
                break;

            // A second add control, handled exactly like `ivadd`.
            case R.id.iv_add_photos: // add credentials
                intent = new Intent(CredentialsActivity.this, CreateCredentialsActivity.class);
                startActivity(intent);
                break;
        }
    }

    public final class LoadCredentialsTask extends AsyncTask implements OnItemClickListener {
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before loading and gives each load a fresh empty list, so
            // entries are not doubled across reloads.
            credentials = new ArrayList<>();
            credentials.clear();
        }

        @Override
        protected final Object doInBackground(Object[] pArgs) {
            // Must match the folder `CreateCredentialsActivity` writes to; this runs off the UI
            // thread so listing the directory does not block the screen.
            File root = new File(Environment.getExternalStorageDirectory() + "/Android/data/");
            File appDir = new File(root.toString() + "/" + getPackageName() + "/");
            File files = new File(appDir.toString() + "/.files/");

            loadCredentialFiles(files);
            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the UI thread after loading; a new adapter is built each time over the
            // freshly loaded list.
            if (credentials.size() != 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                adapter = new SavedFileAdapter(CredentialsActivity.this, credentials, this);
                recyclerView.setAdapter(adapter);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onItemClick(int position) { //click on item will redirect to CreateCredentialsActivity
            // Sets the flag `CreateCredentialsActivity` checks before loading the file named by
            // the "file" extra into its form.
            AppState.editExisting = true;
            Intent intent = new Intent(CredentialsActivity.this, CreateCredentialsActivity.class);
            intent.putExtra("file", credentials.get(position).path);
            startActivity(intent);
        }
    }

    public final void loadCredentialFiles(File fl) { //collects all files with the credentials extension, in reverse listing order
        // Note files share this folder with a `.txt` extension, so the ".ctxt" check, which
        // matches anywhere in the path, keeps only credential entries. A missing or unreadable
        // folder gives null here and adds nothing, and the order is the reverse of whatever
        // `listFiles` returns.
        File[] files = fl.listFiles();
        if (files != null) {
            int size = files.length;
            for (int i = size-1; i >= 0; i--) {
                String path = files[i].toString();
                if (path.contains(".ctxt")) {
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.path = path;
                    credentials.add(photoItem);
                }
            }
        }
    }

    private void requestStoragePermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // If either permission is denied, no task runs and the list is not loaded.
                        if (report.areAllPermissionsGranted()) { // check if all permissions are granted or not
                            LoadCredentialsTask task = new LoadCredentialsTask();
                            task.execute();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request instead of showing a rationale, so the system
                        // permission prompt appears again.
                        token.continuePermissionRequest();
                    }
                }).check();
    }
}
