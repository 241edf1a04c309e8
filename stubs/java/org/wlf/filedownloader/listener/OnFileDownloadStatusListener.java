package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.base.FailReason;

/**
 * Stand-in for org.wlf.filedownloader.listener.OnFileDownloadStatusListener (the FileDownloader
 * library, which no registry serves), with only the outcomes the app uses. Callbacks come on the
 * main thread.
 */
public interface OnFileDownloadStatusListener {

    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

    /** downloadFileInfo holds the url and the file the download was meant for. */
    void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

    /** Why a download failed. */
    class FileDownloadStatusFailReason extends FailReason {
        /** The server answered with a status other than 200. */
        public static final String TYPE_HTTP_STATUS_CODE_ERROR = "TYPE_HTTP_STATUS_CODE_ERROR";
        /** The connection or the file failed. */
        public static final String TYPE_NETWORK_OR_FILE_ERROR = "TYPE_NETWORK_OR_FILE_ERROR";

        /**
         * Only the two types above are ever set in this stub; the library's reason has more kinds
         * for other failures.
         */
        public FileDownloadStatusFailReason(String url, String detailMessage, String type) {
            super(url, detailMessage, type);
        }
    }
}
