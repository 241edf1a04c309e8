/*
 * Handles the storage permission for ZymsActivity. It runs onCreateAction at once when
 * READ_EXTERNAL_STORAGE is already held, and otherwise requests it with request code 0. The later
 * result is routed to one of three activity methods.
 */
package com.garsavel.handwrite;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ZymsActivityPermissionsDispatcher {
    private static final int REQUEST_ONCREATEACTION = 0;

    private static final String[] PERMISSION_ONCREATEACTION = {"android.permission.READ_EXTERNAL_STORAGE"};

    private ZymsActivityPermissionsDispatcher() {
    }

    /**
     * Called from onCreate. When a request is made, the answer arrives through the activity's
     * onRequestPermissionsResult.
     */
    static void onCreateActionWithPermissionCheck(ZymsActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONCREATEACTION)) {
            target.onCreateAction();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ONCREATEACTION, REQUEST_ONCREATEACTION);
        }
    }

    /**
     * Other request codes are ignored. A grant runs onCreateAction, and a refusal picks one of the
     * two refusal methods.
     */
    static void onRequestPermissionsResult(ZymsActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ONCREATEACTION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onCreateAction();
                } else {
                    // When the system would no longer show a rationale after a refusal, the
                    // refusal is treated as permanent.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONCREATEACTION)) {
                        target.onPermissionNeverAskAgain();
                    } else {
                        target.onPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
