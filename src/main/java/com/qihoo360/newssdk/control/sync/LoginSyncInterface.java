/*
 * Callbacks for a login result or a logout, each carrying a Bundle of request or response data.
 */
package com.qihoo360.newssdk.control.sync;

import android.os.Bundle;

/**
 * 登录状态广播的监听。
 */
public interface LoginSyncInterface {
    void onSuccess(Bundle responseBundle);

    void onFail(int errno, Bundle requestBundle);

    void onLogout(Bundle requestBundle);
}
