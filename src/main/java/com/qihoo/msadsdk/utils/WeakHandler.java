/*
 * Provides a Handler that keeps its target only through a WeakReference. A queued message
 * therefore does not keep the target reachable, and messages reach handleMessage2 only while the
 * target is still alive.
 */
package com.qihoo.msadsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler
{
    public static class WeakHandlerInner<T extends IWeakHander> extends Handler
    {
        public WeakReference<T> outerObj;
        public WeakHandlerInner(T hander)
        {
            outerObj = new WeakReference<T>(hander);
        }
        public WeakHandlerInner(T hander,Looper looper) {
            super(looper);
            outerObj = new WeakReference<T>(hander);
        }
        @Override
        public void handleMessage(Message msg)
        {
            // Becomes null once the target has been collected; the message is then dropped for it,
            // but the base Handler still gets it.
            IWeakHander hander = outerObj.get();
            if (null != hander)
            {
                hander.handleMessage2(msg);
            }
            super.handleMessage(msg);
        }
    }
}
