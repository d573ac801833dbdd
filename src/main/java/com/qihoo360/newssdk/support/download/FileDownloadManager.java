/*
 * Downloads files by URL into a size-limited LRU disk cache owned by a lazily created singleton,
 * and reports each result through a three-method listener. The constructor sets the cache up once.
 * download looks the URL up in it and, on a miss, hands the work to FileDownloadNetwork, whose
 * completion callback looks the URL up again to learn the saved file's path. getDownloadedFile
 * performs the same lookup with no network access.
 */
package com.qihoo360.newssdk.support.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.qihoo360.newssdk.NewsSDK;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class FileDownloadManager {
    private static final String TAG = "FileDownloadManager";
    static final boolean DEBUG = NewsSDK.isDebug();

    public interface Listener {
        void onDownloadStart(String fileUrl);

        void onDownloadSuccess(String fileUrl, String filePath);

        void onDownloadFail(String fileUrl);
    }

    private static FileDownloadManager sInstance;

    /**
     * Built on first call; the constructor reads its directories through NewsSDK's context, which
     * must be available by then.
     */
    public static FileDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileDownloadManager();
        }
        return sInstance;
    }

    /**
     * Null when the constructor caught an IOException; download then fails at once and
     * getDownloadedFile returns null.
     */
    DiskCache mDiskCache;

    /**
     * Returns file_cache under the storage cache directory without creating it, or null if
     * resolving that directory throws.
     */
    private File getCacheDir(Context context) {
        try {
            File cacheDir = StorageUtils.getCacheDirectory(NewsSDK.getContext());
            File root = new File(cacheDir, "file_cache");
            return root;
        } catch (Throwable e) {

        }

        return null;
    }

    private File getReserveCacheDir(Context context) {
        try {
            File cacheDir = getCacheDir(context);
            File individualCacheDir = new File(cacheDir, "uil-images");
            // mkdir creates one level only, so without an existing file_cache the reserve falls
            // back to file_cache itself.
            if (individualCacheDir.exists() || individualCacheDir.mkdir()) {
                cacheDir = individualCacheDir;
            }
            return cacheDir;
        } catch (Throwable e) {

        }
        return null;
    }

    private FileDownloadManager() {
        try {
            File cacheDir = getCacheDir(NewsSDK.getContext());
            File reserveCacheDir = getReserveCacheDir(NewsSDK.getContext());
            if (DEBUG) {
                Log.d(TAG, "cacheDir:" + cacheDir.getAbsolutePath());
                Log.d(TAG, "reserveCacheDir:" + reserveCacheDir.getAbsolutePath());
            }
            Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
            // The limit is 20 * 1024 * 1024 = 20,971,520 bytes, and the trailing 0 leaves the file
            // count unbounded. MD5 naming maps each URL to one fixed file.
            mDiskCache = new LruDiskCache(cacheDir, reserveCacheDir, fileNameGenerator, 20
                    * 1024
                    * 1024L, 0);
        } catch (IOException e) {
            Log.e(TAG, "disk cache unavailable", e);
        }
    }

    /**
     * 判断文件是否已经下载过到缓存目录，若有则返回本地路径
     */
    public String getDownloadedFile(String fileUrl) {
        String filePath = null;
        try {
            File imageFile = mDiskCache.get(fileUrl);
            if (imageFile != null && imageFile.exists()) {
                filePath = imageFile.getAbsolutePath();
            }
        } catch (Throwable e) {

        }
        return filePath;
    }

    /*
     * 判断是否是本地URL
     */
    public boolean existsInLocal(String fileUrl) {
        // Treats the argument as a local path: true only for an existing entry that is not a
        // directory.
        File file = new File(fileUrl);
        return file.exists() && !file.isDirectory();
    }

    public void download(final Context contex, final String fileUrl, final Listener listener) {
        // Start is reported before any check, so an empty URL yields start then fail.
        listener.onDownloadStart(fileUrl);
        if (TextUtils.isEmpty(fileUrl) || mDiskCache == null) {
            listener.onDownloadFail(fileUrl);
            return;
        }
        try {
            // A hit reports success synchronously on the caller's thread; an exception here falls
            // through to a network download.
            File imageFile = mDiskCache.get(fileUrl);
            if (imageFile != null && imageFile.exists()) {
                listener.onDownloadSuccess(fileUrl, imageFile.getAbsolutePath());
                if (DEBUG) {
                    Log.d(TAG, "download file exist fileUrl" + fileUrl);
                    Log.d(TAG, "download file exist filePath" + imageFile.getAbsolutePath());
                }
                return;
            }
        } catch (Throwable e) {
        }
        // The network listener returns only the URL, so the success path reads the cache again to
        // get the path. These callbacks run on a network pool thread.
        FileDownloadNetwork d = new FileDownloadNetwork(mDiskCache, fileUrl, new FileDownloadNetwork.Listener() {

            @Override
            public void onFileDownloaded(String fileUrl) {
                try {
                    File imageFile = mDiskCache.get(fileUrl);
                    if (imageFile != null && imageFile.exists()) {
                        listener.onDownloadSuccess(fileUrl, imageFile.getAbsolutePath());
                        if (DEBUG) {
                            Log.d(TAG, "download success fileUrl" + fileUrl);
                            Log.d(TAG, "download success filePath" + imageFile.getAbsolutePath());
                        }
                        return;
                    }
                } catch (Throwable e) {

                }
                listener.onDownloadFail(fileUrl);
                if (DEBUG) {
                    Log.d(TAG, "download fail fileUrl" + fileUrl);
                }
            }

            @Override
            public void onFileDownloadFailed(String fileUrl) {
                listener.onDownloadFail(fileUrl);
            }

        });
        d.fetch();
    }
}
