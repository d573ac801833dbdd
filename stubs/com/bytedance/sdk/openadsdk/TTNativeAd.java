// Stand-in for the Toutiao ad SDK's com.bytedance.sdk.openadsdk.TTNativeAd (not served by any
// registry): one native ad - content, binding to the project's views, click action and app
// download with its TTAppDownloadListener.
package com.bytedance.sdk.openadsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 内容由广告位（code id）和序号生成：序号为偶数的是下载类广告（INTERACTION_TYPE_DOWNLOAD，点击下载安装包，
 * 进度回 TTAppDownloadListener，下完请求安装，装好回 onInstalled），奇数的是落地页广告（点击打开落地页）。
 * registerViewForInteraction 后在主线程回一次 onAdShow；点 clickViews 回 onAdClicked，点 creativeViews
 * 回 onAdCreativeClick（同在两表的视图算 creative），之后执行广告动作。
 */
public class TTNativeAd {

    private static final String TAG = "TT_AD";

    final String mCodeId;
    final int mIndex;
    private final int mInteractionType;
    private final String mTitle;
    private final String mDescription;
    private final TTImage mIcon;
    private final TTImage mImage;
    final String mLandingUrl;
    final String mApkUrl;
    final String mPackageName;
    private TTAppDownloadListener mDownloadListener;
    Context mActionContext;
    private boolean mShowReported;
    private volatile boolean mDownloading;
    private File mApkFile;

    TTNativeAd(String codeId, int index, int width, int height) {
        mCodeId = codeId;
        mIndex = index;
        mInteractionType = index % 2 == 0 ? TTAdConstant.INTERACTION_TYPE_DOWNLOAD : TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
        // The title is built from fixed text, the code id and the index, so the same code id
        // always yields the same ads. The SDK instead takes the title, description and images from
        // the ad it fetched from its server.
        mTitle = (isDownload() ? "应用推荐 " : "精选推荐 ") + codeId + "-" + (index + 1);
        mDescription = "广告位 " + codeId + " 的第 " + (index + 1) + " 条广告";
        mIcon = new TTImage(108, 108, TTAdSupport.iconUrl(codeId, index));
        mImage = new TTImage(width, height, TTAdSupport.imageUrl(codeId, index, width, height));
        mLandingUrl = TTAdSupport.landingUrl(codeId, index);
        // The package name and apk address are made up from the index and code id rather than
        // taken from a served ad, so onInstalled fires only if a package with exactly this name
        // gets installed.
        mPackageName = "com.example.ad.tt" + index + ".s" + codeId.replaceAll("[^A-Za-z0-9]", "_").toLowerCase();
        mApkUrl = TTAdSupport.apkUrl(mPackageName);
    }

    private boolean isDownload() {
        return mInteractionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public TTImage getIcon() {
        return mIcon;
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(mImage);
    }

    public String getButtonText() {
        return isDownload() ? "立即下载" : "查看详情";
    }

    public int getInteractionType() {
        return mInteractionType;
    }

    public void setDownloadListener(final TTAppDownloadListener listener) {
        mDownloadListener = listener;
        if (listener != null && !mDownloading) {
            TTAdSupport.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onIdle();
                }
            });
        }
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        if (mActionContext == null) {
            mActionContext = container.getContext();
        }
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked(v, TTNativeAd.this);
                        }
                        performAction(v.getContext());
                    }
                });
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdCreativeClick(v, TTNativeAd.this);
                        }
                        performAction(v.getContext());
                    }
                });
            }
        }
        // onAdShow is posted once, right after registration, whether or not the container is on
        // screen. The SDK reports a show only when the ad view is actually visible.
        TTAdSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!mShowReported && listener != null) {
                    mShowReported = true;
                    listener.onAdShow(TTNativeAd.this);
                }
            }
        });
    }

    /** 广告动作：下载类下载（已下好则安装），落地页类打开落地页。 */
    void performAction(Context viewContext) {
        Context context = mActionContext != null ? mActionContext : viewContext;
        if (!isDownload()) {
            TTAdSupport.openLanding(context, mLandingUrl);
        } else if (mApkFile != null && mApkFile.isFile()) {
            TTAdSupport.install(context.getApplicationContext(), mApkFile);
        } else if (!mDownloading) {
            startDownload(context.getApplicationContext());
        }
    }

    private void startDownload(final Context context) {
        mDownloading = true;
        final String fileName = mPackageName + ".apk";
        TTAdSupport.download(context, mApkUrl, fileName, new TTAdSupport.DownloadCallback() {
            private long mLastStep = -1;

            @Override
            public void onProgress(final long current, final long total) {
                // 每百分之一（长度未知时每 64KB）回一次
                long step = total > 0 ? current * 100 / total : current / 65536;
                if (step == mLastStep) {
                    return;
                }
                mLastStep = step;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadListener.onDownloadActive(total, current, fileName, mTitle);
                    }
                });
            }

            @Override
            public void onComplete(final File file, final long total) {
                mDownloading = false;
                mApkFile = file;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadListener.onDownloadFinished(total, fileName, mTitle);
                    }
                });
                watchInstall(context, fileName);
                TTAdSupport.install(context, file);
            }

            @Override
            public void onFailed(final long current, final long total, String reason) {
                mDownloading = false;
                Log.w(TAG, "download " + mApkUrl + " failed: " + reason);
                post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadListener.onDownloadFailed(total, current, fileName, mTitle);
                    }
                });
            }
        });
    }

    /** 系统装好这个包时回 onInstalled。 */
    private void watchInstall(final Context context, final String fileName) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Uri data = intent.getData();
                if (data != null && mPackageName.equals(data.getSchemeSpecificPart())) {
                    c.unregisterReceiver(this);
                    if (mDownloadListener != null) {
                        mDownloadListener.onInstalled(fileName, mTitle);
                    }
                }
            }
        }, filter);
    }

    private void post(final Runnable call) {
        TTAdSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mDownloadListener != null) {
                    call.run();
                }
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
