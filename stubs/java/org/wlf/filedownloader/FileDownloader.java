package org.wlf.filedownloader;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener.DeleteDownloadFileFailReason;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for org.wlf.filedownloader.FileDownloader (the FileDownloader library, which no
 * registry serves), with the members the app calls. A download fetches a url over HTTP into a
 * file of a given folder on a background thread and reports on the main thread; each finished
 * download is recorded (url -> file) in {@link #RECORDS_FILE} under external storage, so the
 * records outlive the process and need no Context. delete drops a record and, when asked, its file.
 */
public final class FileDownloader {
    /** Where the download records live, relative to external storage (a java.util.Properties file). */
    public static final String RECORDS_FILE = "filedownloader/download_records.properties";

    private static final Object LOCK = new Object();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "FileDownloader");
        t.setDaemon(true);
        return t;
    });

    private FileDownloader() {
    }

    /**
     * Downloads url into saveDir/fileName (through a .temp file, so the name only appears when
     * the download is whole), records it and reports to listener on the main thread.
     */
    public static void createAndStart(final String url, final String saveDir, final String fileName,
                                      final OnFileDownloadStatusListener listener) {
        final File target = new File(saveDir, fileName);
        final DownloadFileInfo info = new DownloadFileInfo(url, target.getAbsolutePath());
        // Every call downloads from byte zero, and the finally block removes the .temp file even
        // after a failure, so a broken download is never resumed; the library keeps partial
        // downloads so it can resume them, and it also reports waiting, preparing and progress
        // stages, which never come here.
        EXECUTOR.execute(() -> {
            File temp = new File(saveDir, fileName + ".temp");
            FileDownloadStatusFailReason failure = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    failure = new FileDownloadStatusFailReason(url, "HTTP status " + code,
                            FileDownloadStatusFailReason.TYPE_HTTP_STATUS_CODE_ERROR);
                } else {
                    new File(saveDir).mkdirs();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    if ((target.exists() && !target.delete()) || !temp.renameTo(target)) {
                        throw new IOException("cannot move the download to " + target);
                    }
                    // Records are written here with no setup, whereas the library must first be
                    // set up with FileDownloader.init before any download or delete.
                    synchronized (LOCK) {
                        Properties records = loadRecords();
                        records.setProperty(url, target.getAbsolutePath());
                        saveRecords(records);
                    }
                }
            } catch (IOException | RuntimeException e) {
                failure = new FileDownloadStatusFailReason(url, String.valueOf(e),
                        FileDownloadStatusFailReason.TYPE_NETWORK_OR_FILE_ERROR);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                temp.delete();
            }
            final FileDownloadStatusFailReason reason = failure;
            onMain(() -> {
                if (listener == null) {
                    return;
                }
                if (reason == null) {
                    listener.onFileDownloadStatusCompleted(info);
                } else {
                    listener.onFileDownloadStatusFailed(url, info, reason);
                }
            });
        });
    }

    /**
     * Drops the record of url and, when deleteDownloadedFile, its file. Reports prepared then
     * success, or failed (no record, or the file would not go), on the main thread.
     */
    public static void delete(final String url, final boolean deleteDownloadedFile,
                              final OnDeleteDownloadFileListener listener) {
        String path;
        synchronized (LOCK) {
            Properties records = loadRecords();
            path = (String) records.remove(url);
            if (path != null) {
                saveRecords(records);
            }
        }
        if (path == null) {
            final DeleteDownloadFileFailReason reason = new DeleteDownloadFileFailReason(url,
                    "no download record", DeleteDownloadFileFailReason.TYPE_FILE_RECORD_IS_NOT_EXIST);
            onMain(() -> {
                if (listener != null) {
                    listener.onDeleteDownloadFileFailed(null, reason);
                }
            });
            return;
        }
        final DownloadFileInfo info = new DownloadFileInfo(url, path);
        File file = new File(path);
        final boolean fileGone = !deleteDownloadedFile || !file.exists() || file.delete();
        onMain(() -> {
            if (listener == null) {
                return;
            }
            listener.onDeleteDownloadFilePrepared(info);
            if (fileGone) {
                listener.onDeleteDownloadFileSuccess(info);
            } else {
                listener.onDeleteDownloadFileFailed(info, new DeleteDownloadFileFailReason(url,
                        "cannot delete " + path, DeleteDownloadFileFailReason.TYPE_FILE_CAN_NOT_DELETE));
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static File recordsFile() {
        return new File(Environment.getExternalStorageDirectory(), RECORDS_FILE);
    }

    private static Properties loadRecords() {
        Properties records = new Properties();
        File f = recordsFile();
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                records.load(in);
            } catch (IOException e) {
                android.util.Log.e("FileDownloader", "cannot read " + f + ": " + e);
            }
        }
        return records;
    }

    private static void saveRecords(Properties records) {
        File f = recordsFile();
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            records.store(out, "FileDownloader records: url=file");
        } catch (IOException e) {
            android.util.Log.e("FileDownloader", "cannot write " + f + ": " + e);
        }
    }
}
