package com.garsavel.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsavel.handwrite.bean.Hanzi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Workbook dictation (job 11) of entries of the tar test book. */
@RunWith(RobolectricTestRunner.class)
public class WorkBookWriteActivityTest {
    private List<String> clips;
    private WorkBookWriteActivity activity;

    @Before
    public void start() throws Exception {
        clips = Books.recordClips();
        String book = Books.copy(Books.UPPER);
        ArrayList<Hanzi> hanzis = new ArrayList<>();
        hanzis.add(hanzi(book, "十", 1, 2, 3));
        hanzis.add(hanzi(book, "天地", 10, 11, 12));
        activity = Robolectric.buildActivity(WorkBookWriteActivity.class, new Intent().putExtra("hanzis", hanzis)).setup().get();
    }

    private static Hanzi hanzi(String book, String text, int pyn, int pindun, int zucin) {
        Hanzi hanzi = new Hanzi();
        hanzi.setPath(book);
        hanzi.setText(text);
        hanzi.setPyn(pyn);
        hanzi.setPindun(pindun);
        hanzi.setZucin(zucin);
        return hanzi;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int countdownMax() {
        return ((ProgressBar) activity.findViewById(R.id.time)).getMax();
    }

    @Test
    public void leadInReadsCountsDownMovesOnAndSubmits() {
        assertEquals("3", text(R.id.countdown));
        idle(1);
        assertEquals("2", text(R.id.countdown));
        idle(3); // each tick runs a little late, so give the last one room
        assertEquals(View.GONE, activity.findViewById(R.id.tips).getVisibility());
        assertEquals("1/2", text(R.id.page));
        idle(10); // three rounds of pinyin, pindun, zucin, 3 s apart
        assertEquals(Arrays.asList("clip 1", "clip 2", "clip 3", "clip 1", "clip 2", "clip 3", "clip 1", "clip 2", "clip 3"), clips);

        TestSupport.tap(activity.findViewById(R.id.next));
        assertEquals("2/2", text(R.id.page));
        assertEquals((3 + 6) * 4, countdownMax()); // a word gets the longer countdown
        assertEquals("clip 10", clips.get(9));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.submit).getVisibility());
        TestSupport.tap(activity.findViewById(R.id.prev));
        assertEquals("1/2", text(R.id.page));
        assertEquals((3 + 6) * 3, countdownMax());
        assertFalse(activity.findViewById(R.id.prev).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility()); // back from the last entry
        idle(28); // the countdown (27 s) moves on by itself
        assertEquals("2/2", text(R.id.page));

        TestSupport.tap(activity.findViewById(R.id.submit));
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkBookResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(2, ((List<?>) results.getSerializableExtra("result")).size());
    }

    @Test
    public void intervalSetsTheNextCountdownAndOrderRestarts() {
        idle(4);
        TestSupport.tap(activity.findViewById(R.id.interval));
        assertEquals("5S", text(R.id.interval));
        TestSupport.tap(activity.findViewById(R.id.next));
        assertEquals((5 + 6) * 4, countdownMax());
        TestSupport.tap(activity.findViewById(R.id.interval));
        TestSupport.tap(activity.findViewById(R.id.interval));
        assertEquals("3S", text(R.id.interval));

        switchOrder(); // from the last entry
        assertEquals("随机", text(R.id.mode));
        assertEquals("1/2", text(R.id.page));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());
        switchOrder();
        assertEquals("顺序", text(R.id.mode));
        assertEquals("1/2", text(R.id.page));
        assertEquals("clip 1", clips.get(clips.size() - 1)); // back in book order: 十 first
    }

    private void switchOrder() {
        TestSupport.tap(activity.findViewById(R.id.mode));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.tap(dialog.findViewById(R.id.set)); // 重新开始
    }
}
