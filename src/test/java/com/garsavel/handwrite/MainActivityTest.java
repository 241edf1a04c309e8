/*
 * Drives the main menu. The textbook tile opens the shelf and passes on the grade extra that the
 * menu was started with. The new-word tile opens the new-word book, and moveBack finishes the
 * menu.
 */
package com.garsavel.handwrite;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void menuOpensShelfWithGradeAndNewWordBook() {
        Intent start = new Intent().putExtra("grade", "三年级");
        Activity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();

        TestSupport.tap(main.findViewById(R.id.kbtbtx));
        // getNextStartedActivity removes intents in start order, so each tap's intent is read
        // before the next tap.
        Intent shelf = shadowOf(main).getNextStartedActivity();
        assertEquals(MyKBActivity.class.getName(), shelf.getComponent().getClassName());
        assertEquals("三年级", shelf.getStringExtra("grade"));

        TestSupport.tap(main.findViewById(R.id.scb));
        assertEquals(NewHanZiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((MainActivity) main).moveBack(null);
        assertTrue(main.isFinishing());
    }
}
