package org.wlf.filedownloader.base;

/**
 * Stand-in for org.wlf.filedownloader.base.Log (the FileDownloader library, which no registry
 * serves): hands the message on to android.util.Log.
 */
public class Log {
    private Log() {
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
