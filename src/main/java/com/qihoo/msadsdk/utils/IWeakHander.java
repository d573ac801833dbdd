/*
 * Callback for objects that receive Message instances through handleMessage2.
 */
package com.qihoo.msadsdk.utils;

import android.os.Message;

public interface IWeakHander {
    void handleMessage2(Message msg);
}
