/*
 * Handler that delivers messages to a callback held only through a weak reference, so queued
 * messages do not keep the callback alive. Once the callback has been collected, messages are
 * dropped, and any exception the callback throws is logged instead of propagated.
 */
package com.qihoo360.newssdk.video.widget;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<IWeakHandleMsg> obj;

    public WeakHandler(IWeakHandleMsg object) {
        obj = new WeakReference<IWeakHandleMsg>(object);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (obj == null) return;
            IWeakHandleMsg target = obj.get();
            if (target == null) return;
            target.handleMsg(msg);
        } catch (Exception e) {
            Log.e("WeakHandler", "handleMsg failed", e);
        }
        super.handleMessage(msg);
    }

    public interface IWeakHandleMsg {
        public void handleMsg(Message msg);
    }
}
