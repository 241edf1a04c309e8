package com.garsavel.handwrite;

import android.app.Activity;
import android.view.View;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

/** Shared steps of the tests: passing the licence check as a test, and taps spaced in time. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Calls the screen's own OnVerify callback, that the licence stand-in was given, with true. */
    public static void passLicence(Activity activity) throws Exception {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == PlatSignatureWrapper.class && !f.getName().equals("mPlatSignatureWrapper")) {
                    f.setAccessible(true);
                    Object wrapper = f.get(activity);
                    Field verify = PlatSignatureWrapper.class.getDeclaredField("mOnVerify");
                    verify.setAccessible(true);
                    ((PlatSignatureWrapper.OnVerify) verify.get(wrapper)).onError(true);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no licence check in " + activity);
    }

    /**
     * Creates Picasso's provider as Android does when the app starts (Robolectric makes manifest
     * providers only on first use, and Picasso.get() takes its context from this one).
     */
    public static void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.garsavel.handwrite.com.squareup.picasso");
    }

    /** Lets the looper clock run on, so that CommonUtil.isFastClick accepts the next tap. */
    public static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A tap that comes well after the last one. */
    public static void tap(View view) {
        later();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
