/*
 * Serves rows from one SQLite table per event guide, with a separate database file for each guide,
 * behind a content provider that subclasses set up by naming the table, its oid column and its
 * other columns. Every query, insert, update and delete first takes the guide id from the URI's
 * first segment and opens or reuses that guide's database through a shared, synchronized cache of
 * open helpers. Item URIs carry an oid as a third segment, which getSelection and getSelectionArgs
 * turn into a leading "oid = ?" condition. Writes that change rows notify the URI, and query
 * cursors watch that same URI.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves one table for each event guide. URIs are content://authority/eventGuideId/path, and an
 * item URI appends the row's oid. Each event guide keeps its rows in a database of its own.
 */
public abstract class EventBasedContentProvider extends ContentProvider {

    /**
     * Maps an event guide id to its open helper. An entry stays for the provider's lifetime, and
     * all access goes through a lock on this map.
     */
    private final Map<String, SQLiteOpenHelper> databases = new HashMap<>();

    public static Uri.Builder getUri(String authority, String eventGuideId, String path) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(eventGuideId).appendPath(path);
    }

    public abstract String getTableName();

    public abstract String getOidColumn();

    /**
     * The table's columns beside the oid, each with its type.
     */
    public abstract String[] getColumns();

    /**
     * Databases are opened lazily, on the first call that names a given event guide.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = getDatabase(uri).query(getTableName(), projection, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Watching the request URI lets the notifyChange calls in insert, update and delete reach
        // this cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 instead of throwing when the insert fails, for example
        // on a duplicate oid or an unknown column. That case yields Uri.EMPTY and sends no
        // notification.
        if (getDatabase(uri).insert(getTableName(), null, values) < 0) {
            return Uri.EMPTY;
        }
        notifyChange(uri);
        // The returned item URI is built from the oid in values, not from the SQLite row id.
        return uri.buildUpon().appendPath(values.getAsString(getOidColumn())).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getDatabase(uri).update(getTableName(), values, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs));
        // Observers are told only when at least one row changed, so a write that matches nothing
        // stays silent.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getDatabase(uri).delete(getTableName(), getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Opens the database of the event guide that the URI's first segment names.
     */
    private SQLiteDatabase getDatabase(Uri uri) {
        // A URI with no path segments makes get(0) throw IndexOutOfBoundsException.
        final String eventGuideId = uri.getPathSegments().get(0);
        SQLiteOpenHelper openHelper;
        // Lookup and creation happen under one lock, so concurrent first calls for the same guide
        // share a single helper.
        synchronized (databases) {
            openHelper = databases.get(eventGuideId);
            if (openHelper == null) {
                // The file name is built from the guide id and the table name, for example guide
                // "g1" and table "t" give "g1_t.db", at version 1.
                openHelper = new SQLiteOpenHelper(getContext(), eventGuideId + "_" + getTableName() + ".db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // With oid "oid" and columns {"url TEXT"}, this runs "CREATE TABLE t (oid
                        // TEXT PRIMARY KEY, url TEXT)". The primary key is what rejects a second
                        // row with the same oid.
                        db.execSQL("CREATE TABLE " + getTableName() + " (" + getOidColumn() + " TEXT PRIMARY KEY, "
                                + TextUtils.join(", ", getColumns()) + ")");
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
                databases.put(eventGuideId, openHelper);
            }
        }
        return openHelper.getWritableDatabase();
    }

    private static boolean isItem(Uri uri) {
        // A collection URI has two segments, guide and path. A third segment is taken as the oid.
        return uri.getPathSegments().size() > 2;
    }

    /**
     * An item URI limits the selection to the row whose oid is its last segment.
     */
    private String getSelection(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        final String oidSelection = getOidColumn() + " = ?";
        // For example, "url = ?" becomes "oid = ? AND (url = ?)". The parentheses keep an OR in
        // the caller's selection from escaping the oid check.
        return TextUtils.isEmpty(selection) ? oidSelection : oidSelection + " AND (" + selection + ")";
    }

    private static String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) {
            return selectionArgs;
        }
        // The oid goes first to match the leading placeholder. For .../g1/t/a1 with args {"x"},
        // the result is {"a1", "x"}. With null args, the result is {"a1"}.
        final int count = selectionArgs == null ? 0 : selectionArgs.length;
        final String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
