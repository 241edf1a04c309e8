package jxw.ime.handlewrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recogniser (job 20), on the data of the asset handwrite/aiwrite.mp3. */
@RunWith(RobolectricTestRunner.class)
public class HandleWriteDecoderTest {
    private static final int[] CROSS = {0, 50, 25, 50, 50, 50, 75, 50, 100, 50, -1, -1, 50, 0, 50, 25, 50, 50, 50, 75, 50, 100, -1, -1};
    private static final int[] BAR = {0, 50, 25, 50, 50, 50, 75, 50, 100, 50};

    @Test
    public void recognisesCharactersFromTheWrittenPoints() {
        assertTrue(HandleWriteDecoder.init(RuntimeEnvironment.getApplication()));
        assertTrue(HandleWriteDecoder.setParam(HandleWriteDecoder.iHCR_PARAM_RECOGMODE, HandleWriteDecoder.iHCR_RECOGNITION_SENT_LINE));
        String cross = new String(HandleWriteDecoder.recognize(CROSS)).replace("\0", "");
        String bar = new String(HandleWriteDecoder.recognize(BAR)).replace("\0", "");
        assertEquals('十', cross.charAt(0));
        assertEquals('一', bar.charAt(0));
        assertTrue(cross.length() <= 5 && bar.length() <= 5);
        assertNull(HandleWriteDecoder.recognize(new int[]{-1, -1}));
        HandleWriteDecoder.free();
        assertNull(HandleWriteDecoder.recognize(BAR));
    }
}
