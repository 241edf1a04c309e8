package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.base.FailReason;

/**
 * Stand-in for org.wlf.filedownloader.listener.OnDeleteDownloadFileListener (the FileDownloader
 * library, which no registry serves). Callbacks come on the main thread.
 */
public interface OnDeleteDownloadFileListener {

    void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo);

    void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo);

    /** downloadFileInfo is null when there is no record of the url. */
    void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason);

    /** Why a delete failed. */
    class DeleteDownloadFileFailReason extends FailReason {
        /** The downloader holds no record of the url. */
        public static final String TYPE_FILE_RECORD_IS_NOT_EXIST = "TYPE_FILE_RECORD_IS_NOT_EXIST";
        /** The record went, but the file could not be deleted. */
        public static final String TYPE_FILE_CAN_NOT_DELETE = "TYPE_FILE_CAN_NOT_DELETE";

        public DeleteDownloadFileFailReason(String url, String detailMessage, String type) {
            super(url, detailMessage, type);
        }
    }
}
