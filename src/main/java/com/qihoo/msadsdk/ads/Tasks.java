/*
 * Runs delayed work on one background HandlerThread named ms_ad_tasks, created on first use. The
 * synchronized getter makes concurrent first calls share that single thread, which this class
 * never quits.
 */
package com.qihoo.msadsdk.ads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * 后台任务：在广告 SDK 的工作线程上延时执行
 */
class Tasks {
    private static Handler sHandler;

    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("ms_ad_tasks", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    /**
     * 延时 delayMillis 毫秒后在工作线程执行
     */
    static void postDelayed2Thread(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }
}
