/*
 * Drives the file manager's activity under Robolectric to check file operations end to end:
 * creating, renaming, properties, deleting, copying, cutting, pasting, sharing and the full-screen
 * image menu. Tests seed files with file(), call start(), walk into a folder with open(), then act
 * through a row popup, the multi-select menu or a dialog found by its fragment tag. Results are
 * checked in three places: on disk, in the shown names(), and in the MediaStore index through
 * indexed(). Deletes and pastes are checked after runTasks(), and one check shows a file still
 * present before that call.
 */
package com.zalterex.FileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalterex.filemanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;

public class FileOpsTest extends AppTest {

    /**
     * Starts at the internal-memory tile and clicks each named entry in turn. The position is
     * looked up in names() again after each step because the list changes with every folder; a
     * name that is not shown gives indexOf -1.
     */
    void open(String... folders) {
        tap(R.id.internalMemory);
        for (String f : folders) {
            click(names().indexOf(f));
        }
    }

    /**
     * Goes back one level through the activity's own back handling, then calls idle() so the next
     * names() lookup sees the folder it returned to.
     */
    void up() {
        activity.onBackPressed();
        idle();
    }

    /**
     * Opens the row popup for the named entry and clicks one of its actions by view id, such as
     * R.id.txtRename or R.id.txtDelete.
     */
    void pick(String name, int id) {
        popup(names().indexOf(name)).findViewById(id).performClick();
        idle();
    }

    /**
     * Finds a dialog fragment by the tag it was shown with and returns its content view; the cast
     * fails if the tag belongs to something that is not a DialogFragment.
     */
    View dialog(String tag) {
        return ((DialogFragment) shown(tag)).getView();
    }

    void press(String tag, int id) {
        dialog(tag).findViewById(id).performClick();
        idle();
    }

    String text(String tag, int id) {
        return ((TextView) dialog(tag).findViewById(id)).getText().toString();
    }

    /**
     * Fills the name field that the create and rename dialogs share, then presses OK. With an
     * empty name the dialog stays open, so a test can read the field's error afterwards.
     */
    void type(String tag, String name) {
        ((EditText) dialog(tag).findViewById(R.id.folderOrFileName)).setText(name);
        press(tag, R.id.ok);
    }

    CharSequence title() {
        return activity.getSupportActionBar().getTitle();
    }

    /**
     * Takes the next started activity, requires it to be a chooser, and returns the intent it
     * wraps. Each call consumes one started activity.
     */
    Intent chosen() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Queries the MediaStore external files table for a row whose _data column equals the absolute
     * path, and closes the cursor before returning.
     */
    boolean indexed(File f) {
        Cursor c = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, "_data = ?", new String[]{f.getAbsolutePath()}, null);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    /**
     * Returns only the first line, or an empty string for an empty file. This is enough for the
     * one-word contents the tests write.
     */
    String read(File f) throws Exception {
        Scanner s = new Scanner(f);
        String t = s.hasNextLine() ? s.nextLine() : "";
        s.close();
        return t;
    }

    /** The + button creates a file or a folder (opened) here; empty names refused, clashes get _copy. */
    @Test
    public void newFileAndFolder() throws Exception {
        File a = file("docs/a.txt", "A");
        start();
        open("docs");
        tap(R.id.fab);
        tap(R.id.createNewFile);
        // An empty name is refused: the field shows rename_empty_msg and the folder still holds
        // only a.txt.
        type("CreateFolderFileDialogFragment", "");
        EditText name = (EditText) dialog("CreateFolderFileDialogFragment").findViewById(R.id.folderOrFileName);
        assertEquals(activity.getString(R.string.rename_empty_msg), name.getError().toString());
        assertEquals(1, a.getParentFile().list().length);
        // An existing name is not overwritten. Instead, _copy is appended after the whole name,
        // extension included, which gives a.txt_copy.
        type("CreateFolderFileDialogFragment", "a.txt");
        assertTrue(new File(a.getParentFile(), "a.txt_copy").isFile());
        assertTrue(names().contains("a.txt_copy"));
        tap(R.id.fab);
        tap(R.id.createNewFolder);
        type("CreateFolderFileDialogFragment", "sub");
        File sub = new File(a.getParentFile(), "sub");
        assertTrue(sub.isDirectory());
        // Creating a folder also opens it, so the path bar shows the new folder and its list is
        // empty.
        assertEquals(sub.getPath(), ((TextView) screen().getView().findViewById(R.id.txtPath)).getText().toString());
        assertEquals(0, names().size());
    }

    /** Rename from the popup, with the current name offered; empty refused, cancel keeps the file. */
    @Test
    public void rename() throws Exception {
        File a = file("r/a.txt", "A");
        start();
        open("r");
        pick("a.txt", R.id.txtRename);
        // The rename dialog opens with the current name already filled in.
        EditText name = (EditText) dialog("RenameFile").findViewById(R.id.folderOrFileName);
        assertEquals("a.txt", name.getText().toString());
        type("RenameFile", "");
        assertEquals(activity.getString(R.string.rename_empty_msg), name.getError().toString());
        // Cancel closes the dialog without touching the file.
        press("RenameFile", R.id.cancel);
        assertTrue(a.exists());
        pick("a.txt", R.id.txtRename);
        // The rename keeps the content, so b.txt still reads A, and the list shows only the new
        // name.
        type("RenameFile", "b.txt");
        assertFalse(a.exists());
        assertEquals("A", read(new File(a.getParentFile(), "b.txt")));
        assertEquals(Arrays.asList("b.txt"), names());
    }

    /** A rename in a category list shows at once and after Refresh; the index follows files and folders. */
    @Test
    public void renameInCategoryListMovesIndex() throws Exception {
        File notes = file("Documents/notes.txt", "N");
        File song = file("Music/tune.mp3", "T");
        start();
        // A rename inside the Documents category list must show at once and again after Refresh.
        // The index must then hold the new path and drop the old one.
        tap(R.id.documents);
        pick("notes.txt", R.id.txtRename);
        type("RenameFile", "todo.txt");
        assertEquals(Arrays.asList("todo.txt"), names());
        menu(R.id.action_refresh);
        assertEquals(Arrays.asList("todo.txt"), names());
        assertTrue(indexed(new File(notes.getParentFile(), "todo.txt")));
        assertFalse(indexed(notes));
        // Back at home, open() with no folders stops at the internal-storage root. Renaming the
        // Music folder must move its child's index row too: Songs/tune.mp3 is indexed and
        // Music/tune.mp3 is not.
        up();
        open();
        pick("Music", R.id.txtRename);
        type("RenameFile", "Songs");
        assertTrue(indexed(new File(root, "Songs/tune.mp3")));
        assertFalse(indexed(song));
    }

    /** Properties of a folder (total size of files under it) and of a file. */
    @Test
    public void properties() throws Exception {
        File n = file("p/n.txt", "hello");
        file("p/d/x.txt", "12345678");
        file("p/d/e/y.txt", "1234");
        start();
        open("p");
        // The folder size sums files in every nested level but leaves out siblings. x.txt has 8
        // bytes and e/y.txt has 4, so d shows 12; n.txt, which sits beside d, is not counted.
        pick("d", R.id.txtProperties);
        String tag = "FileProperties";
        assertEquals("d", text(tag, R.id.propName));
        assertEquals(n.getParent(), text(tag, R.id.propFolder));
        assertEquals(Formatter.formatFileSize(activity, 12), text(tag, R.id.propSize));
        assertEquals("Folder", text(tag, R.id.propType));
        press(tag, R.id.ok);
        // For a file, the type is its MIME type and the date uses the pattern dd MMM yyyy HH:mm,
        // so the expected text is built from the same pattern.
        pick("n.txt", R.id.txtProperties);
        assertEquals("n.txt", text(tag, R.id.propName));
        assertEquals(Formatter.formatFileSize(activity, 5), text(tag, R.id.propSize));
        assertEquals("text/plain", text(tag, R.id.propType));
        assertEquals(new SimpleDateFormat("dd MMM yyyy HH:mm").format(n.lastModified()),
                text(tag, R.id.propModified));
    }

    /** Delete from a multi-selection and from the popup after confirming; cancel keeps the file. */
    @Test
    public void delete() throws Exception {
        File a = file("del/a.txt", "A");
        File b = file("del/b.txt", "B");
        File c = file("del/c.txt", "C");
        start();
        open("del");
        // A long press starts multi-select with a.txt, and a plain click adds b.txt to it.
        longPress(names().indexOf("a.txt"));
        click(names().indexOf("b.txt"));
        menu(R.id.delete);
        // Cancel must queue nothing, so both files remain even after runTasks.
        press("FileDeleteConfirmation", R.id.cancel);
        runTasks();
        assertTrue(a.exists() && b.exists());
        longPress(names().indexOf("a.txt"));
        click(names().indexOf("b.txt"));
        menu(R.id.delete);
        press("FileDeleteConfirmation", R.id.ok);
        // Confirming does not delete at once: a.txt is still there until the queued work runs.
        // After that, both files and their index rows are gone.
        assertTrue(a.exists());
        runTasks();
        assertFalse(a.exists() || b.exists() || indexed(a) || indexed(b));
        assertEquals(Arrays.asList("c.txt"), names());
        // Delete from the popup goes through the same confirmation and leaves the folder empty.
        pick("c.txt", R.id.txtDelete);
        press("FileDeleteConfirmation", R.id.ok);
        runTasks();
        assertFalse(c.exists() || indexed(c));
        assertEquals(0, names().size());
    }

    /** Copy then paste elsewhere numbers a clashing name; cut then paste removes the source. */
    @Test
    public void copyCutPaste() throws Exception {
        File a = file("src/a.txt", "new");
        File old = file("dst/a.txt", "old");
        File dst = old.getParentFile();
        start();
        open("src");
        longPress(names().indexOf("a.txt"));
        menu(R.id.copy);
        up();
        click(names().indexOf("dst"));
        menu(R.id.paste);
        runTasks();
        // dst already has an a.txt, so the pasted copy becomes a1.txt with the new content. The
        // old file is untouched, the source stays, and the copy is indexed.
        File a1 = new File(dst, "a1.txt");
        assertEquals("new", read(a1));
        assertEquals("old", read(old));
        assertTrue(a.exists() && indexed(a1));
        assertTrue(names().contains("a1.txt"));
        up();
        click(names().indexOf("src"));
        // Cutting a.txt and pasting into dst needs the next free number: a.txt and a1.txt are
        // taken, so it lands as a2.txt. The source and its index row are then removed.
        pick("a.txt", R.id.txtCut);
        up();
        click(names().indexOf("dst"));
        menu(R.id.paste);
        runTasks();
        assertEquals("new", read(new File(dst, "a2.txt")));
        assertFalse(a.exists() || indexed(a));
        // A copy whose source is gone by the paste is reported, not passed off as done.
        pick("a2.txt", R.id.txtCopy);
        new File(dst, "a2.txt").delete();
        up();
        click(names().indexOf("src"));
        menu(R.id.paste);
        runTasks();
        assertEquals(activity.getString(R.string.copy_failed_msg), ShadowToast.getTextOfLatestToast());
    }

    /** A pasted copy is numbered before its extension past the names taken; a dot-file counts as having none. */
    @Test
    public void copyNumbering() throws Exception {
        // Hidden files are switched on in preferences before start(), so .bashrc is listed and can
        // be selected.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefKeyShowHiddenFiles), true)
                .commit();
        file("src/photo.jpg", "P");
        file("src/.bashrc", "B");
        File dst = file("dst/photo.jpg", "0").getParentFile();
        file("dst/photo1.jpg", "1");
        file("dst/.bashrc", "0");
        start();
        open("src");
        longPress(names().indexOf("photo.jpg"));
        click(names().indexOf(".bashrc"));
        menu(R.id.copy);
        up();
        click(names().indexOf("dst"));
        menu(R.id.paste);
        runTasks();
        // dst already holds photo.jpg and photo1.jpg, so the number goes before .jpg and moves on
        // to 2. .bashrc counts as having no extension, so 1 goes at the end. The final set shows
        // nothing was overwritten and no extra file was made.
        assertEquals("P", read(new File(dst, "photo2.jpg")));
        assertEquals("B", read(new File(dst, ".bashrc1")));
        assertEquals(new HashSet<>(Arrays.asList("photo.jpg", "photo1.jpg", "photo2.jpg", ".bashrc", ".bashrc1")),
                new HashSet<>(Arrays.asList(dst.list())));
    }

    /** Share the selection, or one file from its popup. */
    @Test
    public void share() throws Exception {
        File a = file("s/a.txt", "A");
        File b = file("s/b.txt", "B");
        start();
        open("s");
        longPress(names().indexOf("a.txt"));
        click(names().indexOf("b.txt"));
        menu(R.id.share);
        // Two selected files go out as one ACTION_SEND_MULTIPLE inside a chooser, with file Uris
        // in EXTRA_STREAM; their order is not checked.
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))),
                new HashSet<Uri>(send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
        // Sharing a single file from the popup still uses ACTION_SEND_MULTIPLE, with a one-item
        // list.
        pick("b.txt", R.id.txtShare);
        send = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(b)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /** Back leaves multi-select, or closes the + overlay. */
    @Test
    public void back() throws Exception {
        file("k/a.txt", "A");
        start();
        open("k");
        longPress(0);
        // A long press on the first row selects it, and the action-bar title shows the count.
        assertEquals("1 " + activity.getString(R.string.selected), title());
        View v = screen().getView();
        // Back is sent as a key event to the fragment's view, not through onBackPressed. The first
        // one ends the selection, so the title goes back to the folder name.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("k", title());
        tap(R.id.fab);
        assertEquals(View.VISIBLE, v.findViewById(R.id.llFabClick).getVisibility());
        // With the + overlay open, back hides the overlay and enables the grid again.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, v.findViewById(R.id.llFabClick).getVisibility());
        assertTrue(grid().isEnabled());
    }

    /** The full-screen image's share, edit, open with, set as, properties and delete. */
    @Test
    public void fullscreenActions() throws Exception {
        File p = file("pics/p.jpg", "P");
        start();
        // Opening p.jpg from its folder shows the full-screen image fragment.
        open("pics", "p.jpg");
        assertTrue(screen() instanceof FullscreenImageFragment);
        menu(R.id.nav_share);
        assertEquals(Arrays.asList(Uri.fromFile(p)), chosen().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // Edit and Open with both send ACTION_VIEW with this FileProvider content Uri and
        // image/jpeg, while Share and Set as carry the plain file Uri.
        Uri content = Uri.parse("content://com.zalterex.filemanager.fileprovider/external/pics/p.jpg");
        for (int id : new int[]{R.id.action_edit, R.id.action_openWith}) {
            menu(id);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(content, view.getData());
            assertEquals("image/jpeg", view.getType());
        }
        menu(R.id.action_setAs);
        Intent setAs = chosen();
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(p), setAs.getData());
        menu(R.id.action_properties);
        assertEquals("p.jpg", text("FileProperties", R.id.propName));
        assertEquals("image/jpeg", text("FileProperties", R.id.propType));
        press("FileProperties", R.id.ok);
        // Cancel keeps the image on screen. Confirming removes the file and its index row without
        // a runTasks() call, then returns to an empty list.
        menu(R.id.delete);
        press("FileDeleteConfirmation", R.id.cancel);
        assertTrue(p.exists() && screen() instanceof FullscreenImageFragment);
        menu(R.id.delete);
        press("FileDeleteConfirmation", R.id.ok);
        assertFalse(p.exists() || indexed(p));
        assertTrue(screen() instanceof FileListFragment);
        assertEquals(0, names().size());
    }

    /** Copy and move from the full-screen image return to the list with paste ready. */
    @Test
    public void fullscreenCopyMove() throws Exception {
        File p = file("pics/p.jpg", "P");
        File q = file("pics/q.jpg", "Q");
        File dst = new File(root, "dst");
        dst.mkdirs();
        start();
        open("pics", "p.jpg");
        // Copy from the full-screen view drops back to the list with Paste already visible in the
        // options menu. Pasting in dst copies p.jpg and keeps the source.
        menu(R.id.action_copy);
        assertTrue(screen() instanceof FileListFragment);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.paste).isVisible());
        up();
        click(names().indexOf("dst"));
        menu(R.id.paste);
        runTasks();
        assertEquals("P", read(new File(dst, "p.jpg")));
        assertTrue(p.exists());
        up();
        click(names().indexOf("pics"));
        // Here q.jpg is opened from the list and Move is chosen; after the paste in dst, q.jpg
        // exists only there.
        click(names().indexOf("q.jpg"));
        menu(R.id.action_move);
        up();
        click(names().indexOf("dst"));
        menu(R.id.paste);
        runTasks();
        assertEquals("Q", read(new File(dst, "q.jpg")));
        assertFalse(q.exists());
    }

    /** The selection survives recreation and acts; a held delete shows its progress again. */
    @Test
    public void stateAcrossRecreation() throws Exception {
        File a = file("st/a.txt", "A");
        File b = file("st/b.txt", "B");
        start();
        open("st");
        longPress(names().indexOf("b.txt"));
        // Recreation gives the controller a new activity, so the field is reassigned before use.
        // The title shows that the selection of b.txt was restored.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("1 " + activity.getString(R.string.selected), title());
        menu(R.id.delete);
        press("FileDeleteConfirmation", R.id.ok);
        // The progress dialog shows while the delete waits. Tasks are not run yet, so the delete
        // is still pending across the next recreation.
        ProgressDialog first = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(first.isShowing());
        controller.recreate();
        activity = controller.get();
        idle();
        // The new activity shows its own progress dialog for the same pending delete, a different
        // object from the first.
        ProgressDialog again = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        // State is saved while the delete is still pending. Running the tasks afterwards deletes
        // only b.txt and dismisses the dialog.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        runTasks();
        assertFalse(b.exists());
        assertTrue(a.exists());
        assertFalse(again.isShowing());
        // State saved while the delete ran, restored after it ended: no task left to dismiss a dialog.
        Robolectric.buildActivity(MainActivity.class).setup(saved);
        idle();
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }
}
