/*
 * Checks two gates that screens pass before they do any work. The first is a licence check: when
 * it fails, the screen shows a refusal dialog, and that dialog's confirm button finishes the
 * screen. The second is the unit screen's runtime request for read access to external storage. The
 * first test drives four screens through the refusal. The second has ZymsActivity ask for the
 * permission, answers with a denial and then a grant, and checks that a screen started with the
 * permission already held never asks.
 */
package com.garsavel.handwrite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenceAndPermissionTest {
    @Test
    public void everyScreenBehindTheCheckIsRefusedAndFinishes() {
        // Each class must extend Activity, or asSubclass throws ClassCastException before the
        // screen is built.
        Class<?>[] screens = {ZymsActivity.class, NewHanZiActivity.class, ResultActivity.class, WorkBookResultActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // getLatestDialog returns the last dialog shown, so each pass reads the refusal raised
            // by the activity just built, since no licence is passed here.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("系统未注册授权，请注册正版软件", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The dialog's button click reaches its listener through a message on the main looper,
            // so the looper is drained before isFinishing is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void unitScreenAsksForStorageOnlyWhenNotGrantedAndOpensTheBookOnceGranted() throws Exception {
        // Without the permission the book can't be read: here it is not there yet.
        File book = new File(Environment.getExternalStorageDirectory(), "jwar/" + Books.UPPER);
        ZymsActivity asked = Robolectric.buildActivity(ZymsActivity.class,
                new Intent().putExtra("StartArgs", book.getPath())).setup().get();
        TestSupport.passLicence(asked);
        ListView units = asked.findViewById(R.id.list);
        // The book file is absent and the permission is not held, so no adapter is set on the unit
        // list.
        assertNull(units.getAdapter());
        ShadowActivity.PermissionsRequest request = shadowOf(asked).getLastRequestedPermission();
        // The request uses code 0, and both onRequestPermissionsResult calls below must pass that
        // same code to be handled.
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // A denial goes back through the dispatcher without harm; a grant reads the book again.
        asked.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The book is put in place between the denial and the grant, so the reload after the grant
        // finds the file; its two units become the two rows.
        Books.copy(Books.UPPER);
        asked.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, units.getAdapter().getCount());

        // Granting through the application's shadow makes the permission count as held for the
        // next activity, so it has nothing to request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ZymsActivity granted = Robolectric.buildActivity(ZymsActivity.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
