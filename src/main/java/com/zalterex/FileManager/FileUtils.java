/*
 * Static helpers that open, copy and delete files while keeping Android's MediaStore index in step
 * with the disk. Deleting a file first removes its MediaStore row, found by path; copying a file
 * registers the new path once its bytes are written; moveMediaEntries shifts rows from old paths
 * to new ones. Folders are walked recursively, and only plain files get MediaStore changes.
 * MediaStore failures are printed and ignored, so the disk work goes on even when the index cannot
 * be updated.
 */
package com.zalterex.FileManager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zalterex.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileUtils {
    static String TAG="FileUtils";

    /**
     * Looks up the _ID of the MediaStore Files row on the external volume whose DATA column equals
     * the path, taking the first row if several match. Returns -1 when nothing matches or any
     * exception is thrown, a null cursor included.
     */
    private static long getMediaIdForPath(String path, ContentResolver resolver) {
        long id=-1;
        try {
            Uri allVideosUri = MediaStore.Files.getContentUri("external");
            String[] projection = {MediaStore.Images.ImageColumns._ID};
            String where = MediaStore.Files.FileColumns.DATA + " = ?";
            String[] args = {path};
            Cursor cur = resolver.query(allVideosUri, projection, where, args,
                    null);
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                int idColumnIndex = cur.getColumnIndex(projection[0]);
                id = cur.getLong(idColumnIndex);
            } else {
                id=-1;
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static void openFile(Activity activity, File file) {
        try {
            MimeTypeMap map = MimeTypeMap.getSingleton();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String ext = file.getName();
            // Takes the text after the last dot, e.g. "song.mp3" gives "mp3"; for a name with no
            // dot lastIndexOf is -1, so the whole name is used as the extension.
            ext = ext.substring(ext.lastIndexOf(".") + 1);
            String type = map.getMimeTypeFromExtension(ext);

            Uri path;
            // Above API 21 the file is shared as a content URI through FileProvider, with the
            // package name plus ".fileprovider" as authority; getUriForFile throws if the file
            // lies outside that provider's configured paths, and the outer catch turns this into
            // the same toast.
            if (Build.VERSION.SDK_INT > 21) {
                String authority = activity.getPackageName() + ".fileprovider";
                path = FileProvider.getUriForFile(activity.getApplicationContext(),authority, file);
            } else {
                path = Uri.fromFile(file);
            }

            intent.setDataAndType(path, type);
            // setFlags replaces all flags, so the read grant has to be added after it; the grant
            // lets the receiving app open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getResources().getString(R.string.activity_not_found_exception_msg), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.activity_not_found_exception_msg), Toast.LENGTH_LONG).show();
        }

    }

    public static void deleteRecursively(File path, Context context) {
        if (path.isDirectory()) {
            // A folder that cannot be listed gives null: its contents stay, and so does the folder.
            File[] children = path.listFiles();
            for (File child : children == null ? new File[0] : children) {
                deleteRecursively(child,context);
            }
            // Children go first because File.delete fails on a folder that still has entries; its
            // boolean result is ignored, so a failed delete goes unreported.
            path.delete();
        } else {

            // Remove the file's MediaStore entry before deleting it
            removeMediaEntry(path, context);
            path.delete();
        }
    }


    /**
     * An IOException stops the whole copy and leaves the files already copied, and their
     * MediaStore rows, in place.
     */
    public static void copyRecursively(File source, File target, Context context) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists()) {
                target.mkdirs();
            }
            String[] fileNames = source.list();
            // A folder that cannot be listed fails the copy like an unreadable file.
            if (fileNames == null) {
                throw new IOException("Cannot list " + source);
            }
            for (int i = 0; i < fileNames.length; i++) {
                copyRecursively(new File(source, fileNames[i]), new File(target, fileNames[i]),
                        context);
            }
        } else {
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    // Bytes move through a 1 KB buffer until read returns -1 at end of stream;
                    // FileOutputStream overwrites a target file that already exists.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

            // Register the copy with MediaStore
            addMediaEntry(target, context);

        }
    }

    /**
     * Removes the MediaStore entry of the file's path, if it has one. A failure is only logged.
     */
    private static void removeMediaEntry(File path, Context context) {
        try {
            Uri allVideosUri = MediaStore.Files.getContentUri("external");
            ContentResolver resolver = context.getContentResolver();
            long id= getMediaIdForPath(path.getAbsolutePath(), resolver);
            // getMediaIdForPath reports "no row" as -1, so only a real id gets deleted.
            if(id>-1){
                Uri uri = ContentUris.withAppendedId(allVideosUri, id);
                resolver.delete(uri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the file's path with MediaStore. A failure is only logged.
     */
    private static void addMediaEntry(File target, Context context) {
        try {
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Images.Media.DATA, target.getAbsolutePath());
            Uri uri = MediaStore.Files.getContentUri("external");
            context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the MediaStore entries of a renamed file, or of every file under a renamed folder,
     * from the old paths to the new ones.
     */
    public static void moveMediaEntries(File oldPath, File newPath, Context context) {
        // Must run after the rename, because it lists the new folder (the old one is gone) and
        // pairs each name with the same name under the old path, e.g. renaming /a to /b moves file
        // x's row from /a/x to /b/x.
        if (newPath.isDirectory()) {
            String[] names = newPath.list();
            for (String name : names == null ? new String[0] : names) {
                moveMediaEntries(new File(oldPath, name), new File(newPath, name), context);
            }
        } else {
            removeMediaEntry(oldPath, context);
            addMediaEntry(newPath, context);
        }
    }

    public static void deleteAll(List<File> filesToDelete, Context context) {
        // Entries are handled in list order; a failed delete neither stops the loop nor is
        // reported.
        for (File path : filesToDelete) {
            deleteRecursively(path,context);
        }
    }

}
