/*
 * Checks the home screen that MainActivity builds: the count on each category tile, the storage
 * statistics, the removable-storage tile, the permission request and the navigation drawer. Tests
 * seed files and packages, call start(), then read view texts on the current screen by id. The
 * TwoVolumes shadow adds a second storage volume under the static volume field, which must be set
 * before the activity starts.
 */
package com.zalterex.FileManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterex.filemanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Arrays;

public class HomeTest extends AppTest {
    static File volume;

    @Implements(className = "android.app.ContextImpl")
    public static class TwoVolumes extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            return new File[]{super.getExternalFilesDirs(type)[0],
                    new File(volume, "Android/data/com.zalterex.filemanager/files")};
        }
    }

    String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    /**
     * Fires a drawer item through the navigation menu as if it had been tapped, then idles.
     */
    void nav(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The home screen counts what is indexed and installed, and shows internal storage only. */
    @Test
    public void homeCounts() throws Exception {
        // The expected counts follow from these paths. Images a.jpg, b.jpg and c.png give 3, and
        // music gives 2. Only z.zip counts as compressed. Documents d.pdf, x.txt, y.docx and w.xls
        // give 4 across folders. Downloads include the nested old/x.txt for 3, and recent counts
        // all 11 files.
        for (String p : new String[]{"DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Pictures/c.png", "Movies/v.mp4",
                "Music/m.mp3", "Music/n.mp3", "Download/z.zip", "Download/d.pdf", "Download/old/x.txt",
                "Documents/y.docx", "Documents/w.xls"}) {
            file(p, "x");
        }
        // Two system packages are installed, which gives the system-apps count of 2.
        install("com.example.clock", null, ApplicationInfo.FLAG_SYSTEM);
        install("com.example.dialer", null, ApplicationInfo.FLAG_SYSTEM);
        start();
        int[] ids = {R.id.imgCnt, R.id.videoCnt, R.id.musicCnt, R.id.userAppsCnt, R.id.systemAppsCnt,
                R.id.compressedCnt, R.id.documentsCnt, R.id.downloadsCnt, R.id.recentCnt};
        String[] counts = {"3", "1", "2", "1", "2", "1", "4", "3", "11"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(counts[i], text(ids[i]));
        }
        // Total space is shown in GB with at most two decimals, from bytes divided by 1073741824.
        // Free and used only need to look like numbers, since they can change between reads.
        String total = new DecimalFormat("#.##").format(root.getTotalSpace() / 1073741824.0);
        assertTrue(text(R.id.storage1MemStats1).matches("Total:" + total + "GB\n Free:[\\d.]+GB\nUsed:[\\d.]+GB"));
        assertTrue(((ImageView) screen().getView().findViewById(R.id.storage1)).getDrawable() != null);
        // With a single volume, the removable-storage tile stays hidden.
        assertEquals(View.GONE, screen().getView().findViewById(R.id.externalMemory).getVisibility());
    }

    /** The activity handles a rotation itself; the rebuilt home screen shows its counts again. */
    @Test
    public void countsSurviveRotation() throws Exception {
        file("DCIM/Camera/a.jpg", "a");
        start();
        // The switch to landscape goes through configurationChange, not recreate, and the rebuilt
        // home screen must fill in its counts again.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        assertEquals("1", text(R.id.imgCnt));
        assertTrue(text(R.id.storage1MemStats1).startsWith("Total:"));
    }

    /** Without storage access the app asks for it; the counts fill in once it is granted. */
    @Test
    public void permissionAsked() throws Exception {
        file("DCIM/Camera/a.jpg", "a");
        // The activity is set up directly here, and its first request is for write access. Until a
        // result arrives, the count and storage texts are empty.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("", text(R.id.imgCnt));
        assertEquals("", text(R.id.storage1MemStats1));
        grant();
        // Granting access and then delivering the result with the same request code fills in the
        // counts without a restart.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("1", text(R.id.imgCnt));
        assertEquals("1", text(R.id.recentCnt));
        assertTrue(text(R.id.storage1MemStats1).startsWith("Total:"));
    }

    /** A second volume shows the removable-storage tile, which opens that volume's root. */
    @Test
    @Config(shadows = TwoVolumes.class)
    public void removableVolume() throws Exception {
        // volume must be set before start(), because the shadow reads it when storage directories
        // are asked for. It sits beside root, so it is a separate tree.
        volume = new File(root.getParentFile(), "sdcard1");
        new File(volume, "Songs").mkdirs();
        new File(volume, "card.txt").createNewFile();
        start();
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.externalMemory).getVisibility());
        assertTrue(text(R.id.storage1MemStats2).startsWith(" Total:"));
        // The tile opens the volume's root listing, with the Songs folder before card.txt.
        tap(R.id.externalMemory);
        assertTrue(screen() instanceof FileListFragment);
        assertEquals(Arrays.asList("Songs", "card.txt"), names());
    }

    /** The drawer opens Help, About, Settings and Home; the up arrow goes back, or opens the drawer at home. */
    @Test
    public void drawer() {
        start();
        nav(R.id.nav_help);
        assertTrue(screen() instanceof HelpFragment);
        // On Help, the up arrow goes back to home.
        menu(android.R.id.home);
        assertTrue(screen() instanceof CategoryFragment);
        nav(R.id.nav_about);
        assertTrue(screen() instanceof AboutFragment);
        nav(R.id.nav_home);
        assertTrue(screen() instanceof CategoryFragment);
        nav(R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        menu(android.R.id.home);
        // The drawer opens with an animation. The loop advances the main looper 40 times by 20 ms,
        // 800 ms in all, and calls computeScroll each time to move the drawer on.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(screen() instanceof CategoryFragment);
    }
}
