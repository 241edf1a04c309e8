/*
 * Tests the new-word book screen, which lists entries stored through MyContentProvider.TABLE_EN.
 * Entries are inserted straight through the content resolver before the screen is built, and the
 * licence is passed through TestSupport. Rows are read with ResultScreensTest.row, which lays the
 * list out first. Picking rows updates the choosecount text and lets the jqtx and zybtx buttons
 * start their screens with the picks. Removing every entry shows the nodata view.
 */
package com.garsavel.handwrite;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavel.handwrite.bean.Hanzi;
import com.garsavel.handwrite.db.MyContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewHanZiActivityTest {
    /**
     * Each stored row has pyn 2 and a book path as its source, and the first test checks that pyn
     * reaches the parcelled Hanzi.
     */
    private static void store(String text) {
        ContentValues values = new ContentValues();
        values.put("text", text);
        values.put("pyn", 2);
        values.put("source", "/books/语文.JWAR");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MyContentProvider.TABLE_EN, values);
    }

    @Test
    public void picksStartDictationAndRemovalEmptiesTheBook() throws Exception {
        store("十");
        store("天地");
        NewHanZiActivity book = Robolectric.buildActivity(NewHanZiActivity.class).setup().get();
        TestSupport.passLicence(book);
        ListView list = book.findViewById(R.id.list);
        View first = ResultScreensTest.row(list, 0);
        // The first row shows 十, the entry stored first.
        assertEquals("十", ((TextView) first.findViewById(R.id.right_text)).getText().toString());

        first.performClick();
        // R.string.newhanzi is formatted with the number of picked entries, here 1.
        assertEquals(book.getString(R.string.newhanzi, 1), ((TextView) book.findViewById(R.id.choosecount)).getText().toString());
        book.findViewById(R.id.jqtx).performClick();
        Intent dictation = shadowOf(book).getNextStartedActivity();
        assertEquals(HandleWriteActivity.class.getName(), dictation.getComponent().getClassName());
        // Only the picked row travels in the hanzis extra, carrying its stored pyn.
        ArrayList<Hanzi> picked = dictation.getParcelableArrayListExtra("hanzis");
        assertEquals("十", picked.get(0).getText());
        assertEquals(2, picked.get(0).getPyn());
        book.findViewById(R.id.zybtx).performClick();
        assertEquals(WorkBookWriteActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());

        // all_check picks every entry and manager opens the edit controls. removeHanzi then asks
        // for confirmation, and set on that dialog deletes the picked entries from the store.
        book.findViewById(R.id.all_check).performClick();
        book.findViewById(R.id.manager).performClick();
        book.findViewById(R.id.removeHanzi).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.set).performClick();
        // The sum is 0 only if both stored rows are gone.
        assertEquals(0, ResultScreensTest.stored("十") + ResultScreensTest.stored("天地"));
        assertEquals(View.VISIBLE, book.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void emptyBookSendsTheUserToStudy() throws Exception {
        NewHanZiActivity book = Robolectric.buildActivity(NewHanZiActivity.class).setup().get();
        TestSupport.passLicence(book);
        // With no stored entries, the nodata view replaces the content view.
        assertEquals(View.VISIBLE, book.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, book.findViewById(R.id.content).getVisibility());

        book.findViewById(R.id.goStudy).performClick();
        assertEquals(MyKBActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        // goStudy opens the shelf and also finishes this screen.
        assertTrue(book.isFinishing());
    }

    @Test
    public void selectAllThenUntickLeavesNothingPicked() throws Exception {
        store("十");
        store("天地");
        NewHanZiActivity book = Robolectric.buildActivity(NewHanZiActivity.class).setup().get();
        TestSupport.passLicence(book);
        View first = ResultScreensTest.row((ListView) book.findViewById(R.id.list), 0);
        first.performClick();
        first.performClick(); // a row unticked while 全选 is off
        // After the tick and untick the count is 0. Turning 全选 on then counts both entries, 2, and
        // turning it off again counts 0 and leaves jqtx disabled.
        book.findViewById(R.id.all_check).performClick();
        assertEquals(book.getString(R.string.newhanzi, 2), ((TextView) book.findViewById(R.id.choosecount)).getText().toString());
        book.findViewById(R.id.all_check).performClick();
        assertEquals(book.getString(R.string.newhanzi, 0), ((TextView) book.findViewById(R.id.choosecount)).getText().toString());
        assertFalse(book.findViewById(R.id.jqtx).isEnabled());
    }
}
