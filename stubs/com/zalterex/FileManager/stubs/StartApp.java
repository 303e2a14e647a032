/*
 * Starts the app under Robolectric, playing the phone's part and no more: the media provider
 * (MediaStoreStandIn), mounted storage holding the files of the folder given by -Dfiles, and the
 * storage permission granted. It prints the home screen's title and counts and writes a
 * screenshot to target/home.png. Run it with: mvn test -Dtest=StartApp -Dfiles=DIR
 */
package com.zalterex.FileManager.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterex.FileManager.MainActivity;
import com.zalterex.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    private static final int[] COUNT_IDS = {
            R.id.imgCnt, R.id.videoCnt, R.id.musicCnt, R.id.userAppsCnt, R.id.systemAppsCnt,
            R.id.compressedCnt, R.id.documentsCnt, R.id.downloadsCnt, R.id.recentCnt,
            R.id.storage1MemStats1};

    @Test
    public void start() throws IOException {
        MediaStoreStandIn.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        String files = System.getProperty("files");
        if (files != null && !files.isEmpty()) {
            File source = new File(files);
            if (!source.isDirectory()) {
                throw new IllegalArgumentException("-Dfiles is not a folder: " + source);
            }
            File storage = Environment.getExternalStorageDirectory();
            int indexed = 0;
            for (File child : source.listFiles()) {
                File target = new File(storage, child.getName());
                copy(child, target);
                indexed += MediaStoreStandIn.scan(
                        RuntimeEnvironment.getApplication().getContentResolver(), target);
            }
            System.out.println("Copied " + source + " to " + storage + ", indexed " + indexed
                    + " files");
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + title(activity));
        System.out.println("Home screen counts:");
        for (int id : COUNT_IDS) {
            View view = activity.findViewById(id);
            if (view instanceof TextView) {
                System.out.println("  " + label(activity, (TextView) view) + " "
                        + ((TextView) view).getText());
            }
        }
        System.out.println("Visible texts:");
        printTexts(activity.getWindow().getDecorView());

        File png = screenshot(activity, new File("target", "home.png"));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Copies a file, or a folder with everything in it, keeping subfolders and times. */
    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(to, child.getName()));
                }
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    private static CharSequence title(Activity activity) {
        if (activity instanceof AppCompatActivity
                && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            return ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        return activity.getTitle();
    }

    /** The texts of the other TextViews beside a count, or its id's name when it has none. */
    private static String label(Activity activity, TextView count) {
        StringBuilder label = new StringBuilder();
        if (count.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) count.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != count && child instanceof TextView) {
                    if (label.length() > 0) {
                        label.append(' ');
                    }
                    label.append(((TextView) child).getText());
                }
            }
        }
        if (label.length() == 0) {
            label.append(activity.getResources().getResourceEntryName(count.getId()));
        }
        return label.toString();
    }

    /** Prints the text of each shown TextView under view, in tree order. */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Draws the window's decor view into a bitmap and writes it as a PNG. */
    private static File screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
