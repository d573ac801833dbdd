/*
 * Checked exception that carries the status a download should end with, alongside a message.
 */
package com.qihoo360.mobilesafe.apullsdk.download.dllib;

/**
 * 下载因某个原因必须停止时抛出，带上最终的下载状态码（状态码取值见 DlInfo）。
 */
public class StopRequest extends Exception {
    private static final long serialVersionUID = 1L;

    private final int mFinalStatus;

    public StopRequest(int finalStatus, String message) {
        super(message);
        mFinalStatus = finalStatus;
    }

    public StopRequest(int finalStatus, String message, Throwable cause) {
        super(message, cause);
        mFinalStatus = finalStatus;
    }

    @Override
    public String toString() {
        // Example: status 491 with message "empty save path" prints StopRequest(491): empty save
        // path.
        return "StopRequest(" + mFinalStatus + "): " + getMessage();
    }
}
