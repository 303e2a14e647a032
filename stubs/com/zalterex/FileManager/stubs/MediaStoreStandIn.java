/*
 * A stand-in for the device's MediaStore provider (authority "media"), used under Robolectric,
 * where no media provider exists. It keeps one SQLite table of files with the columns the app
 * reads and answers the app's queries, inserts and deletes on
 * MediaStore.Files.getContentUri("external") and on the image, video and audio
 * EXTERNAL_CONTENT_URIs. An insert that carries only _data is filled in from the file itself,
 * as the device's media scanner would.
 */
package com.zalterex.FileManager.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider {

    private static final String TABLE = "files";

    private SQLiteOpenHelper helper;

    /** Creates the stand-in and registers it for the authority "media". */
    public static MediaStoreStandIn register() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /**
     * Indexes a file the way the device's scanner would: an insert of its _data. A folder has
     * each of its files indexed, recursively. Returns the number of files indexed.
     */
    public static int scan(ContentResolver resolver, File file) {
        if (file.isDirectory()) {
            int count = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    count += scan(resolver, child);
                }
            }
            return count;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
        resolver.insert(MediaStore.Files.getContentUri("external"), values);
        return 1;
    }

    @Override
    public boolean onCreate() {
        // No name: an in-memory database, new for each instance.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "_data TEXT, "
                        + "mime_type TEXT, "
                        + "media_type INTEGER, "
                        + "bucket_id INTEGER, "
                        + "bucket_display_name TEXT, "
                        + "datetaken INTEGER, "
                        + "date_added INTEGER, "
                        + "date_modified INTEGER, "
                        + "title_key TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (projection == null || projection.length == 0) {
            sql.append('*');
        } else {
            for (int i = 0; i < projection.length; i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(projection[i]);
            }
        }
        sql.append(" FROM ").append(TABLE);
        String where = where(uri, selection);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (sortOrder != null && !sortOrder.isEmpty()) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        return helper.getReadableDatabase().rawQuery(sql.toString(), selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Target target = target(uri);
        if (target == null || target.id >= 0) {
            throw new IllegalArgumentException("Unknown URI for insert: " + uri);
        }
        ContentValues values = new ContentValues(initialValues);
        String path = values.getAsString(MediaStore.Files.FileColumns.DATA);
        if (path != null) {
            fillFromFile(values, new File(path));
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        return ContentUris.withAppendedId(target.base, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported by the stand-in");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The WHERE clause for a URI and the caller's selection: the URI's media type and id, if it
     * has them, and the selection wrapped in parentheses as the real provider does.
     */
    private static String where(Uri uri, String selection) {
        Target target = target(uri);
        if (target == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        StringBuilder where = new StringBuilder();
        if (target.mediaType >= 0) {
            where.append("(media_type = ").append(target.mediaType).append(')');
        }
        if (target.id >= 0) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("(_id = ").append(target.id).append(')');
        }
        if (selection != null && !selection.isEmpty()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append('(').append(selection).append(')');
        }
        return where.length() > 0 ? where.toString() : null;
    }

    /** Fills the columns the scanner would from the file, leaving any given value in place. */
    private static void fillFromFile(ContentValues values, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mime != null) {
            if (mime.startsWith("image/")) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            } else if (mime.startsWith("video/")) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            } else if (mime.startsWith("audio/")) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            }
        }
        File parent = file.getAbsoluteFile().getParentFile();
        long modified = file.lastModified();
        putIfAbsent(values, MediaStore.Files.FileColumns.MIME_TYPE, mime);
        putIfAbsent(values, MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        if (parent != null) {
            putIfAbsent(values, "bucket_id",
                    parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            putIfAbsent(values, "bucket_display_name", parent.getName());
        }
        putIfAbsent(values, "datetaken", modified);
        putIfAbsent(values, MediaStore.Files.FileColumns.DATE_ADDED, modified / 1000);
        putIfAbsent(values, MediaStore.Files.FileColumns.DATE_MODIFIED, modified / 1000);
        String title = dot > 0 ? name.substring(0, dot) : name;
        putIfAbsent(values, "title_key", title.toLowerCase(Locale.ROOT));
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (values.containsKey(key)) {
            return;
        }
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else {
            values.put(key, (Long) value);
        }
    }

    /** What a URI names: its base collection, the media type it is limited to, and a row id. */
    private static final class Target {
        final Uri base;
        final int mediaType;
        final long id;

        Target(Uri base, int mediaType, long id) {
            this.base = base;
            this.mediaType = mediaType;
            this.id = id;
        }
    }

    /** Matches the URIs the app uses, with or without an appended id; null for any other. */
    private static Target target(Uri uri) {
        long id = -1;
        Uri base = uri;
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            id = Long.parseLong(last);
            String path = uri.getPath();
            base = uri.buildUpon().path(path.substring(0, path.lastIndexOf('/'))).build();
        }
        if (base.equals(MediaStore.Files.getContentUri("external"))) {
            return new Target(base, -1, id);
        }
        if (base.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            return new Target(base, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, id);
        }
        if (base.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            return new Target(base, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, id);
        }
        if (base.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            return new Target(base, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, id);
        }
        return null;
    }
}
