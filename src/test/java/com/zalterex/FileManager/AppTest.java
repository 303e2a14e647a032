package com.zalterex.FileManager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.zalterex.FileManager.stubs.MediaStoreStandIn;
import com.zalterex.filemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as the phone would: media provider stand-in registered, storage mounted and
 * permission granted, then MainActivity launched. Helpers reach the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    File root;
    /** Background work of the app's AsyncTasks, held until runTasks(). */
    final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void phone() throws Exception {
        // FileProvider keeps the roots it read in a static cache, but each test has its own storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        MediaStoreStandIn.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        BrowseState.INSTANCE.reset();
    }

    @After
    public void clear() {
        BrowseState.INSTANCE.reset();
    }

    void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Launches MainActivity with storage access granted: the home screen. */
    MainActivity start() {
        grant();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void runTasks() {
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            idle();
        }
    }

    /** Writes a file (folders made as needed) and indexes it as the media scanner would. */
    File file(String path, String content) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(content.getBytes());
        out.close();
        MediaStoreStandIn.scan(RuntimeEnvironment.getApplication().getContentResolver(), f);
        return f;
    }

    /** The fragment on screen. */
    Fragment screen() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A dialog or other fragment by its tag. */
    Fragment shown(String tag) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps a view of the current screen, e.g. a home tile. */
    void tap(int id) {
        screen().getView().findViewById(id).performClick();
        idle();
    }

    /** Picks an options menu item (the action bar or its overflow). */
    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The grid of the current list screen (both the grid and the list show the same items). */
    GridView grid() {
        return (GridView) screen().getView().findViewById(R.id.gridFiles);
    }

    /** The names the current list shows, in order. */
    List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            Object item = grid().getAdapter().getItem(i);
            names.add(item instanceof File ? ((File) item).getName() : ((FileItem) item).getName());
        }
        return names;
    }

    View item(int position) {
        return grid().getAdapter().getView(position, null, grid());
    }

    void click(int position) {
        grid().performItemClick(item(position), position, 0);
        idle();
    }

    void longPress(int position) {
        AdapterView.OnItemLongClickListener l = grid().getOnItemLongClickListener();
        l.onItemLongClick(grid(), item(position), position, 0);
        idle();
    }

    /** Installs an app with a launcher activity, as the host's package manager lists it. */
    void install(String pkg, String apk, int flags) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.flags = flags;
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk;
        shadowOf(pm).installPackage(pi);
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = pkg + ".Main";
        ai.applicationInfo = pi.applicationInfo;
        shadowOf(pm).addOrUpdateActivity(ai);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(new ComponentName(pkg, ai.name), filter);
    }

    /** Opens an item's popup menu (its "more" button) and returns the popup's content. */
    View popup(int position) {
        item(position).findViewById(R.id.moreOption).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }
}
