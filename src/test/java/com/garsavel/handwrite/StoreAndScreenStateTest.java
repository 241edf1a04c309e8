/*
 * Tests the new-word content provider and ScreenStatusReceiver directly, with no screen involved.
 * The first test inserts, queries and deletes rows on TABLE_EN. It expects any other path under
 * the same authority to throw on query, insert and delete. The second test registers a listener,
 * records each callback in order and then unregisters it.
 */
package com.garsavel.handwrite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.garsavel.handwrite.db.MyContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreAndScreenStateTest {
    @Test
    public void newWordStoreInsertsQueriesAndDeletesOnTheZiciTableOnly() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("text", "人口");
        values.put("yAnswer", "人");
        values.put("zucin", 7);
        resolver.insert(MyContentProvider.TABLE_EN, values);

        Cursor c = resolver.query(MyContentProvider.TABLE_EN, null, "text = ?", new String[]{"人口"}, null);
        resolver.insert(MyContentProvider.TABLE_EN, values); // while the cursor is still open
        c.moveToFirst();
        // Both rows hold the same values, so the first row reads 人 and 7 whichever insert it came
        // from.
        assertEquals("人", c.getString(c.getColumnIndex("yAnswer")));
        assertEquals(7, c.getInt(c.getColumnIndex("zucin")));
        c.close();
        // delete returns the number of rows removed, here 2, one per insert.
        assertEquals(2, resolver.delete(MyContentProvider.TABLE_EN, "text = ?", new String[]{"人口"}));
        assertEquals(0, ResultScreensTest.stored("人口"));

        Uri other = Uri.parse("content://" + MyContentProvider.AUTHORITIES + "/other");
        try {
            resolver.query(other, null, null, null, null);
            // fail throws AssertionError, which is not a RuntimeException, so the catch cannot
            // swallow it; only an exception from the resolver call is caught.
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            resolver.insert(other, values);
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            resolver.delete(other, null, null);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void screenStateIsReportedAtOnceThenOnBroadcastsUntilUnregistered() {
        final List<String> seen = new ArrayList<>();
        ScreenStatusReceiver receiver = new ScreenStatusReceiver(RuntimeEnvironment.getApplication());
        receiver.begin(new ScreenStatusReceiver.ScreenStateListener() {
            public void onScreenOn() {
                seen.add("on");
            }

            public void onScreenOff() {
                seen.add("off");
            }

            public void onUserPresent() {
                seen.add("present");
            }
        });
        // begin reports the current screen state at once, before any broadcast arrives.
        assertEquals("[on]", seen.toString());
        send(Intent.ACTION_SCREEN_OFF);
        send(Intent.ACTION_SCREEN_ON);
        send(Intent.ACTION_USER_PRESENT);
        assertEquals("[on, off, on, present]", seen.toString());

        receiver.unregisterListener();
        // A second unregister must not throw.
        receiver.unregisterListener();
        send(Intent.ACTION_SCREEN_OFF);
        // After unregistering, the screen-off broadcast adds nothing, so the four earlier entries
        // remain.
        assertEquals(4, seen.size());
    }

    private static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // Registered receivers get broadcasts through the main looper, so it is drained before the
        // list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
