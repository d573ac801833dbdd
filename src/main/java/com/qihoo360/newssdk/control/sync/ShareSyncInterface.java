/*
 * Callbacks for a share outcome; a failure carries an error number.
 */
package com.qihoo360.newssdk.control.sync;

/**
 * 分享结果广播的监听。
 */
public interface ShareSyncInterface {
    void onSuccess();

    void onFail(int errno);
}
