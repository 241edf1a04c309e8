/*
 * Two static helpers. One is a tap throttle whose last accepted time is shared by every caller in
 * the process; the other checks which activity is on top of the running task.
 */
package com.garsavel.handwrite.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;

import java.util.List;

public class CommonUtil {
    /** Taps closer together than this are ignored. */
    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starting at minus the delay lets a first tap at uptime 0 pass, since 0 - (-500) = 500 meets
     * the limit.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * True when this tap may act: the first one, or one that comes at least MIN_CLICK_DELAY_TIME
     * after the last accepted tap.
     */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // Rejected taps do not move lastClickTime. Taps at 1000, 1300 and 1500 ms are accepted,
        // rejected and accepted, the last because 1500 - 1000 = 500.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME || now < lastClickTime) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /** True when the top activity of the running task has a class name that contains name. */
    public static boolean isTopActivity(Context context, String name) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        // The check is contains, not equals, so a name of Main also matches MainActivity.
        return top != null && top.getClassName().contains(name);
    }
}
