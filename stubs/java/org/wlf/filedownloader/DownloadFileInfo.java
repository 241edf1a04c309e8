package org.wlf.filedownloader;

import java.io.File;

/**
 * Stand-in for org.wlf.filedownloader.DownloadFileInfo (the FileDownloader library, which no
 * registry serves): one download record, the url and the file it was saved to.
 */
public class DownloadFileInfo {
    private final String url;
    private final String filePath;

    DownloadFileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return new File(filePath).getName();
    }

    @Override
    public String toString() {
        return "DownloadFileInfo{url='" + url + "', filePath='" + filePath + "'}";
    }
}
