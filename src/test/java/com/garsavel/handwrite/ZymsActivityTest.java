package com.garsavel.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavel.handwrite.bean.Hanzi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picking a unit's entries (job 8) from a tar book behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class ZymsActivityTest {
    private ZymsActivity activity;

    private void open(String book) throws Exception {
        open(new Intent().putExtra("StartArgs", Books.copy(book)));
    }

    private void open(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(ZymsActivity.class, intent).setup().get();
        TestSupport.passLicence(activity);
    }

    private ListView list() {
        return activity.findViewById(R.id.list);
    }

    private <T extends android.view.View> T inRow(int row, int id) {
        return list().getChildAt(row).findViewById(id);
    }

    private List<String> grid(int row, int id) {
        GridView grid = inRow(row, id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            texts.add(((Hanzi) grid.getAdapter().getItem(i)).getText());
        }
        return texts;
    }

    private String count(int checked, int total) {
        return activity.getString(R.string.checkedcount, checked, total);
    }

    private List<String> picks(Intent started) {
        List<String> texts = new ArrayList<>();
        for (Object h : (List<?>) started.getSerializableExtra("hanzis")) {
            texts.add(((Hanzi) h).getText());
        }
        return texts;
    }

    @Test
    public void picksEntriesAndStartsBothDictations() throws Exception {
        open(Books.UPPER);
        assertEquals("语文一年级上册", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(2, list().getChildCount());
        assertEquals("第二单元", ((TextView) inRow(1, R.id.unit)).getText().toString());
        // odd start: pn 2 -> item 1, pn 4 -> item 2; the 拼音 entry of item 1 is dropped
        assertEquals(Arrays.asList("十", "人"), grid(0, R.id.details_recog_grid));
        assertEquals(Arrays.asList("一", "二"), grid(0, R.id.details_write_grid));
        assertEquals(Arrays.asList("天地"), grid(0, R.id.details_ciyu_grid));
        assertEquals(Arrays.asList("人口"), grid(1, R.id.details_ciyu_grid));
        TextView checkcount = activity.findViewById(R.id.checkcount);
        assertEquals(count(0, 8), checkcount.getText().toString());

        TestSupport.tap(inRow(0, R.id.menu_check)); // the unit cascades to its sections and entries
        assertEquals(count(5, 8), checkcount.getText().toString());
        GridView recog = inRow(0, R.id.details_recog_grid);
        TestSupport.tap(recog.getChildAt(1)); // 人 off: unit and 识字 boxes clear, the rest stay
        assertEquals(count(4, 8), checkcount.getText().toString());
        assertFalse(((CheckBox) inRow(0, R.id.menu_check)).isChecked());
        assertFalse(((CheckBox) inRow(0, R.id.details_recog_check)).isChecked());
        assertTrue(((CheckBox) inRow(0, R.id.details_write_check)).isChecked());
        TestSupport.tap(inRow(1, R.id.unit_folder)); // expand the second unit
        TestSupport.tap(inRow(1, R.id.details_ciyu_check));
        assertEquals(count(5, 8), checkcount.getText().toString());

        List<String> expected = Arrays.asList("十", "一", "二", "天地", "人口");
        TestSupport.tap(activity.findViewById(R.id.jqtx));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HandleWriteActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(expected, picks(started));
        TestSupport.tap(activity.findViewById(R.id.zybtx));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkBookWriteActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(expected, picks(started));
    }

    @Test
    public void unitOpenedAgainAfterPicksElsewhereShowsItsEntries() throws Exception {
        open(Books.UPPER);
        TestSupport.tap(inRow(1, R.id.unit_folder)); // open the second unit
        TestSupport.tap(inRow(1, R.id.unit_folder)); // and close it
        TestSupport.tap(inRow(0, R.id.menu_check));
        TestSupport.tap(((GridView) inRow(0, R.id.details_recog_grid)).getChildAt(1)); // 人 off: rebinds
        TextView checkcount = activity.findViewById(R.id.checkcount);
        assertEquals(count(4, 8), checkcount.getText().toString());
        TestSupport.tap(inRow(1, R.id.unit_folder)); // opened again
        GridView recog = inRow(1, R.id.details_recog_grid);
        assertEquals(1, recog.getChildCount());
        TestSupport.tap(recog.getChildAt(0));
        assertEquals(count(5, 8), checkcount.getText().toString());
    }

    @Test
    public void evenStartMapsPagesOneItemOnAndTitleIsCutAtJwar() throws Exception {
        open(Books.LOWER); // no zici/attr: pn 2 -> item 2, pn 4 -> item 3
        assertEquals("语文一年级下册.", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("口"), grid(0, R.id.details_recog_grid));
        assertEquals(Arrays.asList("上下"), grid(1, R.id.details_ciyu_grid));
        assertEquals(count(0, 5), ((TextView) activity.findViewById(R.id.checkcount)).getText().toString());

        // The shelf also lists a lower-case .jwar: with no JWAR marker the whole name is the title.
        File book = new File(Books.copy(Books.LOWER));
        File lower = new File(book.getParent(), "语文二年级.jwar");
        assertTrue(book.renameTo(lower));
        open(new Intent().putExtra("StartArgs", lower.getPath()));
        assertEquals("语文二年级.jwar", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }
}
