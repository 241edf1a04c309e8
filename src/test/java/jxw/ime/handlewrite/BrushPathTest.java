package jxw.ime.handlewrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The brush path (job 21). */
@RunWith(RobolectricTestRunner.class)
public class BrushPathTest {
    private static RectF bounds(Path path) {
        RectF r = new RectF();
        path.computeBounds(r, true);
        return r;
    }

    @Test
    public void aStrokeGivesAPathThroughItsPointsAndATapADot() {
        BrushPath brush = new BrushPath();
        brush.onTouchDown(0, 0, 0);
        for (int i = 1; i <= 5; i++) {
            brush.onTouchMove(10 * i, 4 * i, 16 * i);
        }
        brush.onTouchMove(50, 20, 90); // no movement since the last point
        brush.onTouchUp(60, 24, 96);
        RectF stroke = bounds(brush.getPath());
        for (float f : brush.getPath().approximate(0.5f)) {
            assertFalse(Float.isNaN(f));
        }
        assertTrue(stroke.toString(), stroke.left <= 0 && stroke.right >= 60 && stroke.bottom >= 24 && stroke.top < 0);

        brush.onTouchDown(30, 30, 200);
        brush.onTouchUp(30, 30, 210);
        assertEquals(new RectF(28, 28, 32, 32), bounds(brush.getPath()));
    }

    @Test
    public void theBrushThinsAsItSpeedsUp() {
        BrushPath brush = new BrushPath();
        assertEquals(19 / 3f, brush.strokeWidth(0), 1e-4);
        assertEquals(19 / 6f, brush.strokeWidth(3), 1e-4);
        assertEquals(2.5333335f, brush.strokeWidth(6), 1e-4);
    }
}
