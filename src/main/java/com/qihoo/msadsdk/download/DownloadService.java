/*
 * A started service that turns each start intent into one DownloadManager operation. It reads the
 * status type, downloadid and JSON arguments from the extras, maps the type to an operation code
 * and passes all three on. The manager exists from onCreate to onDestroy.
 */
package com.qihoo.msadsdk.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

/**
 * 广告应用下载服务：接收 DownloadClient 发来的下载请求（类型、downloadid、参数 JSON），
 * 交给 DownloadManager 执行
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final boolean DEBUG = NewsSDK.isDebug();

    private DownloadManager mDownloadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadManager = new DownloadManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; requests arrive only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int type = intent.getIntExtra("news_download_service_type_tag", 0);
            String downloadid = intent.getStringExtra("news_download_service_id_tag");
            DownloadArgs args = DownloadArgs.createFromJsonString(intent.getStringExtra("news_download_service_args_tag"));
            if (DEBUG) {
                Log.d(TAG, "onStartCommand type:" + type + " downloadid:" + downloadid);
            }
            int opType = toOpType(type);
            // Requests with an unmapped type, an empty id or null arguments are dropped without
            // any feedback.
            if (opType > 0 && !TextUtils.isEmpty(downloadid) && args != null) {
                mDownloadManager.doTask(opType, downloadid, args);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. In that case
        // onStartCommand may receive a null intent, which the check above handles.
        return START_STICKY;
    }

    /**
     * 下载状态类型转为 DownloadManager 的操作：1 开始，2 暂停，3 取消，4 删除
     */
    static int toOpType(int type) {
        switch (type) {
            case DownloadConst.STATUS_TYPE_DOWNLOAD:
                return 1;
            case DownloadConst.STATUS_TYPE_DOWNLOAD_PAUSED:
                return 2;
            case DownloadConst.STATUS_TYPE_DOWNLOAD_CANCELED:
                return 3;
            case DownloadConst.STATUS_TYPE_DOWNLOAD_DELETED:
                return 4;
            // Every other type maps to 0, including the default 0 used when the extra is missing,
            // and 0 means no operation.
            default:
                return 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDownloadManager != null) {
            mDownloadManager.destroy();
        }
    }
}
