/*
 * Tests the two result screens shown after writing practice. ResultActivity serves dictation: it
 * shows right and wrong counts and the expected text beside what was written.
 * WorkBookResultActivity serves the workbook. Both screens receive a list of Hanzi under result,
 * let rows be picked and sent back into practice through restudy, and let single entries be added
 * to the new-word store. The static helpers build entries, count stored rows by text and lay out a
 * list so its rows exist; the new-word book test uses them too.
 */
package com.garsavel.handwrite;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavel.handwrite.bean.Hanzi;
import com.garsavel.handwrite.db.MyContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {
    /**
     * Builds an entry with pyn 1 and a fixed book path. answer is what was written and may be
     * null, as in the workbook test.
     */
    static Hanzi hanzi(String text, String answer) {
        Hanzi h = new Hanzi();
        h.setText(text);
        h.setyAnswer(answer);
        h.setPyn(1);
        h.setPath("/books/语文.JWAR");
        return h;
    }

    /**
     * Counts rows in TABLE_EN whose text equals text exactly, and closes the cursor once the count
     * is read.
     */
    static int stored(String text) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MyContentProvider.TABLE_EN, null, "text = ?", new String[]{text}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    static View row(ListView list, int i) {
        // ListView creates its child views only during layout, so the list is measured and laid
        // out at 480 by 1600 pixels first. getChildAt then indexes the rows shown, which start at
        // position 0 because nothing is scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(i);
    }

    @Test
    public void dictationResultsShowCountsAnswersAndPickEntriesToStudyAgain() throws Exception {
        ArrayList<Hanzi> result = new ArrayList<>();
        result.add(hanzi("十", "十"));
        result.add(hanzi("天地", "天"));
        // The right and wrong extras give the shown counts of 1 and 1, and count_all shows 2, one
        // per entry.
        Intent intent = new Intent().putExtra("result", result).putExtra("right", 1).putExtra("wrong", 1);
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        TestSupport.passLicence(screen);

        assertEquals("2", ((TextView) screen.findViewById(R.id.count_all)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.count_right)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.count_wrong)).getText().toString());
        ListView list = screen.findViewById(R.id.list);
        View second = row(list, 1);
        assertTrue(((TextView) second.findViewById(R.id.right_text)).getText().toString().contains("天地"));
        assertTrue(((TextView) second.findViewById(R.id.your_text)).getText().toString().contains("天"));

        Button reStudy = screen.findViewById(R.id.restudy);
        // Picking one row enables restudy and puts the count, 1, into its label through
        // R.string.reStudycount.
        second.performClick();
        assertTrue(reStudy.isEnabled());
        assertEquals(screen.getString(R.string.reStudycount, 1), reStudy.getText().toString());
        // A row unticked while 全选 is off leaves 全选 working: on then off picks nothing.
        second.performClick();
        CheckBox all = screen.findViewById(R.id.all_check);
        // setChecked fires the checkbox's change listener without a click.
        all.setChecked(true);
        all.setChecked(false);
        assertFalse(reStudy.isEnabled());
        // With nothing picked, the label falls back to the plain R.string.reStudy.
        assertEquals(screen.getString(R.string.reStudy), reStudy.getText().toString());
        all.setChecked(true);
        assertEquals(screen.getString(R.string.reStudycount, 2), reStudy.getText().toString());
        // restudy starts dictation with every picked entry, both of them here.
        reStudy.performClick();
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(HandleWriteActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(2, again.<Hanzi>getParcelableArrayListExtra("hanzis").size());
    }

    @Test
    public void addMarkTogglesTheEntryInTheNewWordBook() throws Exception {
        ArrayList<Hanzi> result = new ArrayList<>();
        result.add(hanzi("人口", "人"));
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class,
                new Intent().putExtra("result", result)).setup().get();
        TestSupport.passLicence(screen);
        // add_new_hanzi works as a toggle: the first click stores the entry and the second removes
        // it.
        View add = row((ListView) screen.findViewById(R.id.list), 0).findViewById(R.id.add_new_hanzi);

        add.performClick();
        assertEquals(1, stored("人口"));
        add.performClick();
        assertEquals(0, stored("人口"));
        ListView list = screen.findViewById(R.id.list);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged(); // the row is drawn again
        // The row, drawn again, shows the but_jrscb background. Comparing constant states matches
        // the same drawable resource even across separate Drawable objects.
        assertEquals(screen.getDrawable(R.drawable.but_jrscb).getConstantState(),
                row(list, 0).findViewById(R.id.add_new_hanzi).getBackground().getConstantState());
        // The click goes through the view fetched before the redraw, and the entry is stored
        // again.
        add.performClick();
        assertEquals(1, stored("人口"));
    }

    @Test
    public void workbookResultsAddOnceAndStudyAgainInTheWorkbook() throws Exception {
        ArrayList<Hanzi> result = new ArrayList<>();
        result.add(hanzi("大", null));
        result.add(hanzi("口", null));
        WorkBookResultActivity screen = Robolectric.buildActivity(WorkBookResultActivity.class,
                new Intent().putExtra("result", result)).setup().get();
        TestSupport.passLicence(screen);
        ListView list = screen.findViewById(R.id.list);

        // On the workbook screen an entry can be added only once: the button is disabled after the
        // first click, and only 大 is stored.
        View add = row(list, 0).findViewById(R.id.add_new_hanzi);
        add.performClick();
        assertFalse(add.isEnabled());
        assertEquals(1, stored("大"));
        assertEquals(0, stored("口"));

        // Picking row 1 sends only 口 back, and restudy starts WorkBookWriteActivity rather than
        // dictation.
        row(list, 1).performClick();
        screen.findViewById(R.id.restudy).performClick();
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(WorkBookWriteActivity.class.getName(), again.getComponent().getClassName());
        ArrayList<Hanzi> picked = again.getParcelableArrayListExtra("hanzis");
        assertEquals("口", picked.get(0).getText());
        assertEquals(1, picked.size());
    }
}
