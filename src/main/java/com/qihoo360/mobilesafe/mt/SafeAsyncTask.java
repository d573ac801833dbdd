/*
 * AsyncTask base class whose static helper cancels a task only when it is still running.
 */
package com.qihoo360.mobilesafe.mt;

import android.os.AsyncTask;

/**
 * AsyncTask 的安全用法：safeCancle 对 null 或已结束的任务什么也不做，取消时的异常不向外抛。
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static void safeCancle(SafeAsyncTask<?, ?, ?> task) {
        if (task == null) {
            return;
        }
        try {
            if (task.getStatus() != Status.FINISHED && !task.isCancelled()) {
                // Passing true also interrupts the worker thread if the task is in the middle of
                // running.
                task.cancel(true);
            }
        } catch (Exception e) {
            // 取消失败时任务照旧结束，结果由 onCancelled/onPostExecute 处理
        }
    }
}
