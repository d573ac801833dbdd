// Stand-in for the Torch ad SDK's com.ak.torch.shell.download.DownloadUtils (not served by any
// registry): downloads the app of a download ad (by ad key), pauses and cancels it, and takes the
// download events that a host reports for apps it downloads itself.
package com.ak.torch.shell.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.ak.torch.common.base.TorchSupport;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * startDownload(ctx, appId, key)：把 key 对应广告的安装包（应用信息里的 path）下到 files/torch_download/包名.apk，
 * 进度和结果在主线程回给 setDownloadListener 为这个 appId 登记的监听器；下完请求安装，装好回 onApkInstalled。
 * 不认识的 key 回 onDownloadFailed(10002)。pauseDownload 停下（下次从头下），cancelDownload 停下并删掉文件。
 */
public final class DownloadUtils {

    private static final String TAG = "TORCH_DOWNLOAD";

    /** 一个 appId 的下载事件。 */
    public interface DownloadListener {
        void onDownloadStart(String key);

        void onDownloadProgress(String key, int progress);

        void onDownloadPaused(String key);

        void onDownloadCompleted(String key, String filePath);

        void onDownloadFailed(String key, int code, String message);

        void onApkInstalled(String key);
    }

    private static final Map<String, DownloadListener> sListeners = new HashMap<String, DownloadListener>();
    private static final Map<String, Task> sTasks = new HashMap<String, Task>();

    private DownloadUtils() {
    }

    /** 每个 appId 一个监听器，再登记就替换。 */
    public static synchronized void setDownloadListener(String appId, DownloadListener listener) {
        sListeners.put(appId == null ? "" : appId, listener);
    }

    public static void startDownload(Context context, String appId, String key) {
        Context app = context.getApplicationContext();
        JSONObject info = TorchSupport.findApp(key);
        if (info == null) {
            dispatch(appId, key, Event.FAILED, TorchSupport.ERROR_UNKNOWN_AD, "no download ad with key " + key);
            return;
        }
        String pkg = info.optString("app_pkg");
        File file = new File(new File(app.getFilesDir(), "torch_download"), pkg + ".apk");
        if (TorchSupport.getStatus(key, null) == TorchSupport.STATUS_DOWNLOADED && file.isFile()) {
            install(app, file);
            return;
        }
        Task task;
        synchronized (DownloadUtils.class) {
            if (sTasks.containsKey(key)) {
                return;
            }
            task = new Task(app, appId, key, pkg, info.optString("path"), file);
            sTasks.put(key, task);
        }
        TorchSupport.setStatus(key, pkg, TorchSupport.STATUS_DOWNLOADING);
        dispatch(appId, key, Event.START, 0, null);
        new Thread(task, "torch-download").start();
    }

    public static void pauseDownload(Context context, String appId, String key) {
        stop(key, false);
    }

    public static void cancelDownload(Context context, String appId, String key) {
        stop(key, true);
    }

    private static void stop(String key, boolean cancel) {
        synchronized (DownloadUtils.class) {
            Task task = sTasks.get(key);
            if (task != null) {
                task.cancel = cancel;
                task.stopped = true;
            }
        }
    }

    // 宿主自己下载应用时报给 SDK 的事件，按包名记应用状态（TorchNativeAd.getAPPStatus 会用到）

    public static void onApkActived(Context context, String appId, int source, String packageName) {
        TorchSupport.setStatus(null, packageName, TorchSupport.STATUS_INSTALLED);
    }

    public static void onDownloadStarted(Context context, String appId, int source, String packageName) {
        TorchSupport.setStatus(null, packageName, TorchSupport.STATUS_DOWNLOADING);
    }

    public static void onDownloadProgress(Context context, String appId, int source, String packageName, int progress) {
        TorchSupport.setStatus(null, packageName, progress >= 100 ? TorchSupport.STATUS_DOWNLOADED : TorchSupport.STATUS_DOWNLOADING);
    }

    public static void onDownloadCompleted(Context context, String appId, int source, String packageName) {
        TorchSupport.setStatus(null, packageName, TorchSupport.STATUS_DOWNLOADED);
    }

    public static void onDownloadError(Context context, String appId, int source, String packageName, int error, String reason) {
        Log.w(TAG, "host download of " + packageName + " failed: " + error + " " + reason);
        TorchSupport.setStatus(null, packageName, TorchSupport.STATUS_IDLE);
    }

    public static void onApkInstalled(Context context, String appId, int source, String packageName) {
        TorchSupport.setStatus(null, packageName, TorchSupport.STATUS_INSTALLED);
    }

    private enum Event { START, PROGRESS, PAUSED, COMPLETED, FAILED, INSTALLED }

    private static void dispatch(final String appId, final String key, final Event event, final int value, final String text) {
        TorchSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener;
                synchronized (DownloadUtils.class) {
                    listener = sListeners.get(appId == null ? "" : appId);
                }
                if (listener == null) {
                    Log.d(TAG, event + " " + key + " (no listener for " + appId + ")");
                    return;
                }
                switch (event) {
                    case START:
                        listener.onDownloadStart(key);
                        break;
                    case PROGRESS:
                        listener.onDownloadProgress(key, value);
                        break;
                    case PAUSED:
                        listener.onDownloadPaused(key);
                        break;
                    case COMPLETED:
                        listener.onDownloadCompleted(key, text);
                        break;
                    case FAILED:
                        listener.onDownloadFailed(key, value, text);
                        break;
                    default:
                        listener.onApkInstalled(key);
                        break;
                }
            }
        });
    }

    private static void install(Context context, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "install failed: " + e);
        }
    }

    private static final class Task implements Runnable {
        final Context context;
        final String appId;
        final String key;
        final String pkg;
        final String url;
        final File file;
        volatile boolean stopped;
        volatile boolean cancel;

        Task(Context context, String appId, String key, String pkg, String url, File file) {
            this.context = context;
            this.appId = appId;
            this.key = key;
            this.pkg = pkg;
            this.url = url;
            this.file = file;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                File dir = file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("http " + conn.getResponseCode());
                }
                long total = conn.getContentLength();
                long current = 0;
                int lastProgress = -1;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while (!stopped && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        current += n;
                        int progress = total > 0 ? (int) (current * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            dispatch(appId, key, Event.PROGRESS, progress, null);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (stopped) {
                    file.delete();
                    TorchSupport.setStatus(key, pkg, TorchSupport.STATUS_IDLE);
                    if (!cancel) {
                        dispatch(appId, key, Event.PAUSED, 0, null);
                    }
                    return;
                }
                TorchSupport.setStatus(key, pkg, TorchSupport.STATUS_DOWNLOADED);
                dispatch(appId, key, Event.COMPLETED, 100, file.getAbsolutePath());
                watchInstall();
                install(context, file);
            } catch (IOException e) {
                file.delete();
                TorchSupport.setStatus(key, pkg, TorchSupport.STATUS_IDLE);
                dispatch(appId, key, Event.FAILED, TorchSupport.ERROR_DOWNLOAD, e.toString());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                synchronized (DownloadUtils.class) {
                    sTasks.remove(key);
                }
            }
        }

        private void watchInstall() {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    Uri data = intent.getData();
                    if (data != null && pkg.equals(data.getSchemeSpecificPart())) {
                        c.unregisterReceiver(this);
                        TorchSupport.setStatus(key, pkg, TorchSupport.STATUS_INSTALLED);
                        DownloadUtils.dispatch(appId, key, Event.INSTALLED, 0, null);
                    }
                }
            }, filter);
        }
    }
}
