/*
 * Runs HttpRetryContentProvider, an oid-keyed event guide provider, under Robolectric. Before each
 * test, two requests are stored for guide "guideA" and one for "guideB", which lives in its own
 * database. The tests then check item URIs, per-guide queries and item-scoped update, delete and
 * duplicate handling.
 */
package com.pelnenix.bearing.net.httpclient;

import static com.pelnenix.bearing.game.content.GameContentProviderTest.values;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * guideA's collection URI, with its item URI for oid "a1" on the next line, following the
     * authority/guide/path/oid layout.
     */
    private final Uri guideA = HttpRetryContentProvider.getUri("guideA").build();
    private final Uri itemA1 = HttpRetryContentProvider.getUri("guideA").appendPath("a1").build();
    /**
     * Holds the item URIs returned by the three inserts in storeRequests, in insert order.
     */
    private final Uri[] stored = new Uri[3];

    @Before
    public void storeRequests() {
        stored[0] = resolver.insert(guideA, values("oid", "a1", "url", "http://localhost/1", "method", "GET"));
        stored[1] = resolver.insert(guideA, values("oid", "a2", "url", "http://localhost/2", "method", "POST"));
        // Only an oid is given for guideB, so its row goes to a separate database and never
        // appears in guideA's results.
        stored[2] = resolver.insert(HttpRetryContentProvider.getUri("guideB").build(), values("oid", "b1"));
    }

    /**
     * Renders each row as "oid=url " in oid order, so the assertions compare whole result sets as
     * one string.
     */
    private String urls(Uri uri) {
        StringBuilder urls = new StringBuilder();
        try (Cursor cursor = resolver.query(uri, new String[] {"oid", "url"}, null, null, "oid")) {
            while (cursor.moveToNext()) {
                urls.append(cursor.getString(0)).append('=').append(cursor.getString(1)).append(' ');
            }
        }
        return urls.toString();
    }

    @Test
    public void insertGivesTheItemUri() {
        assertEquals(itemA1, stored[0]);
        // The returned URI is built from the inserted oid, giving .../guideA/httpRetry/a2.
        assertEquals("content://com.pelnenix.appPf0tdSfqza.httpretry.provider/guideA/httpRetry/a2", stored[1].toString());
        assertEquals("content://com.pelnenix.appPf0tdSfqza.httpretry.provider/guideB/httpRetry/b1", stored[2].toString());
    }

    @Test
    public void queryGivesTheEventGuidesOwnRows() {
        assertEquals("a1=http://localhost/1 a2=http://localhost/2 ", urls(guideA));
        // The item URI narrows the query to oid a1 alone.
        assertEquals("a1=http://localhost/1 ", urls(itemA1));
    }

    @Test
    public void updateByItemUriChangesThatRow() {
        // A null selection on an item URI still touches only a1, since the provider adds the oid
        // condition.
        assertEquals(1, resolver.update(itemA1, values("url", "http://localhost/3"), null, null));
        assertEquals("a1=http://localhost/3 a2=http://localhost/2 ", urls(guideA));
    }

    @Test
    public void deleteByItemUriRemovesThatRow() {
        assertEquals(1, resolver.delete(itemA1, null, null));
        assertEquals("a2=http://localhost/2 ", urls(guideA));
    }

    @Test
    public void duplicateOidGivesEmptyAndKeepsTheFirstRow() {
        // oid is the primary key, so a second "a1" insert fails and returns Uri.EMPTY. The
        // original url stays.
        assertEquals(Uri.EMPTY, resolver.insert(guideA, values("oid", "a1", "url", "http://localhost/4")));
        assertEquals("a1=http://localhost/1 ", urls(itemA1));
    }
}
