package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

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
    class FileDownloadStatusFailReason extends Exception {
        /** The server answered with a status other than 200. */
        public static final String TYPE_HTTP_STATUS_CODE_ERROR = "TYPE_HTTP_STATUS_CODE_ERROR";
        /** The connection or the file failed. */
        public static final String TYPE_NETWORK_OR_FILE_ERROR = "TYPE_NETWORK_OR_FILE_ERROR";

        private final String type;

        public FileDownloadStatusFailReason(String url, String detailMessage, String type) {
            super(detailMessage + " (" + url + ")");
            this.type = type;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return type + ": " + getMessage();
        }
    }
}
