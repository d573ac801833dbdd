// Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeADDataRef (not served by any registry):
// one native ad as NativeAD hands it over - its content, exposure, click and app download.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.comm.DownloadService;
import com.qq.e.comm.util.AdSupport;

import java.io.File;

/**
 * 内容由广告位 id 和序号生成：序号为偶数的是应用广告（点击下载安装包），奇数的是网页广告（点击打开落地页）。
 * 应用状态：0 未下载，1 已安装，4 下载中，8 已下载待安装，16 下载失败。
 */
public class NativeADDataRef {

    private static final String TAG = "GDT_AD";

    static final int STATUS_NOT_DOWNLOADED = 0;
    static final int STATUS_INSTALLED = 1;
    static final int STATUS_DOWNLOADING = 4;
    static final int STATUS_DOWNLOADED = 8;
    static final int STATUS_FAILED = 16;

    /** 应用状态变化时通知广告的持有者（NativeAD 的监听器或自渲染广告的事件监听器）。 */
    interface StatusObserver {
        void onStatusChanged(NativeADDataRef ad);
    }

    final String mPosId;
    final int mIndex;
    private final String mTitle;
    private final String mDesc;
    private final String mIconUrl;
    private final String mImgUrl;
    final String mLandingUrl;
    final String mApkUrl;
    final String mPackageName;
    private final boolean mIsApp;
    private BrowserType mBrowserType = BrowserType.Default;
    private StatusObserver mObserver;
    private volatile int mStatus = STATUS_NOT_DOWNLOADED;
    private volatile int mProgress;
    private File mApkFile;
    private int mExposures;

    public NativeADDataRef(String posId, int index, int width, int height) {
        mPosId = posId;
        mIndex = index;
        mIsApp = index % 2 == 0;
        mTitle = (mIsApp ? "应用推荐 " : "精选推荐 ") + posId + "-" + (index + 1);
        mDesc = "广告位 " + posId + " 的第 " + (index + 1) + " 条广告";
        mIconUrl = AdSupport.iconUrl(posId, index);
        mImgUrl = AdSupport.imageUrl(posId, index, width, height);
        mLandingUrl = AdSupport.landingUrl(posId, index);
        mPackageName = "com.example.ad.gdt" + index + ".s" + posId.replaceAll("[^A-Za-z0-9]", "_").toLowerCase();
        mApkUrl = AdSupport.apkUrl(mPackageName);
    }

    void setBrowserType(BrowserType type) {
        mBrowserType = type;
    }

    void setStatusObserver(StatusObserver observer) {
        mObserver = observer;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public boolean isAPP() {
        return mIsApp;
    }

    public int getAPPStatus() {
        return mStatus;
    }

    public int getProgress() {
        return mProgress;
    }

    /** 下载数随序号变化：10000 * (序号 + 1)。 */
    public long getDownloadCount() {
        // This count is invented from the index. The SDK returns the download count delivered with
        // the ad.
        return mIsApp ? 10000L * (mIndex + 1) : 0L;
    }

    /** 评分 1..5。 */
    public int getAPPScore() {
        return mIsApp ? 5 - mIndex % 5 : 0;
    }

    public double getAPPPrice() {
        // This is always 0 here, whatever the ad. The SDK gives the price delivered with the ad.
        return 0d;
    }

    public boolean equalsAdData(NativeADDataRef other) {
        return other != null && mPosId.equals(other.mPosId) && mIndex == other.mIndex;
    }

    /** 曝光：每个广告只记一次。 */
    public void onExposured(View view) {
        // Only the first call is logged and nothing is sent anywhere. The SDK reports the exposure
        // to its ad server.
        if (mExposures++ == 0) {
            Log.d(TAG, "exposure " + mPosId + "#" + mIndex);
        }
    }

    public void onClicked(View view) {
        Context context = view.getContext().getApplicationContext();
        if (!mIsApp) {
            AdSupport.openLanding(context, mLandingUrl, mBrowserType);
            return;
        }
        switch (mStatus) {
            case STATUS_INSTALLED:
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(mPackageName);
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                }
                break;
            case STATUS_DOWNLOADING:
                break;
            case STATUS_DOWNLOADED:
                DownloadService.install(context, mApkFile);
                break;
            default:
                if (isInstalled(context)) {
                    changeStatus(STATUS_INSTALLED, 100);
                } else {
                    startDownload(context);
                }
                break;
        }
    }

    private boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(mPackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startDownload(final Context context) {
        changeStatus(STATUS_DOWNLOADING, 0);
        DownloadService.download(context, mApkUrl, mPackageName + ".apk", new DownloadService.Callback() {
            @Override
            public void onProgress(long current, long total) {
                if (total > 0) {
                    int progress = (int) (current * 100 / total);
                    if (progress != mProgress) {
                        changeStatus(STATUS_DOWNLOADING, progress);
                    }
                }
            }

            @Override
            public void onComplete(File file) {
                mApkFile = file;
                changeStatus(STATUS_DOWNLOADED, 100);
                DownloadService.install(context, file);
            }

            @Override
            public void onFailed(String reason) {
                Log.w(TAG, "download " + mApkUrl + " failed: " + reason);
                changeStatus(STATUS_FAILED, mProgress);
            }
        });
    }

    private void changeStatus(int status, int progress) {
        mStatus = status;
        mProgress = progress;
        AdSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mObserver != null) {
                    mObserver.onStatusChanged(NativeADDataRef.this);
                }
            }
        });
    }
}
