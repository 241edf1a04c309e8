/*
 * Exercises the JwarEngine singleton on copied test books: item totals, item JSON and data, the
 * page parity attribute, and the voice chain that playVoice schedules on a main-looper handler.
 * Clip order is read back through Books.recordClips.
 */
package com.garsavel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.garsavel.handwrite.Books;
import com.garsavel.handwrite.bean.Hanzi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Book archive reads (job 16) through the tar stand-in of JwarEngineJNI, and the voice chain. */
@RunWith(RobolectricTestRunner.class)
public class JwarEngineTest {
    /**
     * getInstance returns one shared engine, so state such as count carries over between tests;
     * each test sets count itself and closes the books it opens.
     */
    private final JwarEngine engine = JwarEngine.getInstance();

    @Test
    public void readsTheBook() throws Exception {
        assertTrue(engine.open(Books.copy(Books.UPPER)));
        assertEquals(4, engine.getItemTotal("zici"));
        assertEquals(17, engine.getItemTotal(JwarEngine.TOP_CLASSIFY_MP3));
        assertEquals("第二单元", engine.getItemObject("zici", 0).getJSONArray("list").getJSONObject(1).getString("name"));
        assertEquals("clip 5", new String(engine.getItemData("mp3 ", 5), "UTF-8"));
        // Only four zici items exist, so index 9 reads as null instead of throwing.
        assertNull(engine.getItemData("zici", 9));
        assertEquals(1, engine.getPageOddEvenAttr());
        engine.close();

        assertTrue(engine.open(Books.copy(Books.LOWER)));
        assertEquals(0, engine.getPageOddEvenAttr()); // no zici/attr
        engine.close();
        // The same name ending in .jpg is copied too, but the engine returns false for it.
        assertFalse(engine.open(Books.copy(Books.UPPER.replace(".JWAR", ".jpg"))));
    }

    @Test
    public void voiceChainsPinyinPindunZucinForCountRoundsAndSkipsStagesAtZero() throws Exception {
        String book = Books.copy(Books.UPPER);
        // The pyn, pindun and zucin stages play clips 1, 2 and 3, and the whole sequence repeats
        // because count is 2.
        assertEquals(Arrays.asList("clip 1", "clip 2", "clip 3", "clip 1", "clip 2", "clip 3"), chain(book, 1, 2, 3));
        // No zucin: after pindun that stage repeats on its own.
        assertEquals(Arrays.asList("clip 4", "clip 5", "clip 5"), chain(book, 4, 5, 0));
        // With only pyn set, its clip alone plays once per round.
        assertEquals(Arrays.asList("clip 9", "clip 9"), chain(book, 9, 0, 0));
        // A zero pyn plays nothing at all, even with pindun and zucin set.
        assertEquals(Arrays.asList(), chain(book, 0, 2, 3));
    }

    @Test
    public void stopVoiceBetweenClipsHoldsTheChainUntilStarVoice() throws Exception {
        String book = Books.copy(Books.UPPER);
        List<String> clips = Books.recordClips();
        Hanzi hanzi = new Hanzi();
        hanzi.setPath(book);
        hanzi.setPyn(1);
        hanzi.setPindun(2);
        hanzi.setZucin(3);
        engine.count = 2;
        engine.playVoice(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()),
                JwarEngine.TOP_CLASSIFY_MP3, hanzi, 1, 1, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150)); // clip 1 done, clip 2 is 100 ms away
        // Once stopped while clip 2 is pending, ten idle seconds bring no further clip.
        engine.stopVoice();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("clip 1"), clips);
        // starVoice resumes from the pending clip rather than from the start, finishing round one
        // and then playing all of round two.
        engine.starVoice();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("clip 1", "clip 2", "clip 3", "clip 1", "clip 2", "clip 3"), clips);
    }

    /** The clips playVoice hands the MediaPlayer for one entry, two rounds 1 s apart. */
    private List<String> chain(String book, int pyn, int pindun, int zucin) {
        List<String> clips = Books.recordClips();
        Hanzi hanzi = new Hanzi();
        hanzi.setPath(book);
        hanzi.setPyn(pyn);
        hanzi.setPindun(pindun);
        hanzi.setZucin(zucin);
        // Two rounds, as the chain results above expect.
        engine.count = 2;
        engine.playVoice(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()),
                JwarEngine.TOP_CLASSIFY_MP3, hanzi, pyn, 1, 1000);
        // Ten seconds covers both rounds of 100 ms clips and the gap between them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return clips;
    }
}
