/*
 * Base for native ads loaded through the Torch SDK. loadAD validates the app key and position id,
 * then reads from ADCacheController when MSAdPlugin.sIsCacheEnable is set, falling back to a
 * direct loader request on a miss or an empty hit, and arms a 5-second timeout that dismisses
 * unless the ad was already marked dismissed. Both paths end in mNativeListener, which keeps the
 * first ad, has the subclass render it through showAD, and queues field reports on a shared
 * low-priority thread. The touch listener records press coordinates that the click listener passes
 * to the SDK with each click. Subclasses supply the position id, request count, status listener
 * and dismissed flag.
 */
package com.qihoo.msadsdk.ads.adfactorys.torch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.download.DownloadUtils;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.adfactorys.ADStatusListener;
import com.qihoo.msadsdk.ads.cache.ADCacheController;
import com.qihoo.msadsdk.ads.cache.interfaces.CacheListener;
import com.qihoo.msadsdk.ads.cache.interfaces.ICacheItem;
import com.qihoo.msadsdk.ads.cache.items.CacheItemArray;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.TorchHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

abstract class TorchAdItem {

    /**
     * Shared by the cache and network paths; a cache hit calls onAdLoadSuccess directly with the
     * cached list.
     */
    TorchAdLoaderListener<TorchNativeAd> mNativeListener = new TorchAdLoaderListener<TorchNativeAd>() {

        @Override
        public void onAdLoadSuccess(List<TorchNativeAd> adItems) {
            LogUtils.LogD("TorchAdItemBanner: onAdLoadSuccess");
            // Only the first ad is rendered, but every ad in the list is reported; a null first
            // entry skips showAD while the report still runs.
            if (adItems != null && adItems.size() > 0) {
                mAdItem = adItems.get(0);
                LogUtils.LogD("adItem = " + (mAdItem != null ? mAdItem.getContent() : null));
                if (mAdItem != null) {
                    showAD();
                }
                // 上报广告数据
                reportAdData(adItems);
            }

            // onAdded fires even when the list is null or empty, so a load with no ads still
            // counts as added rather than as onNoAD.
            if (mStatusListener != null) {
                mStatusListener.onAdded();
            }
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            // The failure is reported only when a plugin listener is registered; the key has the
            // form msad_<source>_<style>_loadfailed, built from the enums' toString values.
            LogUtils.LogD("onAdLoadFailed: errCode = " + code + ", msg = " + msg);
            // 上报广告加载失败接口
            if (MSAdPlugin.sListener != null) {
                // 上报data
                HashMap<String, String> data = new HashMap<>();
                data.put("errorCode", String.valueOf(code));
                data.put("msg", msg);
                reportData("msad_" + mSource.toString() + "_" + mStyle.toString() + "_loadfailed", data);
            }
            if (mStatusListener != null) {
                mStatusListener.onNoAD();
            }
            // Records false against this position id through MSAdConfig.markShowAD after the
            // listener has been told there is no ad.
            MSAdConfig.markShowAD(mNativePosID, false);
        }
    };

    /**
     * 点击方法回调
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        // A click before an ad has loaded does nothing; otherwise the item is marked dismissed
        // first, which stops the pending 5-second timeout in loadAD from also dismissing it.
        @Override
        public void onClick(View v) {
            LogUtils.LogD("mSource = " + mSource.toString() + "mStyle = " + mStyle.toString() + " click");
            if (mAdItem == null) {
                return;
            }

            setAdDismissed(true);

            // onAdClick receives null when the context is not an Activity, which is why the
            // deeplink below adds FLAG_ACTIVITY_NEW_TASK before starting from mContext.
            Activity activity = null;
            if (mContext instanceof Activity) {
                activity = (Activity) mContext;
            }

            // mDownPoint and mUpPoint are null until the touch listener has seen a press, so a
            // click raised without touches passes null coordinates.
            mAdItem.onAdClick(activity, v, 3, new ActionCallBack() {
                @Override
                public void onAction(int type, JSONObject object) {
                    LogUtils.LogD("------actType = " + type);
                    // The SDK reports the action taken: -1 is only logged, 1 opens the "path" from
                    // the JSON as an ACTION_VIEW intent, 2 starts a download keyed by the app key
                    // and ad key; other values are ignored.
                    switch (type) {
                        // 出错
                        case -1:
                            LogUtils.LogD("TorchAdItem: TorchAd.TYPE_ERROR");
                            break;
                        // 打开 deeplink
                        case 1:
                            // A missing "path" key or an activity-start failure is caught and
                            // printed, so a broken deeplink never propagates out of the callback.
                            try {
                                final String path = object.getString("path");
                                if (!TextUtils.isEmpty(path)) {
                                    LogUtils.LogD("path = " + path);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(path));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        // 下载
                        case 2:
                            DownloadUtils.startDownload(mContext, mAppKey, mAdItem.getKey());
                            break;
                        default:
                            break;
                    }
                }
            }, mDownPoint, mUpPoint);

            // The status listener and the click count run right after onAdClick returns, without
            // waiting for the action callback.
            if (mStatusListener != null) {
                mStatusListener.onAdClicked();
            }

            // 总量上报
            ReportHelper.countReport("mssdk_" + mSource.toString() + "_" + mStyle.toString() + "_clicked");
        }
    };

    /**
     * 记录触摸按下和抬起的坐标
     */
    protected Point mDownPoint, mUpPoint;
    /**
     * Returning false leaves the event unconsumed, so the view's click listener still fires; the
     * Point objects are reused across touches, so only the latest press and release are kept.
     */
    View.OnTouchListener mAdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent clickEvent) {
            if (clickEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (mDownPoint == null) {
                    mDownPoint = new Point((int) clickEvent.getX(), (int) clickEvent.getY());
                } else {
                    mDownPoint.set((int) clickEvent.getX(), (int) clickEvent.getY());
                }
            } else if (clickEvent.getAction() == MotionEvent.ACTION_UP) {
                if (mUpPoint == null) {
                    mUpPoint = new Point((int) clickEvent.getX(), (int) clickEvent.getY());
                } else {
                    mUpPoint.set((int) clickEvent.getX(), (int) clickEvent.getY());
                }
            }
            return false;
        }
    };

    /**
     * mSource is always TORCH_NATIVE, set in the constructor, so keys built from mSource and from
     * MSSource.TORCH_NATIVE are the same.
     */
    protected final ADStyle mStyle;
    protected TorchNativeAd mAdItem;
    protected final MSSource mSource;
    // 后台线程
    private static HandlerThread mHandlerThread;
    /**
     * Static, so one report thread and handler serve every instance; they are created once and
     * never quit here.
     */
    private static Handler mThreadHandler;
    String mNativePosID;
    final String mAppKey;

    /**
     * The load, failure and click callbacks notify through this field, whereas loadAD and
     * requestDirectly call getADStatusListener(); the two can differ if a subclass sets only one.
     */
    ADStatusListener mStatusListener;
    Context mContext;

    /**
     * Called from the load callback once mAdItem holds a non-null ad.
     */
    abstract void showAD();

    /**
     * Defaults isNewUser to false; the flag is only logged by the other constructor.
     */
    TorchAdItem(Context context, ADStyle adStyle) {
        this(context, adStyle, false);
    }

    /**
     * @param isNewUser 是否新用户
     */
    TorchAdItem(Context context, ADStyle adStyle, boolean isNewUser) {
        this.mContext = context;
        // Reports run on a lowest-priority background thread, off the caller's thread. The first
        // item starts it and every later item shares it.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("Report_Thread", Process.THREAD_PRIORITY_LOWEST);
            mHandlerThread.start();
            mThreadHandler = new Handler(mHandlerThread.getLooper());
        }
        this.mStyle = adStyle;

        mSource = MSSource.TORCH_NATIVE;
        // getNativePosId is called from this constructor, before subclass field initializers run,
        // so an override must not depend on the subclass's own instance fields.
        mNativePosID = getNativePosId();
        mAppKey = MSAdConfig.TORCH_NATIVE.getAppId();

        LogUtils.LogD("TorchAdItem: isNewUser = " + isNewUser + ", mSource = " + mSource.toString());
    }

    abstract String getNativePosId();

    abstract int getRequestCount();

    abstract boolean isAdDismissed();

    abstract void setAdDismissed(boolean value);

    abstract ADStatusListener getADStatusListener();

    /**
     * Must run on a thread with a Looper, since new Handler() below binds to the calling thread's
     * looper and posts the timeout there.
     */
    public void loadAD() {
        // 广告位id或者appkey异常，return掉，dismiss掉
        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mNativePosID)) {
            // Missing config ends the load right away with onDismiss, so no request, load report
            // or timeout is set up.
            LogUtils.LogD("the mAppKey or mNativePosID is empty, return");
            if (getADStatusListener() != null) {
                getADStatusListener().onDismiss();
            }
            return;
        }

        int requestCount = getRequestCount();
        if (requestCount < 0 || requestCount > 10) {
            getADStatusListener().onDismiss();
        }

        // Both branches deliver through mNativeListener; the load is reported whichever path is
        // taken.
        if (MSAdPlugin.sIsCacheEnable) {
            requestFromCache();
        } else {
            requestDirectly();
        }
        reportLoad();
        // After 5000 ms, if isAdDismissed is still false, the timeout is counted and onDismiss
        // fires; a load that succeeds but never marks itself dismissed is also dismissed here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 广告请求超时逻辑
                if (!isAdDismissed()) {
                    LogUtils.LogD("request timeout, try to dismiss");
                    reportTimeout();
                    if (getADStatusListener() != null) {
                        getADStatusListener().onDismiss();
                    }
                }
            }
        }, 5000L);
    }

    /**
     * Cache report keys are style first, then source, lowercased: for example
     * mssdk_cache_<style>_<source>_query, whereas reportLoad uses source then style without
     * lowercasing.
     */
    private void requestFromCache() {
        String prefix = "mssdk_cache_" + mStyle.toString() + "_" + mSource.toString();
        String query = (prefix + "_query").toLowerCase();
        LogUtils.LogD(query);
        ReportHelper.countReport(query);
        int requestCount = getRequestCount();
        // Icon style always asks the cache for exactly one item, whatever getRequestCount returns.
        if (mStyle == ADStyle.STYLE_ICON) {
            requestCount = 1;
        }
        ADCacheController.getInstance().read(mStyle, mSource, requestCount, new CacheListener() {
            // A miss counts the miss key and falls through to a network request, with any
            // exception caught so the cache callback never throws.
            @Override
            public void onCacheMiss() {
                try {
                    String missKey = ("mssdk_cache_" + mStyle.toString() + "_" + mSource.toString() + "_miss").toLowerCase();
                    ReportHelper.countReport(missKey);
                    LogUtils.LogD(missKey);

                    requestDirectly();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheHit(CacheItemArray result) {
                // A null or empty hit is treated as a miss, so it triggers a network request
                // instead of an empty delivery.
                if (result == null || result.getDataList().size() == 0) {
                    onCacheMiss();
                    return;
                }
                List<ICacheItem> list = result.getDataList();
                List<TorchNativeAd> adDataList = new ArrayList<>();
                try {
                    for (ICacheItem item : list) {
                        // Cached entries are cast to TorchNativeAd. Any exception in this loop
                        // skips both delivery and the hit report.
                        TorchNativeAd adItem = (TorchNativeAd) item.getData();
                        adDataList.add(adItem);
                        JSONObject adContent = adItem.getContent();
                        if (adContent != null) {
                            LogUtils.LogD("title = " + adContent.optString("title") + ", des = " + adContent.optString("desc"));
                        }
                    }
                    // The hit is counted only after the cached ads are delivered.
                    mNativeListener.onAdLoadSuccess(adDataList);
                    String hitKey = ("mssdk_cache_" + mStyle.toString() + "_" + MSSource.TORCH_NATIVE.toString() + "_hit").toLowerCase();
                    ReportHelper.countReport(hitKey);
                    LogUtils.LogD(hitKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the cache path, the ad count is not reduced to one for icon style.
     */
    final void requestDirectly() {
        // 加载Native广告
        TorchAdSpace adSpace = new TorchAdSpace(getNativePosId());
        adSpace.setAdNum(getRequestCount());
        TorchNativeAdLoader nativeAdLoader = TorchAd.getNativeAdLoader(mContext, mNativeListener, adSpace);

        // A null loader means no request was made, so the item is dismissed at once instead of
        // waiting for the timeout.
        if (nativeAdLoader != null) {
            nativeAdLoader.loadAds();
        } else {
            getADStatusListener().onDismiss();
        }
    }

    /**
     * Produces mssdk_request_<source>_<style>_load, the same pattern reportTimeout uses with
     * _timeout.
     */
    private void reportLoad() {
        String request = "mssdk_request_" + mSource.toString() + "_" + mStyle.toString() + "_load";
        ReportHelper.countReport(request);
    }

    final void reportTimeout() {
        String request = "mssdk_request_" + mSource.toString() + "_" + mStyle.toString() + "_timeout";
        ReportHelper.countReport(request);
    }

    /**
     * 上报广告数据
     */
    final void reportAdData(final List<TorchNativeAd> adData) {
        // Runs on the shared report thread so reading fields and calling the plugin listener stay
        // off the caller's thread; nothing is posted before the constructor has created the
        // handler.
        if (mThreadHandler != null && mHandlerThread != null && adData != null) {
            mThreadHandler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        // 将广告上报在线程内执行
                        for (TorchNativeAd adItem : adData) {
                            if (MSAdPlugin.sListener != null && adItem != null) {
                                // 只上报部分字段，并截短过长的内容
                                HashMap<String, String> data = new HashMap<>();
                                String title = TorchHelper.getItemElement(adItem, TorchElement.TITLE);
                                if (!TextUtils.isEmpty(title)) {
                                    // Fields are trimmed before reporting: a 20-character title
                                    // keeps its first 14 characters, a 40-character description
                                    // keeps its first 30, and an image URL longer than 128
                                    // characters is dropped entirely rather than cut.
                                    if (title.length() > 14) {
                                        title = title.substring(0, 14);
                                    }
                                    data.put("title", title);
                                }
                                String des = TorchHelper.getItemElement(adItem, TorchElement.DESC);
                                if (!TextUtils.isEmpty(des)) {
                                    if (des.length() > 30) {
                                        des = des.substring(0, 30);
                                    }
                                    data.put("des", des);
                                }
                                String imgUrl = TorchHelper.getItemElement(adItem, TorchElement.CONTENT_IMG);
                                if (!TextUtils.isEmpty(imgUrl) && imgUrl.length() <= 128) {

                                    data.put("imgUrl",
                                            imgUrl);
                                }
                                String key = "torch_native_ad_data";
                                // Each ad is sent as its own report under the same key, with only
                                // the fields that passed the checks; an ad with none of them still
                                // sends an empty map.
                                MSAdPlugin.sListener.dataReport(key, data);
                                LogUtils.LogD("adData:" + data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sends synchronously on the caller's thread, and only when a plugin listener exists and both
     * the key and the map are non-empty.
     */
    final void reportData(final String key, final HashMap<String, String> data) {
        if (MSAdPlugin.sListener != null && !TextUtils.isEmpty(key) && data != null && data.size() > 0) {
            MSAdPlugin.sListener.dataReport(key, data);
        }
    }
}
