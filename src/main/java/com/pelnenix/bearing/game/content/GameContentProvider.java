/*
 * Exposes the game database's seven tables (achievements, categories, game_info, rule_actions,
 * player_progress, player, player_actions) through content URIs, and runs query, insert, update,
 * delete and bulk insert against them. Every operation first turns the URI into a table name with
 * getTableName, so an unmatched URI throws before the database is touched. The player_progress and
 * player tables also have a "game/update/" path that reaches the same table but reports its own
 * MIME type. The database helper is a static field set in onCreate, which must run before any
 * operation. Writes notify observers of the calling URI, and query registers its cursor for that
 * URI.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

public class GameContentProvider extends ContentProvider {

    private static final String TAG = GameContentProvider.class.getSimpleName();
    /**
     * Static, so every provider instance in the process shares the helper made by the latest
     * onCreate. It is null until onCreate runs, and each operation dereferences it.
     */
    private static GameDatabaseHelper database;

    /**
     * Match codes: the 100s are collection paths, the 200s are item paths ending in a numeric
     * segment, and the 300s are the update paths. Their meaning comes only from how getTableName
     * and getType group them.
     */
    private static final int ACHIEVEMENTS = 100;
    private static final int ACHIEVEMENTS_ID = 200;
    private static final int CATEGORIES = 101;
    private static final int CATEGORIES_ID = 201;
    private static final int GAME_INFO = 102;
    private static final int GAME_INFO_ID = 202;
    private static final int RULE_ACTIONS = 103;
    private static final int RULE_ACTIONS_ID = 203;
    private static final int PLAYER_PROGRESS = 104;
    private static final int PLAYER_PROGRESS_ID = 204;
    private static final int PLAYER_PROGRESS_UPDATE = 304;
    private static final int PLAYER = 105;
    private static final int PLAYER_ID = 205;
    private static final int PLAYER_UPDATE = 305;
    private static final int PLAYER_ACTIONS = 106;
    private static final int PLAYER_ACTIONS_ID = 206;

	private static final UriMatcher uriMatcher;
	static {
		// With NO_MATCH, an unregistered URI matches as -1, which getTableName turns into
		// IllegalArgumentException and getType into null.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getBasePath("achievements"), ACHIEVEMENTS);
        // For example, getItemBasePath("achievements") gives "game/achievements/#", where #
        // matches one numeric segment such as an appended row id.
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getItemBasePath("achievements"), ACHIEVEMENTS_ID);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getBasePath("categories"), CATEGORIES);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getItemBasePath("categories"), CATEGORIES_ID);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getBasePath("game_info"), GAME_INFO);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getItemBasePath("game_info"), GAME_INFO_ID);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getBasePath("rule_actions"), RULE_ACTIONS);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getItemBasePath("rule_actions"), RULE_ACTIONS_ID);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getBasePath("player_progress"), PLAYER_PROGRESS);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getItemBasePath("player_progress"), PLAYER_PROGRESS_ID);
        // The update path has its own prefix, "game/update/player_progress/", so it cannot clash
        // with the item pattern and getType can tell it apart.
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getUpdateBasePath("player_progress"), PLAYER_PROGRESS_UPDATE);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getBasePath("player"), PLAYER);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getItemBasePath("player"), PLAYER_ID);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getUpdateBasePath("player"), PLAYER_UPDATE);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getBasePath("player_actions"), PLAYER_ACTIONS);
        uriMatcher.addURI("com.pelnenix.appPf0tdSfqza"+".game.provider", getItemBasePath("player_actions"), PLAYER_ACTIONS_ID);
	}

    private static String getBasePath(String basePath) {
        return "game/" + basePath + "/";
    }

    private static String getItemBasePath(String basePath) {
        return getBasePath(basePath) + "#";
    }

    private static String getUpdateBasePath(String basePath) {
        return "game/update/" + basePath + "/";
    }

    /**
     * Builds a collection URI for a base path. Insert also calls it with a table name to form the
     * returned row URI, which works because the table names equal the base paths.
     */
    public static Uri getUri(String basePath) {
        return Uri.parse("content://" + "com.pelnenix.appPf0tdSfqza"+".game.provider/" + getBasePath(basePath));
    }

    /**
     * Targets the update paths. These reach the same tables as getUri but carry the distinct MIME
     * types from getType.
     */
    public static Uri getUpdateUri(String basePath) {
        return Uri.parse("content://" + "com.pelnenix.appPf0tdSfqza"+".game.provider/" + getUpdateBasePath(basePath));
    }

	@Override
	public boolean onCreate() {
        // This is the only assignment of the static helper.
        database = new GameDatabaseHelper(getContext());
        return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        final String tableName = getTableName(uri);
        // Only the table comes from the URI, and the id of an item URI is not applied, so
        // selection and selectionArgs alone choose the rows. The helper's writable handle serves
        // reads too.
        SQLiteDatabaseHolder readableDb =  database.getWritableDatabase();
        Cursor cursor;
        // The holder is cast through Object because its static type is not SQLiteDatabase. When
        // the runtime object is one, the call goes through the instrumentation wrapper; otherwise
        // it goes straight to the holder. Every operation repeats this split.
        if(((Object) readableDb) instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) readableDb, tableName, projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            cursor = readableDb.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (cursor != null) {
            final ContentResolver contentResolver = getContentResolver();
            if (contentResolver != null) {
                // Registering the request URI means that when a write method notifies that same
                // URI, observers of this cursor learn its data changed.
                cursor.setNotificationUri(contentResolver, uri);
            }
        }

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Only the two update paths have a type; collection, item and unmatched URIs all return
		// null.
		switch(uriMatcher.match(uri)) {
            case PLAYER_PROGRESS_UPDATE:
                return "playerProgressUpdateType";
            case PLAYER_UPDATE:
                return "playerUpdateType";
            default:
                return null;
        }
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
        final String tableName = getTableName(uri);
        final SQLiteDatabaseHolder writeableDb = database.getWritableDatabase();
        long id;
        if(((Object) writeableDb) instanceof SQLiteDatabase) {
            id = SQLiteInstrumentation.insert((SQLiteDatabase) (Object) writeableDb, tableName, null, values);
        } else {
            id = writeableDb.insert(tableName, null, values);
        }

        // A negative id means the row was not written, so the caller gets Uri.EMPTY and no
        // notification is sent.
        Uri result = Uri.EMPTY;
        if (id >= 0) {
            // The result is built from the table name, not the incoming URI. So an insert through
            // "game/update/player/" with new id 7 returns the player collection URI with 7
            // appended as its last segment.
            result = ContentUris.withAppendedId(getUri(tableName), id);
            notifyChange(uri);
        }
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        final String tableName = getTableName(uri);
        int count;
        final SQLiteDatabaseHolder writeableDb = database.getWritableDatabase();
        // Failures are logged and rethrown to the caller, and no notification is sent.
        try {
            if(((Object) writeableDb) instanceof SQLiteDatabase) {
                count = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) writeableDb, tableName, selection, selectionArgs);
            } else {
                count = writeableDb.delete(tableName, selection, selectionArgs);
            }
        } catch (Exception e) {
            CCLogger.error(TAG, e.getMessage());
            throw e;
        }
        // When no rows are deleted, no notification is sent, so observers are not woken for a
        // selection that matched nothing.
        if (count > 0) {
            notifyChange(uri);
        }
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
        final String tableName = getTableName(uri);
        int count;
        final SQLiteDatabaseHolder writeableDb = database.getWritableDatabase();
        if(((Object) writeableDb) instanceof SQLiteDatabase) {
            count = SQLiteInstrumentation.update((SQLiteDatabase) (Object) writeableDb, tableName, values, selection, selectionArgs);
        } else {
            count = writeableDb.update(tableName, values, selection, selectionArgs);
        }
        // As with delete, observers hear of an update only when at least one row changed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
        final String tableName = getTableName(uri);
        SQLiteDatabaseHolder writeableDb = database.getWritableDatabase();
        // All rows share one transaction. They commit together once setTransactionSuccessful has
        // run, and they roll back together if an insert throws, because the finally block then
        // ends the transaction without it.
        writeableDb.beginTransaction();
        int rowsAffected = 0;
        try {
            for (ContentValues value : values) {
                long id;
                if(((Object) writeableDb) instanceof SQLiteDatabase) {
                    id = SQLiteInstrumentation.insertOrThrow((SQLiteDatabase) (Object) writeableDb, tableName, null, value);
                } else {
                    id = writeableDb.insertOrThrow(tableName, null, value);
                }

                // A negative id stops the loop. The rows already inserted stay in the transaction,
                // and rowsAffected counts only those.
                if (id < 0) {
                    break;
                }
                rowsAffected++;
            }
            if (rowsAffected >= 0) {
                writeableDb.setTransactionSuccessful();
                notifyChange(uri);
            }
        } finally {
            writeableDb.endTransaction();
        }
        // Counts only rows inserted before any stop. For example, with five values where the
        // fourth insert returns a negative id, the result is 3.
        return rowsAffected;
	}
	
	/**
	 * This gives us a table name from a given URI
	 * 
	 * @param uri The URI
	 * @return The table name
	 */
	private String getTableName(Uri uri) {
		// Item and update codes fall through to the same table as their collection code, so every
		// form of a URI reaches one table.
		final int uriType = uriMatcher.match(uri);
		switch (uriType) {
            case ACHIEVEMENTS:
            case ACHIEVEMENTS_ID:
                return "achievements";
            case CATEGORIES:
            case CATEGORIES_ID:
                return "categories";
            case GAME_INFO:
            case GAME_INFO_ID:
                return "game_info";
            case RULE_ACTIONS:
            case RULE_ACTIONS_ID:
                return "rule_actions";
            case PLAYER_PROGRESS:
            case PLAYER_PROGRESS_ID:
            case PLAYER_PROGRESS_UPDATE:
                return "player_progress";
            case PLAYER:
            case PLAYER_ID:
            case PLAYER_UPDATE:
                return "player";
            case PLAYER_ACTIONS:
            case PLAYER_ACTIONS_ID:
                return "player_actions";
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

    private ContentResolver getContentResolver() {
        // getContext can be null before the provider is attached, so callers of this method must
        // handle a null resolver.
        if (getContext() == null) {
            return null;
        }

        return getContext().getContentResolver();
    }

    /**
     * Notification is best effort. With no resolver it returns quietly, and a
     * ConcurrentModificationException from the resolver is swallowed, so the write that already
     * happened still reports its result.
     */
    private void notifyChange(Uri uri)
    {
        ContentResolver contentResolver = getContentResolver();
        if (contentResolver == null) {
            return;
        }

        try {
            contentResolver.notifyChange(uri, null);
        } catch (ConcurrentModificationException e) {
            // The exception is ignored.
        }
    }
}
