/*
 * Checks hiding and unhiding of photos and videos against Store, an in-memory content provider
 * registered under the "media" authority so that the app's MediaStore queries and deletes reach
 * it. Each test writes real files under external storage or the vault and adds matching Store
 * rows, then drives the list, folder and grid activities by clicks. Afterwards it checks the moved
 * files and the rows Store has left. Row order in the folder grid comes from the datetaken values
 * the tests pick, which is how a tap position maps to a known file.
 */
package belriza.privacycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.filemanager.HiddenPhotoAdapter;

import belriza.privacycalculator.Activity.FolderActivity;
import belriza.privacycalculator.Activity.FolderPhotoActivity;
import belriza.privacycalculator.Activity.PhotosActivity;
import belriza.privacycalculator.Activity.VideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12–15: hiding and unhiding photos and videos, over a MediaStore of our own. */
public class MediaTest extends AppTest {

    /** The MediaStore: rows {table ("images" or "video"), _data, bucket_display_name, datetaken}. */
    public static class Store extends ContentProvider {
        /**
         * Column order matches each row array, so indexOf gives the array slot: for example
         * "_data" is index 1.
         */
        static final List<String> COLUMNS = Arrays.asList("table", "_data", "bucket_display_name", "datetaken");
        final List<String[]> rows = new ArrayList<>();

        void add(String table, String path, String bucket, long taken) {
            rows.add(new String[]{table, path, bucket, String.valueOf(taken)});
        }

        /**
         * Lists the _data paths still stored for one table, in insertion order, so tests can check
         * which rows a hide deleted.
         */
        List<String> paths(String table) {
            List<String> paths = new ArrayList<>();
            for (String[] row : rows) {
                if (row[0].equals(table)) {
                    paths.add(row[1]);
                }
            }
            return paths;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String[]> found = new ArrayList<>();
            for (String[] row : rows) {
                if (row[0].equals(uri.getPathSegments().get(1))) {
                    found.add(row);
                }
            }
            // Only this exact sort string reorders the rows, newest first, so rows taken at 200
            // and 100 come out 200, 100. Any other sort keeps insertion order.
            if ("datetaken DESC".equals(sort)) {
                found.sort((a, b) -> Long.compare(Long.parseLong(b[3]), Long.parseLong(a[3])));
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : found) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            if ("_data=?".equals(selection.replace(" ", ""))) {
                rows.removeIf(row -> row[0].equals(uri.getPathSegments().get(1)) && row[1].equals(args[0]));
            }
            // Reports how many rows were removed, as the difference in size before and after.
            return before - rows.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Store store;

    @Before
    public void registerMediaStore() {
        // Robolectric creates the provider and registers it, and the instance is kept so tests can
        // add rows and read what remains.
        store = Robolectric.setupContentProvider(Store.class, "media");
    }

    private static File file(File dir, String name, int size) throws IOException {
        // mkdirs comes first so the stream can open inside a new folder. The size matters because
        // the hidden lists skip files of 1 KB or less (see listsShowOnlyTheirKind).
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** A 2 KB file in DCIM/<bucket> with its MediaStore row. */
    private File media(String table, String bucket, long taken, String name) throws IOException {
        File file = file(new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket), name, 2048);
        store.add(table, file.getPath(), bucket, taken);
        return file;
    }

    private static View row(Activity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int count(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Taps a cell of FolderPhotoActivity's grid. */
    private static void tap(Activity grid, int position) {
        GridView view = grid.findViewById(R.id.gridview);
        // Builds a fresh cell through the adapter with no recycled view and clicks its button, so
        // any position can be tapped whether or not the GridView has laid it out.
        view.getAdapter().getView(position, null, view).findViewById(R.id.imageButton1).performClick();
    }

    /** Job 12: Photos, add, the image folders, a folder's photos drawn (crossfaded in from the placeholder), one selected, done: it moves into the vault, its row goes, Photos lists it. */
    @Test
    public void hidePhotos() throws Exception {
        // a is taken later (200 against 100), so it sorts first in the folder grid and tap(grid,
        // 0) selects a rather than b.
        File a = media("images", "Camera", 200, "a.jpg");
        File b = media("images", "Camera", 100, "b.jpg");
        grantStorage();
        PhotosActivity photos = start(PhotosActivity.class);
        assertEquals(View.VISIBLE, visibility(photos, R.id.lyt_noPhotos));
        photos.findViewById(R.id.ivadd).performClick();
        FolderActivity folders = start(FolderActivity.class, nextStarted(FolderActivity.class));
        assertEquals("Photo Gallery", text(folders.findViewById(R.id.tvtitle)));
        assertEquals(1, count(folders));
        assertEquals("Camera", text(row(folders, 0, R.id.tvtitle)));
        assertEquals("2 Image(s)", text(row(folders, 0, R.id.tvcount)));
        row(folders, 0, R.id.root).performClick();
        Intent open = nextStarted(FolderPhotoActivity.class);
        // The folder's index in the list is passed on, and Camera is the only image folder, so it
        // is 0.
        assertEquals(0, open.getIntExtra("photovalue", -1));

        FolderPhotoActivity grid = start(FolderPhotoActivity.class, open);
        ImageView cell = ((GridView) grid.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.imageButton1);
        // The grid cell starts with a placeholder and is crossfaded in once the thumbnail loads,
        // so the test waits until its drawable becomes a TransitionDrawable.
        waitFor(() -> cell.getDrawable() instanceof TransitionDrawable);
        tap(grid, 0);
        assertEquals("1 items selected", text(grid.findViewById(R.id.tvselected)));
        grid.findViewById(R.id.ivdone).performClick();
        // Lets work posted by the done click finish before the file system and Store are checked.
        idle();
        assertEquals(2048, new File(vault(), "a.jpg").length());
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals(Arrays.asList(b.getPath()), store.paths("images"));
        assertTrue(grid.isFinishing());

        // Finishing the grid starts PhotosActivity again, which now lists the one hidden photo.
        photos = start(PhotosActivity.class, nextStarted(PhotosActivity.class));
        assertEquals(View.GONE, visibility(photos, R.id.lyt_noPhotos));
        assertEquals(1, count(photos));
    }

    /** Job 13: none selected asks for one; a second tap unselects; unlock moves the selected photo to Privacy Calculator. */
    @Test
    public void unhidePhotos() throws Exception {
        file(vault(), "a.jpg", 2048);
        file(vault(), "b.jpg", 2048);
        grantStorage();
        PhotosActivity photos = start(PhotosActivity.class);
        assertEquals(2, count(photos));
        photos.findViewById(R.id.ivunlock).performClick();
        assertEquals("Please select atleast one image", ShadowToast.getTextOfLatestToast());

        // Taps 0 and 1, then 1 again to unselect it, leaving exactly one selection.
        row(photos, 0, R.id.thumbnail).performClick();
        row(photos, 1, R.id.thumbnail).performClick();
        row(photos, 1, R.id.thumbnail).performClick();
        RecyclerView list = photos.findViewById(R.id.recycler_view);
        // The order of the two vault files in the list is not fixed, so the chosen file is read
        // from the adapter's selection rather than assumed.
        List<String> selected = ((HiddenPhotoAdapter) list.getAdapter()).selectedPaths;
        assertEquals(1, selected.size());
        File chosen = new File(selected.get(0));
        File other = new File(vault(), chosen.getName().equals("a.jpg") ? "b.jpg" : "a.jpg");
        photos.findViewById(R.id.ivunlock).performClick();
        idle();
        assertEquals("Photo unhide successfully", ShadowToast.getTextOfLatestToast());
        // Unhidden files land in the "Privacy Calculator" folder under external storage, keeping
        // their names and their 2048 bytes.
        File out = new File(Environment.getExternalStorageDirectory(), "Privacy Calculator/" + chosen.getName());
        assertEquals(2048, out.length());
        assertFalse(chosen.exists());
        assertTrue(other.exists());
        assertEquals(1, count(photos));
    }

    /** Job 14: Videos, add, the video folders (not the images), a video selected, done: into the vault, its video row goes. */
    @Test
    public void hideVideos() throws Exception {
        File clip = media("video", "Movies", 100, "clip.mp4");
        // An image row sits beside the video to show the Video Gallery lists only video buckets
        // and that hiding deletes only the video row.
        File photo = media("images", "Camera", 300, "a.jpg");
        grantStorage();
        start(VideoActivity.class).findViewById(R.id.iv_add_photos).performClick();
        FolderActivity folders = start(FolderActivity.class, nextStarted(FolderActivity.class));
        assertEquals("Video Gallery", text(folders.findViewById(R.id.tvtitle)));
        assertEquals(1, count(folders));
        assertEquals("Movies", text(row(folders, 0, R.id.tvtitle)));
        assertEquals("1 Video(s)", text(row(folders, 0, R.id.tvcount)));
        row(folders, 0, R.id.root).performClick();

        FolderPhotoActivity grid = start(FolderPhotoActivity.class, nextStarted(FolderPhotoActivity.class));
        tap(grid, 0);
        grid.findViewById(R.id.ivdone).performClick();
        idle();
        assertTrue(new File(vault(), "clip.mp4").exists());
        assertFalse(clip.exists());
        assertEquals(Collections.emptyList(), store.paths("video"));
        assertEquals(Arrays.asList(photo.getPath()), store.paths("images"));
        assertEquals(1, count(start(VideoActivity.class, nextStarted(VideoActivity.class))));
    }

    /** Job 15: a hidden video selected, unlock: it moves to Privacy Calculator and the list empties. */
    @Test
    public void unhideVideos() throws Exception {
        File clip = file(vault(), "clip.mp4", 2048);
        grantStorage();
        VideoActivity videos = start(VideoActivity.class);
        row(videos, 0, R.id.thumbnail).performClick();
        videos.findViewById(R.id.ivunlock).performClick();
        idle();
        assertEquals("Video unhide successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Privacy Calculator/clip.mp4").exists());
        assertFalse(clip.exists());
        assertEquals(View.VISIBLE, visibility(videos, R.id.lyt_noPhotos));
    }

    /** Jobs 12–15, the lists: the empty view when nothing is hidden; Photos lists only .jpg/.png/.jpeg over 1 KB, Videos only videos. */
    @Test
    public void listsShowOnlyTheirKind() throws Exception {
        grantStorage();
        PhotosActivity photos = start(PhotosActivity.class);
        assertEquals(View.VISIBLE, visibility(photos, R.id.lyt_noPhotos));
        assertEquals(View.GONE, visibility(photos, R.id.recycler_view));
        assertEquals(View.VISIBLE, visibility(start(VideoActivity.class), R.id.lyt_noPhotos));

        // a.jpg at 1025 bytes is listed and small.jpg at 1024 is not, so Photos shows a, b and c
        // (3). clip.mp4 is the only video, and note.txt is in neither list.
        file(vault(), "a.jpg", 1025);
        file(vault(), "b.png", 2048);
        file(vault(), "c.jpeg", 2048);
        file(vault(), "small.jpg", 1024);
        file(vault(), "clip.mp4", 2048);
        file(vault(), "note.txt", 2048);
        photos = start(PhotosActivity.class);
        assertEquals(View.GONE, visibility(photos, R.id.lyt_noPhotos));
        assertEquals(3, count(photos));
        assertEquals(1, count(start(VideoActivity.class)));
    }

    /** Job 12's rules: done with none selected only asks; a second tap unselects; only the selected files move and only their image rows go. */
    @Test
    public void hideMovesOnlyTheSelected() throws Exception {
        // Taken at 300, 200 and 100, the grid order is a, b, c.
        File a = media("images", "Camera", 300, "a.jpg");
        File b = media("images", "Camera", 200, "b.jpg");
        File c = media("images", "Camera", 100, "c.jpg");
        // A video row with a's path checks that hiding a deletes only its image row.
        store.add("video", a.getPath(), "Camera", 300);
        grantStorage();
        // FolderActivity is started first so its folder list exists before the grid opens without
        // any extras.
        start(FolderActivity.class);
        FolderPhotoActivity grid = start(FolderPhotoActivity.class);
        grid.findViewById(R.id.ivdone).performClick();
        assertEquals("Please select atleast one image", ShadowToast.getTextOfLatestToast());
        // With nothing selected, done only shows the toast and the vault is never created.
        assertFalse(vault().exists());

        tap(grid, 0);
        tap(grid, 1);
        tap(grid, 2);
        // Taps 0, 1, 2, then 1 again: b is unselected, leaving a and c, hence "2 items selected".
        tap(grid, 1);
        assertEquals("2 items selected", text(grid.findViewById(R.id.tvselected)));
        grid.findViewById(R.id.ivdone).performClick();
        idle();
        assertTrue(new File(vault(), "a.jpg").exists());
        assertTrue(new File(vault(), "c.jpg").exists());
        assertFalse(new File(vault(), "b.jpg").exists());
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals(Arrays.asList(b.getPath()), store.paths("images"));
        assertEquals(Arrays.asList(a.getPath()), store.paths("video"));
    }

    /** Job 12: a selected file that can't be copied (its row's file is gone) keeps its row; the others move. */
    @Test
    public void hideKeepsTheRowOfAFileNotMoved() throws Exception {
        File a = media("images", "Camera", 200, "a.jpg");
        // This row has no file on disk, and at time 100 it sorts second. Its copy fails, so its
        // row must stay while a still moves.
        store.add("images", a.getParent() + "/gone.jpg", "Camera", 100);
        grantStorage();
        start(FolderActivity.class);
        FolderPhotoActivity grid = start(FolderPhotoActivity.class);
        tap(grid, 0);
        tap(grid, 1);
        grid.findViewById(R.id.ivdone).performClick();
        idle();
        assertFalse(a.exists());
        assertEquals(Arrays.asList(a.getParent() + "/gone.jpg"), store.paths("images"));
    }

    /** Job 12: a photo named like one already hidden is hidden beside it, not over it. */
    @Test
    public void hideKeepsAHiddenFileOfTheSameName() throws Exception {
        // The existing hidden file has a different size (1500 against 2048), so the checks can
        // tell it from the newly hidden one, which is given the name 1_a.jpg.
        file(vault(), "a.jpg", 1500);
        media("images", "Camera", 100, "a.jpg");
        grantStorage();
        start(FolderActivity.class);
        FolderPhotoActivity grid = start(FolderPhotoActivity.class);
        tap(grid, 0);
        grid.findViewById(R.id.ivdone).performClick();
        idle();
        assertEquals(1500, new File(vault(), "a.jpg").length());
        assertEquals(2048, new File(vault(), "1_a.jpg").length());
    }

    /** Job 12's folder list: image rows grouped by bucket (those with none together), folders by their newest item, paths newest first, counts; a tap opens that folder. */
    @Test
    public void foldersGroupByBucketNewestFirst() {
        // These rows have no files on disk, since the folder list is built from the rows alone.
        store.add("images", "/s/Camera/a.jpg", "Camera", 100);
        store.add("images", "/s/Shots/s1.jpg", "Shots", 300);
        store.add("images", "/s/Camera/b.jpg", "Camera", 200);
        store.add("images", "/s/Wa/w.jpg", "Wa", 150);
        store.add("images", "/s/Shots/s2.jpg", "Shots", 50);
        store.add("video", "/s/Movies/m.mp4", "Movies", 999);
        // Rows with a null bucket are grouped into one folder of their own.
        store.add("images", "/s/n1.jpg", null, 120);
        store.add("images", "/s/n2.jpg", null, 10);
        grantStorage();
        FolderActivity folders = start(FolderActivity.class);
        // Folders are ordered by their newest item: Shots 300, Camera 200, Wa 150, then the
        // null-bucket folder at 120. The Movies video row is left out, so there are 4 folders.
        String[][] shown = {{"Shots", "2 Image(s)"}, {"Camera", "2 Image(s)"}, {"Wa", "1 Image(s)"}};
        assertEquals(4, count(folders));
        for (int i = 0; i < 3; i++) {
            assertEquals(shown[i][0], text(row(folders, i, R.id.tvtitle)));
            assertEquals(shown[i][1], text(row(folders, i, R.id.tvcount)));
        }
        // Within a folder, paths run newest first: s1 (300) before s2 (50), b (200) before a
        // (100), n1 (120) before n2 (10).
        assertEquals(Arrays.asList("/s/Shots/s1.jpg", "/s/Shots/s2.jpg"), FolderActivity.folders.get(0).paths);
        assertEquals(Arrays.asList("/s/Camera/b.jpg", "/s/Camera/a.jpg"), FolderActivity.folders.get(1).paths);
        assertEquals(Arrays.asList("/s/n1.jpg", "/s/n2.jpg"), FolderActivity.folders.get(3).paths);

        // Row 1 is Camera, so the grid opens showing that folder's name and its 2 images.
        row(folders, 1, R.id.root).performClick();
        FolderPhotoActivity grid = start(FolderPhotoActivity.class, nextStarted(FolderPhotoActivity.class));
        assertEquals("Camera", text(grid.findViewById(R.id.tvfolder)));
        assertEquals("2 Images", text(grid.findViewById(R.id.tvtotal)));
    }
}
