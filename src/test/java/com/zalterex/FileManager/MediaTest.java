/*
 * Checks the Images and Videos tiles, which group indexed media into one album per containing
 * folder, and then the albums' sorting, view switch, refresh and opening. Folder times are set
 * with age() so that the default order, newest folder first, is known. albums() reduces the shown
 * names, which are folder paths, to their last part.
 */
package com.zalterex.FileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalterex.filemanager.R;

import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MediaTest extends AppTest {

    List<String> albums() {
        List<String> albums = new ArrayList<>();
        for (String dir : names()) {
            albums.add(new File(dir).getName());
        }
        return albums;
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Takes seconds and multiplies by 1000, since setLastModified wants milliseconds. Because the
     * parameter is long, the product cannot overflow int, and callers can pass values such as
     * 3000000000L that exceed int.
     */
    void age(String dir, long seconds) {
        new File(root, dir).setLastModified(seconds * 1000);
    }

    ListView list() {
        return (ListView) screen().getView().findViewById(R.id.listFiles);
    }

    /**
     * Opens the SortBy dialog and clicks a sort key, then a direction, by id. No OK is pressed, so
     * the clicks alone apply the sort.
     */
    void sort(int type, int order) {
        menu(R.id.sort);
        View dialog = shown("SortBy").getView();
        dialog.findViewById(type).performClick();
        dialog.findViewById(order).performClick();
        idle();
    }

    /** The Images tile shows one album per image bucket with its cover, count and date, as grid or list. */
    @Test
    public void imageAlbums() throws Exception {
        file("DCIM/Camera/a.jpg", "a");
        file("DCIM/Camera/b.jpg", "b");
        File c = file("Pictures/c.png", "c");
        file("Movies/v.mp4", "v");
        // v.mp4 is a video, so Movies gets no image album. Camera is newer than Pictures, so it
        // comes first.
        age("DCIM/Camera", 2000000000);
        age("Pictures", 1000000000);
        start();
        tap(R.id.images);
        assertEquals(Arrays.asList("Camera", "Pictures"), albums());
        assertEquals("Camera", text(item(0), R.id.folderName));
        assertEquals("2", text(item(0), R.id.childCount));
        assertEquals("1", text(item(1), R.id.childCount));
        // Each grid item is the album's cover file, and the cover for Pictures is c.png.
        assertEquals(c.getPath(), ((FileItem) grid().getAdapter().getItem(1)).getPath());
        menu(R.id.action_listView);
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.GONE, grid().getVisibility());
        View row = list().getAdapter().getView(1, null, list());
        assertEquals("Pictures", text(row, R.id.folderName));
        assertEquals("1", text(row, R.id.noOfChildFile));
        // The list row's date comes from the cover image c.png, not from the folder.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(c.lastModified()), text(row, R.id.folderCreationDate));
    }

    /** The Videos tile shows one album per video bucket with its cover and count. */
    @Test
    public void videoAlbums() throws Exception {
        file("Movies/Clips/a.mp4", "a");
        file("Movies/Clips/b.3gp", "b");
        File c = file("DCIM/Trips/c.mp4", "c");
        file("DCIM/Trips/d.jpg", "d");
        // .3gp counts as video, which makes Clips 2, while d.jpg is not counted in Trips.
        age("Movies/Clips", 2000000000);
        age("DCIM/Trips", 1000000000);
        start();
        tap(R.id.videos);
        // In this tile the names are full folder paths, not just the last part.
        assertEquals(Arrays.asList(new File(root, "Movies/Clips").getPath(), c.getParent()), names());
        assertEquals("2", text(item(0), R.id.childCount));
        assertEquals("1", text(item(1), R.id.childCount));
        assertEquals(c.getPath(), ((FileItem) grid().getAdapter().getItem(1)).getPath());
    }

    /** Album sort, view type saved and reapplied; refresh by menu and swipe; Home. */
    @Test
    public void albumSortAndRefresh() throws Exception {
        file("Alpha/a.jpg", "aaa");
        file("Beta/b.jpg", "bbbbb");
        file("Gamma/g.jpg", "g");
        age("Alpha", 3000000000L);
        age("Gamma", 2000000000L);
        age("Beta", 1000000000L);
        start();
        tap(R.id.images);
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), albums());
        // The default order is newest folder first. By size the totals are Beta 5 bytes, Alpha 3
        // and Gamma 1, so descending gives Beta, Alpha, Gamma.
        sort(R.id.rdbName, R.id.ascending);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), albums());
        sort(R.id.rdbSize, R.id.descending);
        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), albums());
        menu(R.id.action_listView);
        // Leaving Images and reopening it keeps the size sort and the list view, and the dialog
        // still has Size checked.
        menu(R.id.home);
        assertTrue(screen() instanceof CategoryFragment);
        tap(R.id.images);
        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), albums());
        assertEquals(View.VISIBLE, list().getVisibility());
        menu(R.id.sort);
        assertTrue(((RadioButton) shown("SortBy").getView().findViewById(R.id.rdbSize)).isChecked());
        shown("SortBy").getView().findViewById(R.id.descending).performClick();
        // Delta holds 7 bytes, so after Refresh it comes first.
        file("Delta/d.jpg", "ddddddd");
        menu(R.id.action_refresh);
        assertEquals(Arrays.asList("Delta", "Beta", "Alpha", "Gamma"), albums());
        // Eps holds an empty file of 0 bytes, so the swipe refresh through onRefresh puts it last.
        file("Eps/e.jpg", "");
        ((MediaFolderFragment) screen()).onRefresh();
        assertEquals(Arrays.asList("Delta", "Beta", "Alpha", "Gamma", "Eps"), albums());
    }

    /** An image or video album opens the list of that bucket's images or videos. */
    @Test
    public void openAlbum() throws Exception {
        file("DCIM/Camera/a.jpg", "a");
        file("DCIM/Camera/b.jpg", "b");
        file("DCIM/Camera/x.mp4", "x");
        file("Pictures/c.png", "c");
        file("Movies/v.mp4", "v");
        age("Pictures", 1000000000);
        age("Movies", 1000000000);
        start();
        tap(R.id.images);
        // Pictures and Movies are aged older, so the first album is Camera in both tiles. The
        // image album lists only the two jpgs, not x.mp4, and the video album lists only x.mp4.
        click(0);
        assertTrue(screen() instanceof FileListFragment);
        assertEquals(new HashSet<>(Arrays.asList("a.jpg", "b.jpg")), new HashSet<>(names()));
        // Two backs leave the file list and then the albums, returning to home.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        tap(R.id.videos);
        click(0);
        assertEquals(Arrays.asList("x.mp4"), names());
    }
}
