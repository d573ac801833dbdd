/*
 * Loads one native ad from the Torch SDK, fills a CommAdSplashView with its title, description,
 * logo and content image, then puts itself into the caller's container and counts down to
 * dismissal. The constructor builds the ad space and loader, and init starts the load and arms a
 * timeout on the main-looper handler. A successful load fills the views and calls showAD, which
 * cancels the timeout and starts the tick task; a failed load reports onNoAd and cancels the
 * timeout. mDismissed is shared by the timeout, countdown, skip and click paths, so a load result
 * that arrives after dismissal is dropped. Touch points recorded on the ad view are handed to the
 * SDK on click, and one data report runs on a dedicated HandlerThread that quits afterwards.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.download.DownloadUtils;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.androidquery.AQuery;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.CommAdSplashView;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.downloadapp.DownloadAppInfo;
import com.qihoo.msadsdk.downloadapp.DownloadHelper;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.IWeakHander;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.NetworkUtils;
import com.qihoo.msadsdk.utils.WeakHandler;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CommTorchIconExitAd extends RelativeLayout implements TorchAdLoaderListener<TorchNativeAd>, MSSPVI, IWeakHander {

    private static final String TAG = "MS_AD_PLUGIN_COMM";
    static final boolean DEBUG = MSAdPlugin.sDEBUG;
    /**
     * Bound to this view in init, before the load starts; onAdLoadSuccess uses it to set the texts
     * by view id.
     */
    private AQuery query;

    Context mContext;
    private ViewGroup mContainer;
    private View mSkipView;
    AdListener mListener;
    /**
     * Set by the timeout, the end of the countdown, the skip button and a click; onAdLoadSuccess
     * reads it to drop late results.
     */
    AtomicBoolean mDismissed = new AtomicBoolean(false);

    /**
     * Built in initView and never replaced; its parent view takes the touch and click listeners in
     * showAD.
     */
    private CommAdSplashView adView;

    /**
     * Subtracted from the current time in both load callbacks to report how long the request took.
     */
    private long mAdRequestTime; // 广告请求起始时间
    private boolean mIsLoaded;
    /**
     * Runs only the single reportAdData task; its thread quits when that task ends.
     */
    private Handler mThreadHandler;
    private HandlerThread mHandlerThread;

    // dismisses the ad when the request times out
    private Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipped once a click, a skip or the end of the countdown has set mDismissed. It sets
            // the flag itself, so a load result that arrives later is not shown.
            if (mDismissed.compareAndSet(false, true)) {
                if (DEBUG) {
                    Log.d("MS_AD_PLUGIN", "request timeout, try to dismiss");
                }

                if (mListener != null) {
                    mListener.onAdDismissed();
                }
            }
        }
    };
    //注册点击监听器，记录用户手指点击按下以及抬起的位置坐标
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mDownPoint == null) {
                    mDownPoint = new Point((int) event.getX(), (int) event.getY());
                } else {
                    mDownPoint.set((int) event.getX(), (int) event.getY());
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mUpPoint == null) {
                    mUpPoint = new Point((int) event.getX(), (int) event.getY());
                } else {
                    mUpPoint.set((int) event.getX(), (int) event.getY());
                }
            }

            // Returning false leaves the event unconsumed, so the click listener still fires and
            // finds mDownPoint and mUpPoint already set.
            return false;
        }
    };
    /**
     * Handles a tap on the ad by passing the Activity (or null), the recorded touch points and
     * action type 3 to the SDK, then acting on the action code the callback receives: -1 is only
     * logged, 1 opens a web path and 2 starts or offers an app download.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mDismissed.set(true);
            Activity currentActivity = mContext instanceof Activity ? ((Activity) mContext) : null;
            mNativeAd.onAdClick(currentActivity, v, 3, new ActionCallBack() {
                @Override
                public void onAction(int actType, JSONObject content) {
                    LogUtils.LogD("------actType = " + actType);
                    switch (actType) {
                        case -1:
                            LogUtils.LogD("TorchAdItemSplash: TorchAd.TYPE_ERROR");
                            break;
                        case 1://广告素材为网页(落地页为跳转浏览器)
                            try {
                                String path = content.getString("path");
                                if (!TextUtils.isEmpty(path)) {
                                    try {
                                        // The browser class name is built from the package name,
                                        // for example a package "p" gives "p.BrowserActivity"; if
                                        // loadClass or startActivity throws, the catch falls back
                                        // to a plain ACTION_VIEW intent.
                                        Intent intent1 = new Intent(mContext, mContext.getClassLoader().loadClass(mContext.getPackageName() + ".BrowserActivity"));
                                        intent1.setData(Uri.parse(path));
                                        mContext.startActivity(intent1);
                                    } catch (Exception e) {
                                        Log.e(TAG, "" + e);
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(path));
                                            // NEW_TASK lets the fallback start from a Context that
                                            // is not an Activity.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                        } catch (Exception ex) {
                                            Log.e(TAG, "" + ex);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2://广告素材为apk
                            if (DEBUG) {
                                Log.d(TAG, "NetworkUtils=" + (NetworkUtils.isNetworkConnected(mContext) && NetworkUtils.isNetworkInWiFI(mContext)));
                            }
                            // Only on Wi-Fi does the download start at once; otherwise showAlert
                            // asks first, and is skipped when getAPPStatus() returns 1.
                            if (NetworkUtils.isNetworkConnected(mContext) && NetworkUtils.isNetworkInWiFI(mContext)) {
                                DownloadAppInfo env = DownloadAppInfo.create(content.toString());
                                env.appkey = mNativeAd.getKey();
                                env.appId = mAppId;
                                // The download record is keyed by app id and ad key joined with a
                                // bar, for example appId "a1" and key "k9" give "a1|k9"; showAlert
                                // builds the same key.
                                DownloadHelper.getIns(mContext).createAdDownload(env.appId + "|" + mNativeAd.getKey(), env);
                                DownloadUtils.startDownload(mContext, mAppId, mNativeAd.getKey());
                                if (DEBUG) {
                                    Log.e("AD_TEST", " mAppId :" + mAppId + "  getKey :  " + mNativeAd.getKey());
                                }
                                ReportHelper.countReport("torch_icon_exit_download");
                            } else {
                                if (DEBUG) {
                                    Log.d(TAG, "(mNativeAd.getAPPStatus() != 1)=" + (mNativeAd.getAPPStatus() != 1));
                                }

                                if (mNativeAd.getAPPStatus() != 1) {
                                    showAlert(content.toString());
                                }
                            }

                            break;
                    }
                }
            }, mDownPoint, mUpPoint);

            // The listener is told of the click after the call to onAdClick, whichever action code
            // the callback later receives.
            if (mListener != null) {
                mListener.onAdClicked();
            }
            ReportHelper.countReport("torch_icon_exit_click");
        }
    };

    private TorchNativeAd mNativeAd;
    private TorchNativeAdLoader mAdLoader;
    Point mDownPoint;
    Point mUpPoint;

    /**
     * Seconds left on the countdown. Starting from 4, the tick task reports 4000, 3000, 2000, 1000
     * and 0 ms one second apart, and on the sixth run, with the value at -1, dismisses, about five
     * seconds after display.
     */
    int mAdShowTime = 4;
    /**
     * Main-thread handler holding this view weakly; it carries both the request timeout and the
     * countdown ticks.
     */
    WeakHandler.WeakHandlerInner<CommTorchIconExitAd> mHandler = new WeakHandler.WeakHandlerInner<>(this, Looper.getMainLooper());
    Runnable mTimeTickTask = new Runnable() {
        @Override
        public void run() {
            if (mAdShowTime >= 0) {
                if (mListener != null) {
                    mListener.onAdTick(mAdShowTime * 1000);
                }
                mAdShowTime--;
                mHandler.postDelayed(mTimeTickTask, 1000);
            } else {
                if (mListener != null) {
                    mDismissed.set(true);
                    mListener.onAdDismissed();
                }
            }
        }
    };

    /**
     * Passed to TorchDownloadListener.invoke, to DownloadUtils.startDownload and into the download
     * record key.
     */
    String mAppId;

    public CommTorchIconExitAd(Context context, ViewGroup container, View skipView, String appId, String blockId,
                               List<Pair<Integer, Integer>> torchNativeAdSize, AdListener splashListener,
                               int timeThreshold) {
        super(context);

        mAppId = appId;
        // This runs before the argument check, so it happens even when the constructor then
        // returns early.
        TorchDownloadListener.invoke(context, mAppId);

        if (context == null || container == null || skipView == null) {
            Log.e(TAG, "please check the params context|container|skipView");
            // An early return leaves the loader, timeout and report thread unset, so nothing is
            // loaded or shown.
            return;
        }

        TorchAdSpace torchAdSpace = new TorchAdSpace(blockId);
        torchAdSpace.setAdNum(1);
        if (torchNativeAdSize != null && torchNativeAdSize.size() > 0) {
            if (DEBUG) {
                for (Pair<Integer, Integer> pair : torchNativeAdSize) {
                    Log.d(TAG, "TorchIconSplash ad size: w:" + pair.first + " h:" + pair.second);
                    // The DEBUG branch adds the same sizes as the other branch and only logs them
                    // as well.
                    torchAdSpace.addAdSize(pair.first, pair.second);
                }
            } else {
                for (Pair<Integer, Integer> pair : torchNativeAdSize) {
                    torchAdSpace.addAdSize(pair.first, pair.second);
                }
            }
        }
        mAdLoader = TorchAd.getNativeAdLoader(context, this, torchAdSpace);
        init(context, container, skipView, splashListener, timeThreshold);

        // The report thread runs at priority 19, the lowest Android thread priority. It is created
        // after init has started the load, and reportAdData checks for it before posting.
        mHandlerThread = new HandlerThread("Report_Thread", 19);
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper());
    }


    /**
     * Stores the caller's objects, builds the ad view, starts the load and then arms the timeout;
     * the order means the timeout is measured from just after the request is sent.
     */
    private void init(Context context, ViewGroup container, View skipView, AdListener splashListener, int timeThreshold) {
        mContext = context;
        mContainer = container;
        this.mSkipView = skipView;
        mListener = splashListener;

        mIsLoaded = false;

        initView();

        if (DEBUG) {
            Log.d(TAG, "init:");
        }
        query = new AQuery(this);
        loadAD();

        // A zero threshold means the default of 10000 ms, so passing 0 gives a 10 second timeout;
        // any other value is used as given.
        if (timeThreshold == 0) {
            timeThreshold = 10000;
        }
        // onAdLoadFailed and showAD remove this timeout.
        mHandler.postDelayed(mDismissRunnable, timeThreshold);
    }


    private void initView() {
        // Style 5 is used in landscape and style 1 otherwise; both values are passed straight to
        // CommAdSplashView.
        int adShowStyle = MSAdPlugin.isLandScape ? 5 : 1;
        adView = new CommAdSplashView(mContext, this, adShowStyle);
    }

    private void loadAD() {
        LogUtils.LogD("AD_TEST loadAD:");
        mAdLoader.loadAds();
        // The start time is taken after loadAds returns.
        mAdRequestTime = System.currentTimeMillis();

        ReportHelper.countReport("torch_icon_exit_data_request");
    }

    /**
     * Replaces everything in the container with this view at full size, wires the ad view and the
     * skip view, tells the listener the ad is present, swaps the pending timeout for the countdown
     * and counts a display.
     */
    public void showAD() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.removeAllViews();
        mContainer.addView(this);

        adView.getmParentView().setOnTouchListener(mTouchListener);
        adView.getmParentView().setOnClickListener(mClickListener);
        mSkipView.setVisibility(VISIBLE);
        mSkipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mHandler.removeCallbacks(mTimeTickTask);
                    mListener.onAdDismissed();
                    mDismissed.set(true);
                    ReportHelper.countReport("torch_icon_exit_skip");
                }
            }
        });

        if (mListener != null) {
            mListener.onAdPresent(MSSource.TORCH_ICON);
        }

        mHandler.removeCallbacks(mDismissRunnable);
        // A zero delay makes the first tick report the full 4000 ms right after display.
        mHandler.postDelayed(mTimeTickTask, 0);

        ReportHelper.countReport("torch_icon_exit_display");
    }

    @Override
    public void onAdLoadSuccess(List<TorchNativeAd> list) {

        LogUtils.LogD("TorchIconSplashAd onAdLoadSuccess:");

        if (MSAdPlugin.sListener != null) {
            long costTime = System.currentTimeMillis() - mAdRequestTime;
            HashMap<String, String> map = new HashMap<>();
            map.put("time", "" + costTime);
            MSAdPlugin.sListener.dataReport("torch_icon_exit_data_request_time_success", map);
        }

        // An empty result returns without notifying the listener or cancelling mDismissRunnable,
        // so the timeout still reports onAdDismissed after the threshold. A result that arrives
        // after a dismissal is dropped too.
        if (list == null || list.size() == 0 || mDismissed.get()) {
            return;
        }
        if (DEBUG) {
            for (TorchNativeAd torchNativeAd : list) {
                Log.d(TAG, "TorchAd Info: " + torchNativeAd.getContent().toString());
            }
        } else {
            for (TorchNativeAd torchNativeAd : list) {
                if (torchNativeAd != null) {
                    JSONObject infoJsonObject = torchNativeAd.getContent();
                    if (infoJsonObject != null) {
                        Log.d(TAG, "TorchAd Info: w:" + infoJsonObject.optString("w") + " h:" + infoJsonObject.optString("h"));
                    }
                }
            }
        }
        // Only the first ad in the list is used; the loader was asked for one ad.
        mNativeAd = list.get(0);
        JSONObject content = mNativeAd.getContent();
        // getString throws when title, desc, logo or contentimg is missing, so showAD is never
        // reached and the still-pending timeout later dismisses.
        try {
            query.id(adView.getTvAdTitle().getId()).text("" + content.getString("title"));
            query.id(adView.getTvAppDesc().getId()).text("" + content.getString("desc"));
            // The same desc text goes into both the app-description and ad-description views.
            query.id(adView.getTvAdDesc().getId()).text("" + content.getString("desc"));

            ImageLoaderWrapper.getInstance().displayImage(
                    content.getString("logo"),
                    adView.getIvAdAppIcon(),
                    ImageDownloaderConfig.getRoundedIconOptions(getContext(), 16));

            ImageLoaderWrapper.getInstance().displayImage(
                    content.getString("contentimg"),
                    adView.getmImageAd(),
                    ImageDownloaderConfig.getDefaultBannerOptions(getContext()));

            adView.getmParentView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof Activity) {
                        Activity ac = (Activity) mContext;
                        mNativeAd.onAdClick(ac, CommTorchIconExitAd.this, mDownPoint, mUpPoint);
                    } else {
                        mNativeAd.onAdClick(null, CommTorchIconExitAd.this, mDownPoint, mUpPoint);
                    }
                    if (mListener != null) {
                        mListener.onAdClicked();
                    }
                }
            });
            // Set just before display so isAdLoaded is true once the ad is on screen.
            mIsLoaded = true;
            showAD();
            // The SDK is told of the impression only after this view has been added to the
            // container.
            mNativeAd.onAdShowed(this);

            reportAdData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies onNoAd and removes the pending timeout, so a failed request is not followed by
     * onAdDismissed.
     */
    @Override
    public void onAdLoadFailed(int errCode, String msg) {
        LogUtils.LogD("TorchIconSplashAd onAdLoadFailed:");

        if (MSAdPlugin.sListener != null) {
            long costTime = System.currentTimeMillis() - mAdRequestTime;
            HashMap<String, String> map = new HashMap<>();
            map.put("time", "" + costTime);
            MSAdPlugin.sListener.dataReport("torch_icon_exit_data_request_time_failed", map);
        }

        if (mListener != null) {
            mListener.onNoAd(errCode);
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mDismissRunnable);
        }

        ReportHelper.countReport("torch_icon_exit_request_failed");
        if (DEBUG) {
            Log.d(TAG, "errCode = " + errCode + ", msg = " + msg);
        }
        LogUtils.LogD("TorchIconSplashAd onAdLoadFailed:" + "errCode = " + errCode + ", msg = " + msg);
    }

    @Override
    public boolean isAdLoaded() {
        return mIsLoaded;
    }

    /**
     * Posts one report of the ad's text to the report thread; it needs the thread, its handler and
     * a loaded ad, and otherwise does nothing.
     */
    private void reportAdData() {
        if (mThreadHandler != null && mHandlerThread != null && mNativeAd != null) {
            mThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (MSAdPlugin.sListener != null && mNativeAd != null) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject content = mNativeAd.getContent();
                            if (content == null) {
                                return;
                            }
                            String title = content.getString("title");
                            if (title != null) {
                                // Titles longer than 14 characters are cut to their first 14, so a
                                // 20-character title sends characters 0 to 13.
                                map.put("title", title.length() > 14 ? title.substring(0, 14) : title);
                            }
                            String des = content.getString("desc");
                            if (des != null) {
                                // Descriptions are cut to 30 characters, and the cut value is the
                                // one reported.
                                if (des.length() > 30) {
                                    des = des.substring(0, 30);
                                }
                                map.put("des", des);
                            }

                            String imgUrl = content.getString("logo");
                            // The logo URL is sent only when it has at most 128 characters and a
                            // description was found; a 129-character URL is left out.
                            if (imgUrl != null && des != null && imgUrl.length() <= 128) {
                                map.put("imgUrl", imgUrl);
                            }

                            MSAdPlugin.sListener.dataReport("torch_icon_exit_data", map);
                            LogUtils.LogD("adData:" + map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // finally runs in every outcome, including the early return on null
                        // content, so the thread quits after this one task.
                        mHandlerThread.quit();
                    }
                }
            });
        }
    }

    /**
     * Left empty: the shown code only posts Runnables to mHandler and sends it no messages.
     */
    @Override
    public void handleMessage2(Message msg) {

    }

    /**
     * Asks for confirmation before downloading the ad's app off Wi-Fi. Confirming repeats the
     * download steps of the Wi-Fi path, and cancelling does nothing.
     */
    final void showAlert(final String info) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("当前为4G网络，开始下载应用？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DownloadAppInfo env = DownloadAppInfo.create(info);
                env.appkey = mNativeAd.getKey();
                env.appId = mAppId;
                DownloadHelper.getIns(mContext).createAdDownload(env.appId + "|" + mNativeAd.getKey(), env);
                DownloadUtils.startDownload(mContext, mAppId, mNativeAd.getKey());
                ReportHelper.countReport("torch_icon_exit_download");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        // An Activity context shows the dialog normally; any other context needs a window type
        // that can appear outside an Activity.
        if (!(mContext instanceof Activity)) {
            if (dialog.getWindow() != null) {
                if (Build.VERSION.SDK_INT >= 26) {
                    // From API 26 the overlay type needs the overlay permission; without it the
                    // settings screen opens and the dialog is not shown, so the user has to tap
                    // the ad again.
                    if (Settings.canDrawOverlays(mContext)) {
                        //有悬浮窗权限
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else {
                        //无悬浮窗权限
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        return;
                    }
                } else {
                    // Below API 26 the system alert window type is used without a permission
                    // check.
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }

            }
        }

        dialog.show();
    }
}
