/*
 * Downloads one URL on a shared two-thread pool and stores the body in the given disk cache, using
 * that same URL as the key. fetch submits fetchImpl, which calls downloadImage up to three times
 * and then calls one listener method with the outcome; cancel interrupts the submitted task.
 */
package com.qihoo360.newssdk.support.download;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FileDownloadNetwork {

    private static final String TAG = "FileDownloadNetwork";

    private static final boolean DEBUG = NewsSDK.isDebug();

    private final String mUrl;
    private final Listener mListener;
    private final DiskCache mDiskCache;

    /**
     * Set by fetch; calling cancel before fetch returns without effect.
     */
    protected Future<?> mTask;
    /**
     * Shared by every instance, so at most two downloads run at once and the rest wait in the
     * queue.
     */
    protected static ExecutorService sExecutors = Executors.newFixedThreadPool(2);

    public interface Listener {
        void onFileDownloaded(String fileUrl);

        void onFileDownloadFailed(String fileUrl);
    }

    public FileDownloadNetwork(DiskCache diskCache, String url, Listener listener) {
        mDiskCache = diskCache;
        mUrl = url;
        mListener = listener;
    }

    public void fetch() {
        if (DEBUG) {
            Log.d(TAG, "fetch");
        }
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    public void cancel() {
        if (DEBUG) {
            Log.d(TAG, "cancel");
        }
        if (mTask == null) {
            return;
        }
        // Interrupts a running attempt; onFileDownloaded is then called only if that attempt still
        // succeeds, onFileDownloadFailed otherwise.
        mTask.cancel(true);
    }

    final void fetchImpl() {
        if (DEBUG) {
            Log.d(TAG, "fetchImpl");
        }
        boolean ok = false;
        // Three attempts with no delay between them. Fail, fail, succeed leaves retry at 0 with ok
        // true; three failures end the loop with ok false.
        int retry = 3;
        do {
            ok = downloadImage();
            retry--;
            if (DEBUG) {
                Log.d(TAG, "download " + mUrl + " " + (3 - retry));
            }
        } while (!ok && retry > 0 && !Thread.currentThread().isInterrupted());
        // The listener is called from the pool thread: onFileDownloaded on success,
        // onFileDownloadFailed once no attempt has succeeded.
        if (ok) {
            mListener.onFileDownloaded(mUrl);
        } else {
            mListener.onFileDownloadFailed(mUrl);
        }
    }

    private boolean downloadImage() {
        try {
            URL url = new URL(mUrl);
            // Content that is not an InputStream throws ClassCastException, which is caught below
            // and counts as a failed attempt.
            InputStream istream = (InputStream) url.getContent();
            if (istream != null) {
                try {
                    // The result is whether the cache stored the stream, and the stream is closed
                    // whatever happens.
                    return mDiskCache.save(mUrl, istream, null);
                } finally {
                    try {
                        istream.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }
}
