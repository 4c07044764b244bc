/*
 * Drives the vault screens under Robolectric: the home grid's six sections, the tip dialog, and
 * creating, listing, opening, renaming and deleting notes and credentials, plus the help texts.
 * The private helpers lay the RecyclerView out at a fixed size so its rows exist, type into and
 * click views by id, and read and write files straight in the vault folder that both lists share.
 * The tests check the files on disk as well as the screens. A note is stored as its text in
 * "<title>.txt". A credential is stored as website@#username@#password@#note in "<title>.ctxt".
 * Tests that open a file directly use openIntent, which sets the shared AppState.editExisting flag
 * before the form starts.
 */
package belriza.privacycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import belriza.privacycalculator.Activity.ChangePasswordActivity;
import belriza.privacycalculator.Activity.CreateCredentialsActivity;
import belriza.privacycalculator.Activity.CreateNoteActivity;
import belriza.privacycalculator.Activity.CredentialsActivity;
import belriza.privacycalculator.Activity.HelpActivity;
import belriza.privacycalculator.Activity.HomeActivity;
import belriza.privacycalculator.Activity.NotesActivity;
import belriza.privacycalculator.Activity.PhotosActivity;
import belriza.privacycalculator.Activity.VideoActivity;
import belriza.privacycalculator.Utility.AppState;
import belriza.privacycalculator.Utility.PrefsStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 16, 17 and 19: the home grid, notes, credentials and help. */
public class VaultTest extends AppTest {

    /**
     * A RecyclerView binds no rows until it is measured and laid out. Without this pass
     * findViewHolderForAdapterPosition would return null.
     */
    private RecyclerView list(Activity activity) {
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The list is laid out again on each call, so a row taken after a delete reflects the updated
     * adapter. A position past the end gives a null holder and a NullPointerException here.
     */
    private View row(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Creates the vault folder if needed and writes the text as UTF-8 without going through the
     * app, so a test can plant files of any shape.
     */
    private File write(String name, String text) throws Exception {
        vault().mkdirs();
        return Files.write(new File(vault(), name).toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The flag is set before the intent is used. The path goes in the "file" extra, the same extra
     * the list rows put on their own open intents, as the tests below check.
     */
    private Intent openIntent(Class<? extends Activity> activity, File file) {
        AppState.editExisting = true;
        return new Intent(app, activity).putExtra("file", file.getPath());
    }

    /** Opens the file in its form, types the title and one other field, and saves. */
    private void saveOpened(Class<? extends Activity> form, File file, String title, int id, String text) {
        Activity edit = start(form, openIntent(form, file));
        type(edit, R.id.edttitle, title);
        type(edit, id, text);
        click(edit, R.id.ivdone);
    }

    /** Renaming the opened item to the title of another one is refused, with both files kept. */
    private void assertRenameRefused(Activity edit, File opened, String otherName) throws Exception {
        // The opened file is read first so the test can show that the refused save left it
        // unchanged.
        String kept = read(opened);
        File other = write(otherName, "other");
        // The other file's name is typed without its extension, so "other.txt" gives "other",
        // which matches an existing file of the same kind.
        type(edit, R.id.edttitle, otherName.substring(0, otherName.lastIndexOf('.')));
        click(edit, R.id.ivdone);
        assertEquals("Please change title", ShadowToast.getTextOfLatestToast());
        assertEquals(kept, read(opened));
        assertEquals("other", read(other));
        // The form stays open so the user can pick another title.
        assertFalse(edit.isFinishing());
    }

    /** Job 11: six rows; each tap opens its section, the Facebook ones once the stand-in answers. */
    @Test
    public void homeRowsOpenTheirSections() {
        // The tip test below stores no password and does get a dialog at start. Here, with a
        // password stored, none is expected.
        storePassword("1234", "q", "a");
        HomeActivity home = start(HomeActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(6, list(home).getAdapter().getItemCount());
        Class<?>[] opens = {PhotosActivity.class, VideoActivity.class, NotesActivity.class,
                CredentialsActivity.class, ChangePasswordActivity.class, HelpActivity.class};
        String[] titles = {"Photos", "Videos", "Notes", "Credentials", "Change Password", "Help"};
        // For each row in order, the title must match, the tap must start the section at that
        // index, and no other start may be queued.
        for (int i = 0; i < 6; i++) {
            View row = row(home, i);
            assertEquals(titles[i], text(row, R.id.tvtitle));
            row.performClick();
            // One simulated second lets a delayed start run before the intent is checked.
            idleFor(1000);
            nextStarted(opens[i].asSubclass(Activity.class));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // This throws on null unless some dialog was created during the taps, and that dialog must
        // be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 11: the tip dialog shows on each start until OK stores DSHOW "true". */
    @Test
    public void homeTipShowsUntilOk() {
        start(HomeActivity.class);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // A second start builds a new tip dialog, since OK has not been pressed yet.
        start(HomeActivity.class);
        assertNotSame(tip, ShadowDialog.getLatestDialog());
        tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.btnOk).performClick();
        assertFalse(tip.isShowing());
        // OK stores DSHOW as the string "true" in the security settings.
        assertEquals("true", new PrefsStore(app).getSecuritySettings().get("DSHOW"));
        start(HomeActivity.class);
        // After OK, a new start shows no tip, so the latest dialog is still the dismissed one.
        assertSame(tip, ShadowDialog.getLatestDialog());
    }

    /** Job 11: offline, Credentials opens 600 ms after the loading dialog shows, not sooner. */
    @Test
    public void homeOfflineOpensAfterDelay() {
        storePassword("1234", "q", "a");
        // Clearing the active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeActivity home = start(HomeActivity.class);
        row(home, 3).performClick();
        // Polls in 10 ms steps for up to one second, because the loading dialog appears only after
        // the row's own delay.
        for (int t = 0; t < 1000 && ShadowDialog.getLatestDialog() == null; t += 10) {
            idleFor(10); // until the jump ends and the loading dialog shows
        }
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // At 580 ms after the dialog appears nothing may have started. The next 30 ms pass the 600
        // ms mark, so the start must then be queued.
        idleFor(580);
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(30);
        nextStarted(CredentialsActivity.class);
        assertFalse(loading.isShowing());
    }

    /** Job 16: add a note (title and text required), back on the list, open it to edit; renaming it to another note's title is refused and keeps it. */
    @Test
    public void noteCreateListAndOpen() throws Exception {
        grantStorage();
        NotesActivity notes = start(NotesActivity.class);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.lyt_noPhotos).getVisibility());
        click(notes, R.id.ivadd);
        CreateNoteActivity create = start(CreateNoteActivity.class, nextStarted(CreateNoteActivity.class));
        // Validation runs in order. An empty title is flagged first, then an empty description,
        // and a refused save writes no file.
        click(create, R.id.ivdone);
        assertEquals("Title is required", ((EditText) create.findViewById(R.id.edttitle)).getError().toString());
        type(create, R.id.edttitle, "my first note");
        click(create, R.id.ivdone);
        assertEquals("Description is required", ((EditText) create.findViewById(R.id.edtDesc)).getError().toString());
        // The vault folder may not exist yet, so its existence is checked before it is listed.
        assertFalse(vault().exists() && vault().list().length > 0);
        type(create, R.id.edtDesc, "Hello there");
        click(create, R.id.ivdone);
        // The file name is the title exactly as typed plus ".txt". The list shows it title-cased,
        // as "My First Note".
        File note = new File(vault(), "my first note.txt");
        assertTrue(note.exists());
        assertTrue(create.isFinishing());
        Intent back = nextStarted(NotesActivity.class);
        // The way back to the list carries FLAG_ACTIVITY_CLEAR_TOP, so a running list is brought
        // forward instead of stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        notes = start(NotesActivity.class, back);
        assertEquals(View.GONE, notes.findViewById(R.id.lyt_noPhotos).getVisibility());
        View row = row(notes, 0);
        assertEquals("My First Note", text(row, R.id.tvtitle));
        // The tap target is the row's rl_border view, not the row's root view.
        row.findViewById(R.id.rl_border).performClick();
        Intent open = nextStarted(CreateNoteActivity.class);
        assertEquals(note.getPath(), open.getStringExtra("file"));
        assertTrue(AppState.editExisting);
        create = start(CreateNoteActivity.class, open);
        // The form gets back the raw file name, "my first note", not the title-cased label.
        assertEquals("my first note", text(create.getWindow().getDecorView(), R.id.edttitle));
        assertEquals("Hello there", text(create.getWindow().getDecorView(), R.id.edtDesc));
        assertRenameRefused(create, note, "other.txt");
    }

    /** Job 17: add credentials (four fields required, note optional), list the website, open; renaming to another's title is refused and keeps them. */
    @Test
    public void credentialsCreateListAndOpen() throws Exception {
        grantStorage();
        CredentialsActivity list = start(CredentialsActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.lyt_noPhotos).getVisibility());
        click(list, R.id.ivadd);
        CreateCredentialsActivity create = start(CreateCredentialsActivity.class, nextStarted(CreateCredentialsActivity.class));
        int[] fields = {R.id.edttitle, R.id.edtwebsite, R.id.edtusername, R.id.edtpassword};
        String[] names = {"Title", "Website", "Username", "Password"};
        String[] values = {"bank", "bank.com", "me", "secret"};
        // Each pass fills one more field. The first empty field, in the order title, website,
        // username, password, gets the error, and nothing is started.
        for (int i = 0; i < 4; i++) {
            click(create, R.id.ivdone);
            assertEquals(names[i] + " is required", ((EditText) create.findViewById(fields[i])).getError().toString());
            assertNull(shadowOf(app).getNextStartedActivity());
            type(create, fields[i], values[i]);
        }
        click(create, R.id.ivdone);
        File file = new File(vault(), "bank.ctxt");
        // An empty note leaves the trailing separator, so the three fields give
        // "bank.com@#me@#secret@#".
        assertEquals("bank.com@#me@#secret@#", read(file));
        Intent back = nextStarted(CredentialsActivity.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        list = start(CredentialsActivity.class, back);
        View row = row(list, 0);
        assertEquals("Bank", text(row, R.id.tvtitle));
        // Credential rows show the website under the title.
        assertEquals("bank.com", text(row, R.id.tvweb));
        row.findViewById(R.id.rl_border).performClick();
        Intent open = nextStarted(CreateCredentialsActivity.class);
        assertEquals(file.getPath(), open.getStringExtra("file"));
        assertTrue(AppState.editExisting);
        CreateCredentialsActivity edit = start(CreateCredentialsActivity.class, open);
        View form = edit.getWindow().getDecorView();
        assertEquals("bank", text(form, R.id.edttitle));
        assertEquals("bank.com", text(form, R.id.edtwebsite));
        assertEquals("me", text(form, R.id.edtusername));
        assertEquals("secret", text(form, R.id.edtpassword));
        // An empty stored note opens as an empty note field.
        assertEquals("", text(form, R.id.edtnote));
        assertRenameRefused(edit, file, "card.ctxt");
    }

    /** Job 19: the help texts come from the string resources; back finishes the screen. */
    @Test
    public void helpShowsTextsAndGoesBack() {
        HelpActivity help = start(HelpActivity.class);
        // Each help text is the two string resources joined and rendered with Html.fromHtml in
        // compact mode, so the check holds whatever the resources say.
        String open = Html.fromHtml(help.getString(R.string.openlocker1) + help.getString(R.string.openlocker2), Html.FROM_HTML_MODE_COMPACT).toString();
        String recover = Html.fromHtml(help.getString(R.string.recover1) + help.getString(R.string.recover2), Html.FROM_HTML_MODE_COMPACT).toString();
        // The emptiness check keeps two empty texts from passing trivially.
        assertFalse(open.isEmpty() || recover.isEmpty());
        assertEquals(open, text(help.getWindow().getDecorView(), R.id.tvtext));
        assertEquals(recover, text(help.getWindow().getDecorView(), R.id.tvtext1));
        click(help, R.id.ivback);
        assertTrue(help.isFinishing());
    }

    /** Credentials files of three and four fields open with the right fields, the note only for four. */
    @Test
    public void credentialsOpenThreeOrFourFields() throws Exception {
        // "x.ctxt" holds three fields with no note part. "y.ctxt" holds four.
        View three = start(CreateCredentialsActivity.class, openIntent(CreateCredentialsActivity.class, write("x.ctxt", "a@#b@#c"))).getWindow().getDecorView();
        View four = start(CreateCredentialsActivity.class, openIntent(CreateCredentialsActivity.class, write("y.ctxt", "a@#b@#c@#d"))).getWindow().getDecorView();
        for (View form : new View[] {three, four}) {
            assertEquals("a", text(form, R.id.edtwebsite));
            assertEquals("b", text(form, R.id.edtusername));
            assertEquals("c", text(form, R.id.edtpassword));
        }
        // With only three parts the note field stays empty, and the other three fields still map
        // in order.
        assertEquals("", text(three, R.id.edtnote));
        assertEquals("d", text(four, R.id.edtnote));
    }

    /** A note, and a credential's note, of two lines open with both lines and save unchanged. */
    @Test
    public void twoLineNotesKeepTheirLines() throws Exception {
        // The newline sits inside the note text and inside the credential's last field. Both forms
        // must load and write back the whole content, newline included.
        File note = write("l.txt", "one\ntwo");
        File cred = write("l.ctxt", "w@#u@#p@#one\ntwo");
        Activity edit = start(CreateNoteActivity.class, openIntent(CreateNoteActivity.class, note));
        assertEquals("one\ntwo", text(edit.getWindow().getDecorView(), R.id.edtDesc));
        click(edit, R.id.ivdone);
        assertEquals("one\ntwo", read(note));
        edit = start(CreateCredentialsActivity.class, openIntent(CreateCredentialsActivity.class, cred));
        assertEquals("one\ntwo", text(edit.getWindow().getDecorView(), R.id.edtnote));
        click(edit, R.id.ivdone);
        assertEquals("w@#u@#p@#one\ntwo", read(cred));
    }

    /** An existing title is refused without overwriting; editing under a new title, or its own, replaces the old file. */
    @Test
    public void existingTitleRefusedAndEditRenames() throws Exception {
        File note = write("a.txt", "old");
        File cred = write("c.ctxt", "w@#u@#p@#n");
        // A new note titled "a" clashes with "a.txt", so the save is refused with a toast and the
        // old text stays.
        CreateNoteActivity newNote = start(CreateNoteActivity.class);
        type(newNote, R.id.edttitle, "a");
        type(newNote, R.id.edtDesc, "new");
        click(newNote, R.id.ivdone);
        assertEquals("Please change title", ShadowToast.getTextOfLatestToast());
        assertEquals("old", read(note));
        assertFalse(newNote.isFinishing());
        CreateCredentialsActivity newCred = start(CreateCredentialsActivity.class);
        for (int id : new int[] {R.id.edttitle, R.id.edtwebsite, R.id.edtusername, R.id.edtpassword}) {
            type(newCred, id, "c");
        }
        // Resetting the toasts makes the next check see a toast from the credentials form, not the
        // note form's earlier one.
        ShadowToast.reset();
        click(newCred, R.id.ivdone);
        assertEquals("Please change title", ShadowToast.getTextOfLatestToast());
        assertEquals("w@#u@#p@#n", read(cred));
        // A refused save starts no list.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Saving an opened "a.txt" under the title "b" writes "b.txt" and deletes "a.txt".
        saveOpened(CreateNoteActivity.class, note, "b", R.id.edtDesc, "changed");
        assertFalse(note.exists());
        File renamed = new File(vault(), "b.txt");
        assertEquals("changed", read(renamed));
        // Each successful save starts the list again.
        nextStarted(NotesActivity.class);
        // Saving under its own title is not a clash, so the file is overwritten in place.
        saveOpened(CreateNoteActivity.class, renamed, "b", R.id.edtDesc, "again");
        assertEquals("again", read(renamed));
        nextStarted(NotesActivity.class);
        // Renaming a credential with an empty note still writes the trailing separator,
        // "w@#u@#p@#".
        saveOpened(CreateCredentialsActivity.class, cred, "d", R.id.edtnote, "");
        assertFalse(cred.exists());
        File renamedCred = new File(vault(), "d.ctxt");
        assertEquals("w@#u@#p@#", read(renamedCred));
        nextStarted(CredentialsActivity.class);
        saveOpened(CreateCredentialsActivity.class, renamedCred, "d", R.id.edtnote, "n2");
        assertEquals("w@#u@#p@#n2", read(renamedCred));
        nextStarted(CredentialsActivity.class);
    }

    /** Each list takes only its own kind from the shared folder, shows the empty view without any, and delete drops file and row. */
    @Test
    public void listsPickTheirKindAndDelete() throws Exception {
        // Two notes and one credential share the folder, so each list must pick files by
        // extension.
        File note = write("n.txt", "text");
        write("m.txt", "more");
        File cred = write("c.ctxt", "site@#u@#p");
        grantStorage();
        NotesActivity notes = start(NotesActivity.class);
        CredentialsActivity creds = start(CredentialsActivity.class);
        assertEquals(2, list(notes).getAdapter().getItemCount());
        assertEquals(1, list(creds).getAdapter().getItemCount());
        assertEquals("site", text(row(creds, 0), R.id.tvweb));

        row(creds, 0).findViewById(R.id.ivdelete).performClick();
        assertFalse(cred.exists());
        // The delete removes both the file and the row without restarting the screen.
        assertEquals(0, list(creds).getAdapter().getItemCount());
        // The order of the two notes is not fixed, so the test looks for the row titled "N", which
        // is "n.txt" title-cased.
        int at = text(row(notes, 0), R.id.tvtitle).equals("N") ? 0 : 1;
        row(notes, at).findViewById(R.id.ivdelete).performClick();
        assertFalse(note.exists());
        assertEquals(1, list(notes).getAdapter().getItemCount());
        assertEquals("M", text(row(notes, 0), R.id.tvtitle));

        // A new credentials list with no ".ctxt" files left shows the empty view.
        assertEquals(View.VISIBLE, start(CredentialsActivity.class).findViewById(R.id.lyt_noPhotos).getVisibility());
        new File(vault(), "m.txt").delete();
        // A lone ".ctxt" file still leaves the notes list empty, so the empty view shows and the
        // RecyclerView is hidden.
        write("only.ctxt", "s@#u@#p");
        notes = start(NotesActivity.class);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.lyt_noPhotos).getVisibility());
        assertEquals(View.GONE, notes.findViewById(R.id.recycler_view).getVisibility());
    }
}
