package org.wlf.filedownloader.base;

/**
 * Stand-in for the FileDownloader library's failure type (the library is not served by any
 * registry): a failure with its type.
 */
public class FailReason extends Exception {
    private final String type;

    public FailReason(String url, String detailMessage, String type) {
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
