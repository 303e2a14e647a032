/*
 * Drives the list screens end to end through the AppTest helpers. Each test writes files and
 * folders with fixed modification times, launches the home screen, taps a tile or menu item, and
 * compares the names shown and the action bar title. Together the tests cover the category tiles,
 * the storage and Download folders, the app lists and their popup, opening items, search, the sort
 * dialog, the list/grid toggle, Refresh and the Show hidden files setting. The helpers below turn
 * seconds into timestamps and read titles, started intents and name initials.
 */
package com.zalterex.FileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalterex.FileManager.stubs.MediaStoreStandIn;
import com.zalterex.filemanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class FileListTest extends AppTest {

    /**
     * Overloads AppTest.file with a modification time in seconds. It multiplies by 1000 because
     * File.setLastModified takes milliseconds, so 2000 becomes 2,000,000 ms; the newest-first
     * orders asserted below depend on these times.
     */
    File file(String path, String content, long seconds) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes());
        // Set after writing, since the write itself stamps the file with the current time.
        f.setLastModified(seconds * 1000);
        MediaStoreStandIn.scan(RuntimeEnvironment.getApplication().getContentResolver(), f);
        return f;
    }

    /**
     * Makes a folder and sets its time; tests call it after writing files inside, because adding a
     * file would otherwise leave the folder with the current time.
     */
    File dir(String path, long seconds) {
        File d = new File(root, path);
        d.mkdirs();
        d.setLastModified(seconds * 1000);
        return d;
    }

    List<String> list(String... names) {
        return Arrays.asList(names);
    }

    String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /**
     * Joins the first letter of each shown name, so the order E, a.zip, b.pdf, C.txt, d.doc reads
     * "EabCd".
     */
    String initials() {
        StringBuilder s = new StringBuilder();
        for (String name : names()) {
            s.append(name.charAt(0));
        }
        return s.toString();
    }

    /**
     * Takes the next intent the activity started; each call consumes one, so the tests read them
     * in the order the taps produced them.
     */
    Intent opened() {
        return shadowOf(activity).getNextStartedActivity();
    }

    void sort(int column, int order) {
        menu(R.id.sort);
        // The sort dialog is found by its "SortBy" tag, and its radios are reached through the
        // window's decor view.
        View dialog = ((DialogFragment) shown("SortBy")).getDialog().getWindow().getDecorView();
        // Clicks the column radio and then the order button, then idles so the re-sorted list is
        // on screen.
        dialog.findViewById(column).performClick();
        dialog.findViewById(order).performClick();
        idle();
    }

    SearchView search() {
        // Expands the search action first, so its SearchView exists before it is read back from
        // the same menu item.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.action_search, 0);
        idle();
        return (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
    }

    /** The Music tile lists every audio file, from any folder, and nothing else. */
    @Test
    public void musicTileListsAllAudio() throws Exception {
        file("Music/song.mp3", "a", 2000);
        file("Ringtones/ring.ogg", "b", 1000);
        // cover.jpg sits in the Music folder but is not audio, so the tile leaves it out, while
        // ring.ogg from Ringtones is included.
        file("Music/cover.jpg", "c", 3000);
        start();
        tap(R.id.music);
        // song.mp3 (2000 s) comes before ring.ogg (1000 s): newer first.
        assertEquals(list("song.mp3", "ring.ogg"), names());
        assertEquals("Audio", title());
    }

    /** The Documents tile lists pdf, text, Word and Excel files, newest first. */
    @Test
    public void documentsTileListsDocuments() throws Exception {
        file("Documents/cv.docx", "a", 4000);
        file("report.pdf", "b", 3000);
        file("Download/notes.txt", "c", 2000);
        file("sheet.xlsx", "d", 1000);
        // photo.jpg and backup.zip are newer than every document, yet neither may appear.
        file("photo.jpg", "e", 5000);
        file("backup.zip", "f", 6000);
        start();
        tap(R.id.documents);
        // The order follows the times 4000, 3000, 2000, 1000 seconds, whatever folder each file is
        // in.
        assertEquals(list("cv.docx", "report.pdf", "notes.txt", "sheet.xlsx"), names());
        assertEquals("Documents", title());
    }

    /** The Compressed tile lists zip and rar archives only. */
    @Test
    public void compressedTileListsArchives() throws Exception {
        file("backup.zip", "a", 2000);
        file("Download/old.rar", "b", 1000);
        // report.pdf is the newest file here, yet it must be left out.
        file("report.pdf", "c", 3000);
        start();
        tap(R.id.compressed);
        assertEquals(list("backup.zip", "old.rar"), names());
        assertEquals("Compressed", title());
    }

    /** The Recent tile lists indexed files of every kind, most recently modified first. */
    @Test
    public void recentTileListsNewestFirst() throws Exception {
        file("old.pdf", "a", 1000);
        file("DCIM/new.jpg", "b", 3000);
        file("Music/mid.mp3", "c", 2000);
        start();
        tap(R.id.recent);
        // 3000, 2000, 1000 seconds across an image, an audio file and a pdf.
        assertEquals(list("new.jpg", "mid.mp3", "old.pdf"), names());
        assertEquals("Recent", title());
    }

    /** Recent reloads whole on Refresh, and search filters it and restores it. */
    @Test
    public void recentRefreshAndSearch() throws Exception {
        file("notes.txt", "a", 1000);
        file("DCIM/new.jpg", "b", 3000);
        start();
        tap(R.id.recent);
        // Refresh must bring back both files, newest first.
        menu(R.id.action_refresh);
        assertEquals(list("new.jpg", "notes.txt"), names());
        search().setQuery("no", false);
        // "no" matches only notes.txt.
        assertEquals(list("notes.txt"), names());
        search().setQuery("", false);
        // Clearing the query restores the full refreshed list in the same order.
        assertEquals(list("new.jpg", "notes.txt"), names());
    }

    /** The Downloads tile lists the Download folder, folders first. */
    @Test
    public void downloadsTileListsDownloadFolder() throws Exception {
        file("Download/setup.pdf", "a", 3000);
        file("Download/Sub/inner.txt", "b", 1000);
        // Called after the inner file is written, so Sub keeps its 1000-second time.
        dir("Download/Sub", 1000);
        file("elsewhere.txt", "c", 2000);
        start();
        tap(R.id.downloads);
        // Sub comes first although setup.pdf is newer, and elsewhere.txt at the root is not
        // listed.
        assertEquals(list("Sub", "setup.pdf"), names());
        assertEquals("Download", title());
    }

    /** The Internal storage tile lists the storage root, folders before files. */
    @Test
    public void internalTileListsRootFoldersFirst() throws Exception {
        file("notes.txt", "a", 4000);
        file("Music/song.mp3", "b", 1000);
        // Set after the song is written, for the same reason as Sub above.
        dir("Music", 2000);
        file("zeta.txt", "c", 3000);
        dir("Docs", 1000);
        start();
        tap(R.id.internalMemory);
        // Folders come first and each group is newest first: Music (2000) before Docs (1000), then
        // notes.txt (4000) before zeta.txt (3000).
        assertEquals(list("Music", "Docs", "notes.txt", "zeta.txt"), names());
        assertEquals("Internal", title());
    }

    /** App lists, and the popup's launch, app info and uninstall (list reloaded after). */
    @Test
    public void appListsAndAppPopup() {
        // FLAG_SYSTEM puts the clock in the system list; the app under test is then the only user
        // app.
        install("com.android.clock", "/system/app/Clock/Clock.apk", ApplicationInfo.FLAG_SYSTEM);
        start();
        tap(R.id.systemApps);
        // Apps are shown by the file names of their apk paths.
        assertEquals(list("Clock.apk"), names());
        // Back to the home screen before opening the second tile.
        activity.onBackPressed();
        tap(R.id.userApps);
        String apk = RuntimeEnvironment.getApplication().getApplicationInfo().publicSourceDir;
        assertEquals(list(new File(apk).getName()), names());
        String pkg = activity.getPackageName();
        // The popup is reopened before each action, since each action is read from a fresh popup.
        popup(0).findViewById(R.id.txtLaunch).performClick();
        // Launch starts the app's launcher activity, here MainActivity.
        assertEquals(new ComponentName(pkg, MainActivity.class.getName()), opened().getComponent());
        popup(0).findViewById(R.id.txtAppInfo).performClick();
        Intent info = opened();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals(Uri.parse("package:" + pkg), info.getData());
        popup(0).findViewById(R.id.txtUninstall).performClick();
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals(Uri.parse("package:" + pkg), uninstall.intent.getData());
        // The uninstall is started from a fragment, so the support library leaves the fragment's
        // own request code in the low 16 bits; the mask leaves 1.
        assertEquals(1, uninstall.requestCode & 0xffff);
        // Installed before the result arrives, so Notes.apk only appears if the list queries the
        // package manager again.
        install("com.example.notes", "/data/app/Notes.apk", 0);
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        idle();
        // Compared as sets because the order of the reloaded list is not being checked.
        assertEquals(new HashSet<>(list(new File(apk).getName(), "Notes.apk")), new HashSet<>(names()));
    }

    /** Open a folder, an image, a pdf (FileProvider viewer) and a file without extension. */
    @Test
    public void openFolderImageFileAndUnknown() throws Exception {
        file("Docs/inner.txt", "a", 1000);
        file("photo.jpg", "b", 2000);
        file("Report.pdf", "c", 3000);
        file("README", "d", 4000);
        start();
        tap(R.id.internalMemory);
        // Positions are looked up by name, since the sort decides where each item sits.
        click(names().indexOf("photo.jpg"));
        assertTrue(screen() instanceof FullscreenImageFragment);
        // The image opens inside the app, with its path as the "filePath" argument.
        assertEquals(new File(root, "photo.jpg").getPath(), screen().getArguments().getString("filePath"));
        activity.onBackPressed();
        click(names().indexOf("Report.pdf"));
        Intent view = opened();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Other files go to an outside viewer through a FileProvider content URI under the storage
        // root, with the type taken from the extension.
        assertEquals("content://com.zalterex.filemanager.fileprovider/external/Report.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        click(names().indexOf("README"));
        // With no extension there is no type, so a FileOpen dialog asks what to open the file as.
        View dialog = ((DialogFragment) shown("FileOpen")).getDialog().getWindow().getDecorView();
        ((RadioGroup) dialog.findViewById(R.id.rdgFileOpen)).getChildAt(0).performClick();
        idle();
        assertEquals("content://com.zalterex.filemanager.fileprovider/external/README", opened().getDataString());
        click(names().indexOf("Docs"));
        assertEquals(list("inner.txt"), names());
        // Opening a folder lists its contents and puts its name in the title.
        assertEquals("Docs", title());
    }

    /** Typing in the search box filters the list. */
    @Test
    public void searchFiltersAsTyped() throws Exception {
        file("Report.pdf", "a", 2000);
        file("notes.txt", "b", 1000);
        start();
        tap(R.id.internalMemory);
        search().setQuery("rep", false);
        // "rep" matches Report.pdf despite the capital R; notes.txt drops out.
        assertEquals(list("Report.pdf"), names());
    }

    /** Sort from the dialog is kept for the next list; view toggle, refresh and Home. */
    @Test
    public void sortSavedViewToggleRefreshHome() throws Exception {
        file("b.txt", "b", 2000);
        file("a.txt", "a", 1000);
        file("D/z.txt", "z", 2000);
        file("D/y.txt", "y", 1000);
        dir("D", 500);
        start();
        tap(R.id.internalMemory);
        // Default order before any sort: the folder, then the files newest first.
        assertEquals(list("D", "b.txt", "a.txt"), names());
        sort(R.id.rdbName, R.id.ascending);
        assertEquals(list("D", "a.txt", "b.txt"), names());
        menu(R.id.action_listView);
        click(0);
        // The chosen sort carries into the folder opened next: y.txt comes before z.txt although
        // z.txt is newer.
        assertEquals(list("y.txt", "z.txt"), names());
        // List view is on; names() still reads the grid adapter, which holds the same items.
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.listFiles).getVisibility());
        assertEquals(View.GONE, grid().getVisibility());
        // Written after the folder is shown, so only Refresh can bring it in.
        file("D/x.txt", "x", 3000);
        menu(R.id.action_refresh);
        assertEquals(list("x.txt", "y.txt", "z.txt"), names());
        // The Home menu item returns to the category screen.
        menu(R.id.home);
        assertTrue(screen() instanceof CategoryFragment);
    }

    /** With Show hidden files ticked in Settings, a resumed list shows dot-files; unticked, not. */
    @Test
    public void showHiddenFilesSetting() throws Exception {
        file("Docs/.secret", "a", 2000);
        file("Docs/plain.txt", "b", 1000);
        start();
        tap(R.id.internalMemory);
        // Docs is the only entry in the root, so position 0 opens it.
        click(0);
        // .secret is hidden while the setting is off.
        assertEquals(list("plain.txt"), names());
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Builds the settings screen from the intent the drawer item started, as the system would.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened()).setup().get();
        idle();
        ListView prefs = settings.getListView();
        // Clicking the first preference ticks it; the list only picks up the change when it
        // resumes.
        prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
        // Pausing and resuming the main activity makes the list read the setting again.
        controller.pause().resume();
        idle();
        // .secret (2000 s) comes before plain.txt (1000 s): newest first.
        assertEquals(list(".secret", "plain.txt"), names());
        // A second click unticks the setting, and the next resume hides the dot-file again.
        prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
        controller.pause().resume();
        idle();
        assertEquals(list("plain.txt"), names());
    }

    /** Every column and order of the sort dialog sorts, keeping folders first; hidden only when on. */
    @Test
    public void sortKeepsFoldersFirstAndHidesDotEntries() throws Exception {
        file("a.zip", "aaa", 3000);
        file("b.pdf", "b", 1000);
        file("C.txt", "cc", 4000);
        file("d.doc", "dddd", 2000);
        // .h.txt and .f start with a dot and stay hidden until the setting is on; E is a visible
        // folder with the oldest time.
        file(".h.txt", "hh", 5000);
        dir(".f", 6000);
        dir("E", 500);
        start();
        tap(R.id.internalMemory);
        int[] columns = {R.id.rdbName, R.id.rdbLastModified, R.id.rdbSize, R.id.rdbType};
        // One pair per column, ascending then descending. Name ignores case (a, b, C, d). Times
        // 1000 to 4000 give b, d, a, C. Sizes of 1 to 4 bytes give b, C, a, d. Types go by
        // extension: doc, pdf, txt, zip. E stays first in all eight.
        String[] expected = {"EabCd", "EdCba", "EbdaC", "ECadb", "EbCad", "EdaCb", "EdbCa", "EaCbd"};
        for (int i = 0; i < expected.length; i++) {
            // i / 2 picks the column and i % 2 the order: i = 5 gives size, descending.
            sort(columns[i / 2], i % 2 == 0 ? R.id.ascending : R.id.descending);
            assertEquals(expected[i], initials());
        }
        // Written straight to the preferences, and committed synchronously so that the resume
        // below sees it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.prefKeyShowHiddenFiles), true).commit();
        controller.pause().resume();
        sort(R.id.rdbName, R.id.ascending);
        // With hidden entries shown, both folders .f and E come before the files, and .h.txt leads
        // the files by name.
        assertEquals(list(".f", "E", ".h.txt", "a.zip", "b.pdf", "C.txt", "d.doc"), names());
    }

    /** Search matches a substring of the name ignoring case; no match empties; empty restores all. */
    @Test
    public void searchMatchesNameIgnoringCase() throws Exception {
        file("notes.txt", "a", 3000);
        file("Report.pdf", "b", 2000);
        file("my_REPORT.txt", "c", 1000);
        dir("Reports", 500);
        start();
        tap(R.id.internalMemory);
        SearchView search = search();
        search.setQuery("ePoR", false);
        // The folder Reports comes first, then the matching files newest first; notes.txt drops
        // out.
        assertEquals(list("Reports", "Report.pdf", "my_REPORT.txt"), names());
        search.setQuery("xyz", false);
        // No match leaves the list empty rather than showing everything.
        assertEquals(list(), names());
        search.setQuery("", false);
        assertEquals(list("Reports", "notes.txt", "Report.pdf", "my_REPORT.txt"), names());
    }

    /** The sort dialogs' radio and button texts are the sort_* strings that the sorts compare. */
    @Test
    public void sortDialogTextsMatchSortStrings() {
        start();
        int[] ids = {R.id.rdbName, R.id.rdbLastModified, R.id.rdbSize, R.id.rdbType, R.id.ascending, R.id.descending};
        int[] strings = {R.string.sort_name, R.string.sort_lastModify, R.string.sort_size, R.string.sort_type,
                R.string.sort_ascending, R.string.sort_descending};
        int checked = 0;
        // Checks both the file sort dialog and the media sort dialog.
        for (int layout : new int[]{R.layout.dialog_sort, R.layout.dialog_media_sort}) {
            View v = activity.getLayoutInflater().inflate(layout, null);
            for (int i = 0; i < ids.length; i++) {
                TextView t = (TextView) v.findViewById(ids[i]);
                // An id that a layout lacks is skipped.
                if (t != null) {
                    assertEquals(activity.getString(strings[i]), t.getText().toString());
                    checked++;
                }
            }
        }
        // 11 of the 12 lookups find a view, so adding or removing one of these views in either
        // layout changes the count.
        assertEquals(11, checked);
    }
}
