/*
 * Runs GameContentProvider under Robolectric through the application's ContentResolver. It covers
 * item URIs returned by insert, selection filtering, update and delete counts, failure handling,
 * bulk-insert rollback, getType and change notification. The counts assume each test starts with
 * empty tables.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Collection URI for the player table. Tests append an id to it, or use getUpdateUri, when
     * they need other forms.
     */
    private final Uri players = GameContentProvider.getUri("player");

    /**
     * Builds ContentValues from alternating column/value arguments, for example ("name", "a",
     * "points", "1"). It is also used by HttpRetryContentProviderTest.
     */
    public static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /**
     * Returns the number of rows the provider's query yields for the given URI and selection.
     * try-with-resources closes the cursor.
     */
    private int count(Uri uri, String selection, String... selectionArgs) {
        try (Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void insertGivesTheItemUriOrEmptyOnFailure() {
        // Pairs each table with one of its own columns, so every table gets a one-column insert
        // that succeeds.
        String[] tableColumns = {"achievements", "points", "categories", "name", "game_info", "description",
                "rule_actions", "category_id", "player", "name", "player_progress", "progress",
                "player_actions", "created"};
        for (int i = 0; i < tableColumns.length; i += 2) {
            // Each table's first row gets _id 1, so the expected item URI ends in
            // "/game/<table>/1".
            assertEquals("content://com.pelnenix.appPf0tdSfqza.game.provider/game/" + tableColumns[i] + "/1",
                    resolver.insert(GameContentProvider.getUri(tableColumns[i]), values(tableColumns[i + 1], "1"))
                            .toString());
        }
        // A column the table lacks makes the insert fail, and the provider returns Uri.EMPTY
        // instead of throwing.
        assertEquals(Uri.EMPTY, resolver.insert(players, values("missing", "1")));
    }

    @Test
    public void queryFiltersBySelectionAlone() {
        resolver.insert(players, values("name", "a"));
        resolver.insert(players, values("name", "b"));
        assertEquals(1, count(players, "name = ?", "b"));
        // The test expects both rows here, so an id appended to a query URI does not narrow the
        // result.
        assertEquals(2, count(Uri.withAppendedPath(players, "1"), null));
    }

    @Test
    public void updateAndDeleteGiveTheirCounts() {
        resolver.insert(players, values("name", "a", "points", "1"));
        resolver.insert(players, values("name", "b", "points", "1"));
        // Of the two rows, only "a" matches, so exactly one is updated. The update URI with a null
        // selection then changes both.
        assertEquals(1, resolver.update(players, values("points", "5"), "name = ?", new String[] {"a"}));
        assertEquals(2, resolver.update(GameContentProvider.getUpdateUri("player"), values("points", "7"), null, null));
        assertEquals(2, count(players, "points = 7"));
        assertEquals(1, resolver.delete(players, "name = ?", new String[] {"a"}));
        assertEquals(1, count(players, null));
    }

    @Test
    public void failedDeleteThrowsAndLogsTheError() {
        resolver.insert(players, values("name", "a"));
        // The unknown column makes the delete throw. The row must survive, and the provider must
        // log under the tag "GameContentProvider".
        assertThrows(SQLException.class, () -> resolver.delete(players, "missing = 1", null));
        assertEquals(1, count(players, null));
        assertFalse(ShadowLog.getLogsForTag("GameContentProvider").isEmpty());
    }

    @Test
    public void bulkInsertCommitsAllRowsOrRollsBackTheBatch() {
        // Both rows commit and the count is 2. In the second batch the second row fails, which
        // also undoes "c", so two rows remain.
        assertEquals(2, resolver.bulkInsert(players, new ContentValues[] {values("name", "a"), values("name", "b")}));
        assertThrows(SQLException.class, () -> resolver.bulkInsert(players,
                new ContentValues[] {values("name", "c"), values("missing", "d")}));
        assertEquals(2, count(players, null));
    }

    @Test
    public void getTypeNamesOnlyTheUpdatePaths() {
        // Only update URIs have a type. The plain player URI gives null.
        assertEquals("playerProgressUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player_progress")));
        assertEquals("playerUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player")));
        assertNull(resolver.getType(players));
    }

    @Test
    public void unknownUriThrows() {
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(GameContentProvider.getUri("unknown"), null, null, null, null));
    }

    @Test
    public void observersAreToldOfWritesThatChangedRows() {
        boolean[] changed = {false};
        // The observer watches the player collection URI without descendants and only records that
        // onChange ran.
        resolver.registerContentObserver(players, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        // An update matching no rows returns 0 and must not notify. An insert must notify.
        assertEquals(0, resolver.update(players, values("points", "1"), null, null));
        assertFalse(changed[0]);
        resolver.insert(players, values("name", "a"));
        assertTrue(changed[0]);
    }
}
