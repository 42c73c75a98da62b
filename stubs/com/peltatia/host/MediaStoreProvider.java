// Stand-in for the system's media provider, for Robolectric (which has none). Serves the "media"
// authority's video collection (content://media/<volume>/video/media[/<id>]) from an SQLite table,
// with each row's file under the app's files dir (files/media/<RELATIVE_PATH>/<DISPLAY_NAME>,
// DATA holds its path). Like the real provider, a collection query hides pending and trashed
// rows unless MediaStore.QUERY_ARG_MATCH_PENDING / QUERY_ARG_MATCH_TRASHED say otherwise, while an
// item URI reaches its row whatever its state. MediaStore.createTrashRequest / createDeleteRequest
// call the provider's "create_trash_request" / "create_delete_request" methods; these answer a
// PendingIntent whose intent carries the request; approve(context, intent) applies it, as the
// system's consent dialog does when the user agrees.
package com.peltatia.host;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    /** Action of the consent intent inside the PendingIntent of a trash or delete request. */
    public static final String ACTION_CONSENT = "com.peltatia.host.action.MEDIA_CONSENT";
    private static final String EXTRA_METHOD = "method";
    private static final String TRASH_REQUEST = "create_trash_request";
    private static final String DELETE_REQUEST = "create_delete_request";
    private static final String TABLE = "video";
    private static int requestCode;

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "host_media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Media.DISPLAY_NAME + " TEXT, " + Media.RELATIVE_PATH + " TEXT, " + Media.DATA + " TEXT, "
                        + Media.MIME_TYPE + " TEXT, " + Media.DESCRIPTION + " TEXT, " + Media.DURATION + " INTEGER, "
                        + Media.SIZE + " INTEGER DEFAULT 0, " + Media.DATE_ADDED + " INTEGER, "
                        + Media.DATE_MODIFIED + " INTEGER, " + Media.DATE_TAKEN + " INTEGER, "
                        + Media.IS_PENDING + " INTEGER DEFAULT 0, " + Media.IS_TRASHED + " INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Gives the consent that the system's dialog asks for: applies the request in {@code consent}. */
    public static void approve(Context context, Intent consent) {
        ClipData uris = consent.getParcelableExtra("clip_data");
        ContentValues values = consent.getParcelableExtra("content_values");
        ContentResolver resolver = context.getContentResolver();
        for (int i = 0; i < uris.getItemCount(); i++) {
            Uri uri = uris.getItemAt(i).getUri();
            if (DELETE_REQUEST.equals(consent.getStringExtra(EXTRA_METHOD))) {
                resolver.delete(uri, null, null);
            } else {
                resolver.update(uri, values, null, null);
            }
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!TRASH_REQUEST.equals(method) && !DELETE_REQUEST.equals(method)) {
            // Any other method answers null here, the base ContentProvider's result, while the
            // real media provider answers further methods, MediaStore.getVersion among them.
            return super.call(method, arg, extras);
        }
        Context context = getContext();
        Intent consent = new Intent(ACTION_CONSENT).setPackage(context.getPackageName())
                .putExtras(extras).putExtra(EXTRA_METHOD, method);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(context, ++requestCode, consent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    /** The row id of an item URI, or -1 for the collection. */
    private static long idOf(Uri uri) {
        List<String> path = uri.getPathSegments();
        // Only video item and collection URIs pass, under any volume name; images, audio or files
        // URIs throw here, though the real media provider serves them.
        if (path.size() < 3 || !"video".equals(path.get(1)) || !"media".equals(path.get(2))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return path.size() > 3 ? ContentUris.parseId(uri) : -1;
    }

    private static String match(Bundle args, String key, String column) {
        switch (args.getInt(key, MediaStore.MATCH_EXCLUDE)) {
            case MediaStore.MATCH_INCLUDE: return "";
            case MediaStore.MATCH_ONLY: return " AND " + column + " = 1";
            default: return " AND " + column + " = 0";
        }
    }

    /** The WHERE clause for {@code uri} and the query arguments; its values are added to {@code values}. */
    private static String where(Uri uri, Bundle args, List<String> values) {
        long id = idOf(uri);
        StringBuilder where = new StringBuilder("1");
        if (id >= 0) {
            where.append(" AND ").append(BaseColumns._ID).append(" = ?");
            values.add(String.valueOf(id));
        } else {
            where.append(match(args, MediaStore.QUERY_ARG_MATCH_TRASHED, Media.IS_TRASHED));
            where.append(match(args, MediaStore.QUERY_ARG_MATCH_PENDING, Media.IS_PENDING));
        }
        String selection = args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
        if (selection != null) {
            where.append(" AND (").append(selection).append(')');
            String[] selectionArgs = args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
            if (selectionArgs != null) values.addAll(Arrays.asList(selectionArgs));
        }
        return where.toString();
    }

    private static Bundle sqlArgs(String selection, String[] selectionArgs) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle args = sqlArgs(selection, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, args, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        Bundle args = queryArgs != null ? queryArgs : new Bundle();
        List<String> values = new ArrayList<>();
        String where = where(uri, args, values);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The sizes follow the files, as the media scanner keeps them after a write
        try (Cursor rows = db.query(TABLE, new String[] {BaseColumns._ID, Media.DATA, Media.SIZE}, null, null, null, null, null)) {
            while (rows.moveToNext()) {
                long length = new File(rows.getString(1)).length();
                if (length != rows.getLong(2)) {
                    ContentValues size = new ContentValues();
                    size.put(Media.SIZE, length);
                    db.update(TABLE, size, BaseColumns._ID + " = ?", new String[] {rows.getString(0)});
                }
            }
        }
        // Rows are ordered only by QUERY_ARG_SQL_SORT_ORDER; QUERY_ARG_SORT_COLUMNS and the limit
        // arguments, which the real provider applies, are ignored here, as is the cancellation
        // signal.
        return db.query(TABLE, projection, where, values.toArray(new String[0]), null, null,
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER));
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        idOf(uri); // the video collection only
        ContentValues values = new ContentValues(initial);
        long now = System.currentTimeMillis();
        File file;
        if (values.getAsString(Media.DATA) != null) {
            file = new File(values.getAsString(Media.DATA));
        } else {
            String relative = values.getAsString(Media.RELATIVE_PATH);
            if (relative == null) relative = "Movies/";
            if (!relative.endsWith("/")) relative += "/";
            String name = values.getAsString(Media.DISPLAY_NAME);
            if (name == null) name = String.valueOf(now);
            File dir = new File(getContext().getFilesDir(), "media/" + relative);
            file = new File(dir, name);
            // A taken name gets " (1)", " (2)"... before its extension
            int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
            for (int n = 1; file.exists(); n++) {
                file = new File(dir, name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
            }
            values.put(Media.RELATIVE_PATH, relative);
            values.put(Media.DATA, file.getPath());
            values.put(Media.DISPLAY_NAME, file.getName());
        }
        if (values.getAsString(Media.DISPLAY_NAME) == null) values.put(Media.DISPLAY_NAME, file.getName());
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + file, e);
        }
        if (!values.containsKey(Media.DATE_ADDED)) values.put(Media.DATE_ADDED, now / 1000);
        values.put(Media.DATE_MODIFIED, now / 1000);
        // No metadata is read from the file, so DURATION stays as the caller gave it, unlike the
        // real provider, whose scanner fills it from the video.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues initial, String selection, String[] selectionArgs) {
        List<String> values = new ArrayList<>();
        String where = where(uri, sqlArgs(selection, selectionArgs), values);
        ContentValues changes = new ContentValues(initial);
        changes.put(Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        return helper.getWritableDatabase().update(TABLE, changes, where, values.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> values = new ArrayList<>();
        String where = where(uri, sqlArgs(selection, selectionArgs), values);
        String[] whereArgs = values.toArray(new String[0]);
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor rows = db.query(TABLE, new String[] {Media.DATA}, where, whereArgs, null, null, null)) {
            while (rows.moveToNext()) new File(rows.getString(0)).delete();
        }
        return db.delete(TABLE, where, whereArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (idOf(uri) < 0) throw new FileNotFoundException("Not an item " + uri);
        try (Cursor row = query(uri, new String[] {Media.DATA}, null, null, null)) {
            if (!row.moveToFirst()) throw new FileNotFoundException("No row for " + uri);
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        if (idOf(uri) < 0) return "vnd.android.cursor.dir/video";
        try (Cursor row = query(uri, new String[] {Media.MIME_TYPE}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }
}
