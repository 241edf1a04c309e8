/*
 * Tests the textbook shelf, which lists files from the jwar folder on external storage. Each test
 * creates empty book files with chosen modification times and opens the shelf. It then gives the
 * main looper 300 ms and reads labels and visibilities from the rows under kb_layout. A row holds
 * five slots, and slot 0 of row 0 is the add tile, so books start at slot 1.
 */
package com.garsavel.handwrite;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyKBActivityTest {
    private File dir;

    @Before
    public void setUp() {
        // mkdirs creates the folder if it is absent, so createNewFile in book can succeed.
        dir = new File(Environment.getExternalStorageDirectory(), "jwar");
        dir.mkdirs();
        TestSupport.startPicasso();
    }

    private File book(String name, long modified) throws Exception {
        File f = new File(dir, name);
        f.createNewFile();
        // The modification time sets the shelf order, newest first.
        f.setLastModified(modified);
        return f;
    }

    private MyKBActivity open() {
        MyKBActivity shelf = Robolectric.buildActivity(MyKBActivity.class).setup().get();
        // Runs up to 300 ms of delayed main-looper work so the rows are in place before any test
        // reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shelf;
    }

    private static String label(MyKBActivity shelf, int row, int slot) {
        View r = ((ViewGroup) shelf.findViewById(R.id.kb_layout)).getChildAt(row);
        // slot indexes these five ids, so it must be 0 to 4.
        int[] ids = {R.id.kb1_text, R.id.kb2_text, R.id.kb3_text, R.id.kb4_text, R.id.kb5_text};
        return ((TextView) r.findViewById(ids[slot])).getText().toString();
    }

    @Test
    public void listsChineseBooksNewestFirstFiveToARowWithCutLabels() throws Exception {
        // Only names starting with 语文 and ending in .JWAR are expected: the maths book and the
        // .txt file are left out despite being newest. The kept books, newest first, are 6
        // (6,000,000), 二年级 (5,500,000), 5, 4, 3 and 一年级 (1,000,000). With the add tile first, row
        // 0 holds add, 6, 二年级, 5 and 4, and row 1 holds 3 and 一年级. Labels drop .JWAR and the _ISBN
        // suffix.
        book("语文一年级上册_ISBN9787107000001.JWAR", 1_000_000L);
        book("语文二年级上册.JWAR", 5_500_000L);
        book("数学一年级上册.JWAR", 7_000_000L);
        book("语文阅读.txt", 8_000_000L);
        for (int i = 3; i <= 6; i++) {
            book("语文" + i + "年级.JWAR", i * 1_000_000L);
        }
        MyKBActivity shelf = open();

        ViewGroup rows = shelf.findViewById(R.id.kb_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("添加课本", label(shelf, 0, 0));
        assertEquals("语文6年级", label(shelf, 0, 1));
        assertEquals("语文二年级上册", label(shelf, 0, 2));
        assertEquals("语文3年级", label(shelf, 1, 0));
        assertEquals("语文一年级上册", label(shelf, 1, 1));
        // Slot 1 of row 1 holds the last book, and the slots after it are not shown.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.kb2).getVisibility());
        assertTrue(rows.getChildAt(1).findViewById(R.id.kb3).getVisibility() != View.VISIBLE);
    }

    @Test
    public void tapOnBookOpensItsUnits() throws Exception {
        File b = book("语文一年级上册_ISBN9787107000001.JWAR", 1_000_000L);
        MyKBActivity shelf = open();

        // With a single book, kb2 is its tile beside the add tile kb1, and the started intent
        // carries the file's absolute path under StartArgs.
        TestSupport.tap(((ViewGroup) shelf.findViewById(R.id.kb_layout)).getChildAt(0).findViewById(R.id.kb2));
        Intent units = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ZymsActivity.class.getName(), units.getComponent().getClassName());
        assertEquals(b.getAbsolutePath(), units.getStringExtra("StartArgs"));
    }

    @Test
    public void managerDeletesConfirmedBookAndDoneEndsEditMode() throws Exception {
        File keep = book("语文一年级上册.JWAR", 1_000_000L);
        File gone = book("语文二年级上册.JWAR", 2_000_000L);
        MyKBActivity shelf = open();

        // manager switches the shelf into edit mode, which shows a delete mark on each book tile.
        shelf.findViewById(R.id.manager).performClick();
        View row = ((ViewGroup) shelf.findViewById(R.id.kb_layout)).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.del2).getVisibility());
        // del2 belongs to the newest book, gone. The set button in the confirmation dialog carries
        // out the delete.
        row.findViewById(R.id.del2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.set).performClick();

        assertFalse(gone.exists());
        assertTrue(keep.exists());
        // The row is looked up again after the delete, because keep now sits in slot kb2 and kb3
        // is hidden.
        row = ((ViewGroup) shelf.findViewById(R.id.kb_layout)).getChildAt(0);
        assertEquals("语文一年级上册", label(shelf, 0, 1));
        assertTrue(row.findViewById(R.id.kb3).getVisibility() != View.VISIBLE);

        // In edit mode a tap on the book itself asks too; cancel keeps it.
        row.findViewById(R.id.kb2).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.cancel).performClick();
        assertTrue(keep.exists());

        // wc ends edit mode: the delete marks go back to INVISIBLE, manager shows again and wc
        // becomes GONE.
        shelf.findViewById(R.id.wc).performClick();
        row = ((ViewGroup) shelf.findViewById(R.id.kb_layout)).getChildAt(0);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.del2).getVisibility());
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.manager).getVisibility());
        assertEquals(View.GONE, shelf.findViewById(R.id.wc).getVisibility());
    }
}
