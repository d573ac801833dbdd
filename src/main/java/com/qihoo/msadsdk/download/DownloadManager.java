/*
 * Supervises the stored download tasks. The constructor registers a connectivity receiver and
 * starts a handler loop that calls checkTask every 10 seconds, and again 3 seconds after any
 * connectivity change that reports a connection. checkTask reads all tasks from
 * DownloadTaskPersistence: on Wi-Fi it restarts failed or automatically paused ones through
 * DownloadManagerImpl, and on 2G/3G/4G it pauses running tasks that were on Wi-Fi. doTask maps an
 * operation code to start, pause, cancel or delete, and canQuit reports whether no task is active
 * or recently changed. destroy must be called to stop the loop and unregister the receiver.
 */
package com.qihoo.msadsdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.NetUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DownloadManager {
    private static final String TAG = "MyDownloadManager";
    private static final boolean DEBUG = NewsSDK.isDebug();

    private final DownloadTaskPersistence mPersistence;
    private final DownloadManagerImpl mImpl;
    private final NetBroadcastReceiver mNetBroadcastReceiver;
    private final Context mContext;

    public DownloadManager(Context context) {
        super();
        mContext = context;
        mPersistence = new DownloadTaskPersistence(context);
        mImpl = new DownloadManagerImpl(context, mPersistence);
        mNetBroadcastReceiver = new NetBroadcastReceiver();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Highest priority so this receiver is among the first to get connectivity broadcasts.
            intentFilter.setPriority(Integer.MAX_VALUE);
            mContext.registerReceiver(mNetBroadcastReceiver, intentFilter);
        } catch (Exception e) {
        }
        // mHandler is a field initializer, so it already exists here even though it is declared
        // further down. The first check runs after 10000 ms, and each MSG_LOOP then schedules the
        // next one.
        mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_LOOP, LoopHandler.TIME_DELAY);
    }

    public void destroy() {
        if (mImpl != null) {
            mImpl.destroy();
        }
        if (mPersistence != null) {
            mPersistence.destroy();
        }
        try {
            // Unregistering throws if registration failed in the constructor, so the error is
            // swallowed.
            mContext.unregisterReceiver(mNetBroadcastReceiver);
        } catch (Exception e) {
        }
        // A null token removes every pending MSG_LOOP and MSG_NET_CHECK, which ends the periodic
        // loop.
        mHandler.removeCallbacksAndMessages(null);
    }

    private class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // EXTRA_NO_CONNECTIVITY is true when the connection was lost; a check is scheduled
                // only when a connection is present. Several broadcasts in a row each queue their
                // own check.
                if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_NET_CHECK, 3000);
                }
            }
        }
    }

    private static class LoopHandler extends Handler {
        public static final int MSG_NET_CHECK = 0;
        public static final int MSG_LOOP = 1;
        public static final int TIME_DELAY = 10000;
        /**
         * Held weakly so queued messages do not keep the manager alive; once it is collected,
         * messages are ignored and the loop stops rescheduling itself.
         */
        private final WeakReference<DownloadManager> outer;

        public LoopHandler(DownloadManager manager) {
            outer = new WeakReference<DownloadManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadManager manager = outer.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case MSG_NET_CHECK:
                    manager.checkTask();
                    break;
                case MSG_LOOP:
                    manager.checkTask();
                    // Rescheduled only after checkTask returns, so checks are spaced 10 seconds
                    // apart plus however long the check took.
                    sendEmptyMessageDelayed(MSG_LOOP, TIME_DELAY);
                    break;
            }
        }
    }

    private final LoopHandler mHandler = new LoopHandler(this);

    public void checkTask() {
        Map<String, DownloadDetail> detailMaps = mPersistence.getAllTask();
        if (DEBUG) {
            Log.d(TAG, "checkTask detailMaps:" + detailMaps);
        }
        // Network type is read once per pass and applied to every task; types other than Wi-Fi and
        // 2G/3G/4G leave all tasks untouched.
        if (detailMaps != null && detailMaps.size() > 0) {
            int netType = NetUtil.getConnectionType(mContext);
            Iterator it = detailMaps.entrySet().iterator();
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                DownloadDetail detail = (DownloadDetail) entry.getValue();
                if (DEBUG) {
                    Log.d(TAG, "checkTask downloadid:" + detail.args.downloadid + " detail:" + detail.toJsonString());
                }
                if (netType == NetUtil.TYPE_WIFI) {
                    if (detail.currentState == DownloadConst.STATUS_TYPE_DOWNLOAD_FAILED) {
                        // 下载失败进行自动重试
                        detail.autoPaused = 0;
                        // The counter is raised before the cap test. With MAX_RETRY_TIMES 10, the
                        // restarts at counts 1 through 10 go ahead and the pass that raises it to
                        // 11 skips the task, so a task is restarted automatically at most 10
                        // times.
                        detail.autoRetryTimes += 1;

                        if (detail.autoRetryTimes > DownloadConst.MAX_RETRY_TIMES) {
                            continue;
                        }
                        if (DEBUG) {
                            Log.d(TAG, " ==== autostart downloadid:" + detail.args.downloadid);
                        }
                        mImpl.start(detail.args.downloadid, detail);
                    } else if (detail.currentState == DownloadConst.STATUS_TYPE_DOWNLOAD_PAUSED) {
                        // 下载暂停进行重新开始(自动触发的暂停)
                        if (detail.autoPaused == 1) {
                            detail.autoPaused = 0;
                            detail.autoRetryTimes += 1;

                            if (detail.autoRetryTimes > DownloadConst.MAX_RETRY_TIMES) {
                                continue;
                            }
                            if (DEBUG) {
                                Log.d(TAG, " ==== autostart downloadid:" + detail.args.downloadid);
                            }
                            mImpl.start(detail.args.downloadid, detail);
                        }
                    }
                } else if (netType == NetUtil.TYPE_2G || netType == NetUtil.TYPE_3G || netType == NetUtil.TYPE_4G) {
                    if (detail.currentState == DownloadConst.STATUS_TYPE_DOWNLOADING
                            || detail.currentState == DownloadConst.STATUS_TYPE_UPDATE_PROGRESS) {
                        // 下载中则进行暂停
                        if (detail.netType == NetUtil.TYPE_WIFI && detail.autoPaused == 0) {
                            detail.autoPaused = 1;
                            if (DEBUG) {
                                Log.d(TAG, " ==== autopause downloadid:" + detail.args.downloadid);
                            }
                            mImpl.pause(detail.args.downloadid, detail);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when there are no tasks, or when every task is outside the downloading,
     * progress, paused and installing states and its currentStateTs is more than 120000 ms from
     * now. For example, a task that finished 60000 ms ago makes it false. Math.abs also treats
     * timestamps in the future as recent, and the first task that blocks quitting ends the scan.
     */
    public boolean canQuit() {
        boolean result = false;
        long currentTs = System.currentTimeMillis();
        Map<String, DownloadDetail> detailMaps = mPersistence.getAllTask();
        if (detailMaps == null || detailMaps.size() <= 0) {
            result = true;
        } else {
            Iterator<Entry<String, DownloadDetail>> it = detailMaps.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, DownloadDetail> entry = it.next();
                DownloadDetail detail = entry.getValue();
                if (DEBUG) {
                    Log.d(TAG, "canQuit downloadid:" + detail.args.downloadid + " detail:" + detail.toJsonString());
                }
                if (detail.currentState == DownloadConst.STATUS_TYPE_DOWNLOADING
                        || detail.currentState == DownloadConst.STATUS_TYPE_UPDATE_PROGRESS
                        || detail.currentState == DownloadConst.STATUS_TYPE_DOWNLOAD_PAUSED
                        || detail.currentState == DownloadConst.STATUS_TYPE_INSTALLING) {
                    result = false;
                    break;
                } else {
                    if (Math.abs(detail.currentStateTs - currentTs) <= 120000) {
                        result = false;
                        break;
                    } else {
                        result = true;
                    }
                }
            }
        }
        if (DEBUG) {
            Log.d(TAG, "canQuit:" + result);
        }
        return result;
    }

    /**
     * Operation codes are 1 start, 2 pause, 3 cancel and 4 delete; any other code, or a null
     * detail from persistence, does nothing. The code is also passed to getDetail along with the
     * id and args.
     */
    public void doTask(int opType, String downloadid, DownloadArgs args) {
        if (DEBUG) {
            Log.d(TAG, "doTask downloadid:" + downloadid + " args:" + args.toJsonString());
        }
        DownloadDetail detail = mPersistence.getDetail(opType, downloadid, args);
        if (detail != null) {
            if (opType == 1) {
                mImpl.start(downloadid, detail);
            } else if (opType == 2) {
                mImpl.pause(downloadid, detail);
            } else if (opType == 3) {
                mImpl.cancel(downloadid, detail);
            } else if (opType == 4) {
                mImpl.delete(downloadid, detail);
            }
        }
    }
}
