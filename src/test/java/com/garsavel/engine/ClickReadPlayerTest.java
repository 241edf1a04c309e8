/*
 * Runs ClickReadPlayer under Robolectric. It first plays a raw sound with a completion listener,
 * then plays clips named in the resource archive that JwgtEngine has open, reading results back
 * through Books.recordClips and a PlayerListener counter.
 */
package com.garsavel.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.garsavel.handwrite.Books;
import com.garsavel.handwrite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sound player (job 18): raw resources with completion, clips of the open resource archive and PlayerListener. */
@RunWith(RobolectricTestRunner.class)
public class ClickReadPlayerTest {
    @Test
    public void playsResourcesAndArchiveClips() throws Exception {
        // Installed before any play, so every data source, the raw resource included, is accepted
        // with a 100 ms length and finishes within one idle second.
        List<String> clips = Books.recordClips();
        ClickReadPlayer player = new ClickReadPlayer(RuntimeEnvironment.getApplication());
        List<MediaPlayer> completed = new ArrayList<>();
        player.playResVoice(R.raw.right, completed::add);
        idle();
        assertEquals(1, completed.size());

        JwgtEngine.getInstance().open(Books.copy(Books.RESOURCE));
        // The raw sound's read went into the list too, so the list is emptied before the archive
        // clips are checked.
        clips.clear();
        int[] heard = {0};
        player.setPlayerListener(() -> heard[0]++);
        player.playVoice("a1");
        player.playVoice("a2"); // not in the archive: nothing is played
        idle();
        assertEquals(Arrays.asList("clip a1"), clips);
        assertEquals(1, heard[0]);
        // JwgtEngine is a singleton, so closing it keeps the open archive from carrying into other
        // tests.
        JwgtEngine.getInstance().close();
        player.release();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
