/*
 * Drives HandleWriteActivity under Robolectric with intents of Hanzi entries. Strokes are fed to
 * the handwriting pad as MotionEvents and candidates are picked from result1. The tests check box
 * colours, the sound last handed to MediaPlayer, the page label, and the right and wrong counts
 * sent to ResultActivity. The main looper only advances when a test idles it, so recognition
 * delay, countdown and read-aloud all wait for the test. recordSounds runs before each test so
 * every played sound lands in played.
 */
package com.garsavel.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garsavel.handwrite.bean.Hanzi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jxw.ime.handlewrite.HandleWriteDecoder;
import jxw.ime.handlewrite.HandleWriteView;

/** Machine dictation (job 9) and its handwriting pad (job 19). */
@RunWith(RobolectricTestRunner.class)
public class HandleWriteActivityTest {
    /** Strokes as polylines x0,y0,x1,y1,... in pad pixels. */
    private static final int[][] CROSS = {{20, 120, 220, 120}, {120, 20, 120, 220}};
    /**
     * A single horizontal stroke, which the recogniser reads as 一 in the first test.
     */
    private static final int[][] BAR = {{20, 120, 220, 120}};
    private static final int GREEN = Color.parseColor("#00E15F"), RED = Color.parseColor("#FF3E2A");

    /**
     * Every data source MediaPlayer is given, in order; lastSound reads its tail.
     */
    private final List<DataSource> played = new ArrayList<>();
    private HandleWriteActivity activity;

    @Before
    public void recordSounds() {
        // A raw resource fd becomes res@ plus its offset, the same key sound(raw) builds, so the
        // two DataSources compare equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> "res@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    private void start(String... texts) {
        ArrayList<Hanzi> hanzis = new ArrayList<>();
        for (String text : texts) {
            Hanzi hanzi = new Hanzi();
            hanzi.setText(text);
            hanzis.add(hanzi);
        }
        start(hanzis);
    }

    private void start(ArrayList<Hanzi> hanzis) {
        Intent intent = new Intent().putExtra("hanzis", hanzis);
        activity = Robolectric.buildActivity(HandleWriteActivity.class, intent).setup().get();
        idle(Duration.ZERO);
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private void tap(int id) {
        TestSupport.tap(activity.findViewById(id));
    }

    private int[] draw(int[][] strokes) {
        return draw(strokes, true);
    }

    /**
     * Writes the strokes on the pad, each stroke's moves in one batched event or one event a
     * point; returns the points the pad collects (all but each down point, and the lift's).
     */
    private int[] draw(int[][] strokes, boolean batched) {
        View pad = activity.findViewById(R.id.handview);
        List<Integer> collected = new ArrayList<>();
        for (int[] s : strokes) {
            List<int[]> pts = new ArrayList<>();
            // Each polyline segment gives 20 points by integer interpolation: (20,120) to
            // (220,120) yields x = 20, 30, ... 210. The endpoint is added after the loop, so a
            // CROSS stroke has 21 points.
            for (int k = 0; k + 3 < s.length; k += 2) {
                for (int i = 0; i < 20; i++) {
                    pts.add(new int[]{s[k] + (s[k + 2] - s[k]) * i / 20, s[k + 1] + (s[k + 3] - s[k + 1]) * i / 20});
                }
            }
            pts.add(new int[]{s[s.length - 2], s[s.length - 1]});
            long t = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pts.get(0)[0], pts.get(0)[1], 0));
            // The first move carries pts[1]. Later points either ride on it as history or go out
            // as separate events, each 1 ms later.
            MotionEvent move = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, pts.get(1)[0], pts.get(1)[1], 0);
            for (int i = 2; i < pts.size(); i++) {
                if (batched) {
                    move.addBatch(t + i, pts.get(i)[0], pts.get(i)[1], 1, 1, 0);
                } else {
                    pad.dispatchTouchEvent(move);
                    move = MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, pts.get(i)[0], pts.get(i)[1], 0);
                }
            }
            pad.dispatchTouchEvent(move);
            int[] end = pts.get(pts.size() - 1);
            // Lifting at t plus the point count keeps the up after the last move's time.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + pts.size(), MotionEvent.ACTION_UP, end[0], end[1], 0));
            // The repeated end point stands for the lift's own sample. With the down point
            // dropped, each CROSS stroke returns 21 points: x 30 to 210, then 220 twice.
            pts.add(end);
            for (int[] p : pts.subList(1, pts.size())) {
                collected.add(p[0]);
                collected.add(p[1]);
            }
        }
        return collected.stream().mapToInt(Integer::intValue).toArray();
    }

    private DataSource sound(int raw) {
        // Builds the key recordSounds gives the same raw resource, from the start offset of its
        // asset fd.
        return DataSource.toDataSource("res@" + activity.getResources().openRawResourceFd(raw).getStartOffset());
    }

    private DataSource lastSound() {
        return played.get(played.size() - 1);
    }

    /** Taps done and returns the results screen's intent. */
    private Intent done() {
        tap(R.id.done);
        // Robolectric records startActivity instead of launching, so the intent is read back here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void writtenAnswersAreGradedAndCountedInTheResults() {
        start("十", "二");
        draw(CROSS);
        // One second of idle lets the pad's recognition timer fire.
        idle(Duration.ofSeconds(1));
        assertEquals("十", view(R.id.result1).getText().toString());
        // Picking the candidate fills the first box with it.
        tap(R.id.result1);
        assertEquals("十", view(R.id.one).getText().toString());
        tap(R.id.submit);
        assertEquals(GREEN, view(R.id.one).getCurrentTextColor());
        assertTrue(view(R.id.right_tip).getText().toString().contains("十"));
        assertEquals(sound(R.raw.right), lastSound());

        // Next moves to entry 2 of 2 and empties the box.
        tap(R.id.next);
        assertEquals("2/2", view(R.id.page).getText().toString());
        assertEquals("", view(R.id.one).getText().toString());
        draw(BAR);
        idle(Duration.ofSeconds(1));
        // The single bar is read as 一, not the expected 二, so the submit below grades it wrong.
        assertEquals("一", view(R.id.result1).getText().toString());
        tap(R.id.result1);
        tap(R.id.submit);
        assertEquals(RED, view(R.id.one).getCurrentTextColor());
        assertEquals(sound(R.raw.wrong), lastSound());

        Intent results = done();
        assertEquals(1, results.getIntExtra("right", -1));
        assertEquals(1, results.getIntExtra("wrong", -1));
    }

    @Test
    public void padRecognisesOneSecondAfterTheLastLiftAndTheNextTouchClears() {
        start("十");
        draw(CROSS, false);
        // Just under a second after the last lift nothing has been recognised; the final
        // millisecond triggers it.
        idle(Duration.ofMillis(999));
        assertEquals("", view(R.id.result1).getText().toString());
        idle(Duration.ofMillis(1));
        assertEquals("十", view(R.id.result1).getText().toString());

        long t = SystemClock.uptimeMillis();
        // Starting a new stroke clears the old candidates at once.
        activity.findViewById(R.id.handview).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertEquals("", view(R.id.result1).getText().toString());
    }

    @Test
    public void candidatesKeepTheRecognisersFirstSeenOrderWithoutRepeats() {
        start("十");
        int[] points = draw(CROSS);
        idle(Duration.ofSeconds(1));
        // Runs the recogniser directly on the same points the pad collected, to compare with the
        // pad's list.
        assertTrue(HandleWriteDecoder.init(activity));
        // NUL characters are removed before comparing.
        String named = new String(HandleWriteDecoder.recognize(points)).replace("\0", "");
        HandleWriteDecoder.free();
        List<String> distinct = named.chars().distinct().mapToObj(c -> String.valueOf((char) c)).collect(Collectors.toList());
        // The sample must contain repeats, or the de-duplication check below would prove nothing.
        assertTrue(named, distinct.size() < named.length());
        // The pad keeps each character once, in the order the recogniser first gave it.
        assertEquals(distinct, ((HandleWriteView) activity.findViewById(R.id.handview)).getHandWriteStrList());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachBoxIsGradedAgainstItsOwnCharacter() {
        // One entry of two characters, giving boxes one and two.
        start("天地");
        // Candidates are handed to the activity's getStrCallBack directly instead of being drawn.
        activity.getStrCallBack(Arrays.asList("天", "大"));
        tap(R.id.result1);
        // After the first box is filled, box two is checked, and the next pick goes there.
        assertTrue(((RadioButton) view(R.id.two)).isChecked());
        activity.getStrCallBack(Arrays.asList("他"));
        tap(R.id.result1);
        tap(R.id.submit);
        assertEquals(GREEN, view(R.id.one).getCurrentTextColor());
        // 他 does not match 地, so only the second box is red, yet the entry counts once as wrong.
        assertEquals(RED, view(R.id.two).getCurrentTextColor());
        Intent results = done();
        assertEquals(1, results.getIntExtra("wrong", -1));
        // The recorded answer joins the boxes in order.
        assertEquals("天他", ((List<Hanzi>) results.getSerializableExtra("result")).get(0).getyAnswer());
    }

    @Test
    public void countdownGradesAnUnansweredEntryWrong() {
        start("十");
        // At 25 s the entry is still open; by 26 s the countdown has graded it.
        idle(Duration.ofSeconds(25));
        assertEquals(View.GONE, activity.findViewById(R.id.result).getVisibility());
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view(R.id.right_tip).getVisibility());
        // An unanswered entry that times out plays the wrong sound and counts as wrong.
        assertEquals(sound(R.raw.wrong), lastSound());
        Intent results = done();
        assertEquals(0, results.getIntExtra("right", -1));
        assertEquals(1, results.getIntExtra("wrong", -1));
    }

    @Test
    public void changingTheOrderAfterASubmitRestartsFromTheFirstEntryReadAloudWithCountsReset() throws Exception {
        ArrayList<Hanzi> hanzis = new ArrayList<>();
        for (String text : new String[]{"十", "一"}) {
            Hanzi hanzi = new Hanzi();
            hanzi.setText(text);
            hanzi.setPath(Books.copy(Books.UPPER));
            hanzi.setPyn(1); // both read "clip 1", whichever comes first
            hanzis.add(hanzi);
        }
        List<String> clips = Books.recordClips();
        start(hanzis);
        // The first entry is answered right and the second is submitted blank, giving one right
        // and one wrong before the reset.
        activity.getStrCallBack(Arrays.asList("十"));
        tap(R.id.result1);
        tap(R.id.submit);
        tap(R.id.next);
        tap(R.id.submit);
        // Drops the clips read so far, so only what the order change triggers is checked.
        clips.clear();
        tap(R.id.mode);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the order dialog restarts the round.
        dialog.findViewById(R.id.set).performClick();
        idle(Duration.ofMillis(500));
        // Within 500 ms the first entry is read aloud exactly once.
        assertEquals(Arrays.asList("clip 1"), clips);
        assertEquals("随机", view(R.id.mode).getText().toString());
        assertEquals("1/2", view(R.id.page).getText().toString());
        // done is hidden again until the new round is finished.
        assertEquals(View.GONE, activity.findViewById(R.id.done).getVisibility());
        tap(R.id.submit);
        tap(R.id.next);
        tap(R.id.submit);
        Intent results = done();
        // Both blank submits after the reset give 0 right and 2 wrong; the earlier right answer is
        // gone.
        assertEquals(0, results.getIntExtra("right", -1));
        assertEquals(2, results.getIntExtra("wrong", -1));
    }

    @Test
    public void speakAfterASubmitGradesNothingMore() {
        start("十", "一");
        // The first entry is graded wrong before speak is tapped.
        tap(R.id.submit);
        tap(R.id.speak);
        // Forty seconds outlasts the countdown that grades an open entry by 26 s, yet the graded
        // entry is not graded again.
        idle(Duration.ofSeconds(40));
        tap(R.id.next);
        tap(R.id.submit);
        Intent results = done();
        assertEquals(0, results.getIntExtra("right", -1));
        // Two wrong, one from each submit; speaking added nothing.
        assertEquals(2, results.getIntExtra("wrong", -1));
    }

    @Test
    public void padKeepsItsSizeWhenTheEntryIsGraded() {
        start("十");
        View pad = activity.findViewById(R.id.handview);
        // The height is taken before grading, while the pad is laid out for writing.
        int height = pad.getHeight();
        tap(R.id.submit);
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view(R.id.right_tip).getVisibility());
        // Showing the tip must not change the pad's height.
        assertEquals(height, pad.getHeight());
    }
}
