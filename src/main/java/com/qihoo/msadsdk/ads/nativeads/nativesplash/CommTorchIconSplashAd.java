/*
 * Shows one native icon splash ad from the Torch SDK inside a host container. The constructor
 * builds an ad space from the placement id and size list, starts the load and posts a timeout on
 * the main looper. onAdLoadSuccess fills a CommAdSplashView with the first ad's title,
 * description, logo and image, then showAD attaches this view, wires the skip, close and click
 * handlers and starts a one-second countdown. The timeout, countdown, skip, close and click paths
 * all share mDismissed, so a load result that arrives after a dismissal is dropped. Clicks lead to
 * a deep link or an app download, with a dialog first when not on Wi-Fi, and a background thread
 * sends one ad-content report and then quits.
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
import android.os.Process;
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

/**
 * This instance is both the listener the Torch loader calls back (onAdLoadSuccess or
 * onAdLoadFailed) and the view that showAD places into the host container.
 */
public class CommTorchIconSplashAd extends RelativeLayout implements TorchAdLoaderListener<TorchNativeAd>, MSSPVI,
        IWeakHander {
    private static final String TAG = "MS_AD_PLUGIN_COMM";
    static final boolean DEBUG = MSAdPlugin.sDEBUG;
    Context mContext;
    private TorchNativeAdLoader mAdLoader;
    private ViewGroup mContainer;
    private View mSkipView;
    private AQuery mAQuery;
    MSSPVI.AdListener mListener;
    /**
     * Becomes true only after showAD has run for a loaded ad; isAdLoaded returns it unchanged.
     */
    private boolean mIsLoaded;
    TorchNativeAd mNativeAd;
    /**
     * Set by clicks, skip, close, countdown end and the timeout. The timeout runnable checks it so
     * it does not dismiss after one of those has happened.
     */
    AtomicBoolean mDismissed = new AtomicBoolean(false);
    /**
     * Taken right after loadAds; both load callbacks subtract it from the current time and report
     * the request duration in milliseconds.
     */
    private long mAdRequestTime;

    /**
     * A low-priority thread used only by reportAdData, which quits it after its single report.
     */
    private HandlerThread mHandlerThread;
    private Handler mThreadHandler;
    private CommAdSplashView adView;

    /**
     * Fires only while mDismissed is false. It sets the flag itself, so a late load result is not
     * shown after this dismissal.
     */
    private Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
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

    Point mUpPoint, mDownPoint;
    /**
     * Returns false so the touch is not consumed and the click listener still fires. It keeps the
     * last down and up positions in Point objects that are reused after the first touch.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (mDownPoint == null) {
                    mDownPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
                } else {
                    mDownPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (mUpPoint == null) {
                    mUpPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
                } else {
                    mUpPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());
                }
            }
            return false;
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDismissed.set(true);
            Activity activity = null;
            if (mContext instanceof Activity) {
                activity = (Activity) mContext;
            }
            // The SDK is given event code 3, and its callback reports the action it chose.
            // onAdClicked and the click count below are sent at once, without waiting for that
            // callback.
            mNativeAd.onAdClick(activity, view, 3, new ActionCallBack() {
                @Override
                public void onAction(int eventCode, final JSONObject argument) {
                    LogUtils.LogD("------actType = " + eventCode);
                    // -1: error, 1: deep link, 2: app download
                    switch (eventCode) {
                        case -1:
                            LogUtils.LogD("TorchAdItemSplash: TorchAd.TYPE_ERROR");
                            break;
                        case 1:
                            try {
                                // getString throws when "path" is missing; the outer catch prints
                                // the stack trace and nothing is opened.
                                String deepLink = argument.getString("path");
                                if (!TextUtils.isEmpty(deepLink)) {
                                    try {
                                        // First tries an activity named <package>.BrowserActivity
                                        // in the host app. If that class cannot be loaded or
                                        // started, it falls back to a plain VIEW intent with
                                        // NEW_TASK, which lets it start from a context that is not
                                        // an Activity.
                                        Intent intent = new Intent(
                                                mContext,
                                                mContext.getClassLoader().loadClass(
                                                        mContext.getPackageName() + ".BrowserActivity"));
                                        intent.setData(Uri.parse(deepLink));
                                        mContext.startActivity(intent);
                                    } catch (Exception e) {
                                        Log.e(TAG, "" + e);
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(deepLink));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                        } catch (Exception e2) {
                                            Log.e(TAG, "" + e2);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            if (DEBUG) {
                                Log.d(TAG, "NetworkUtils=" + (NetworkUtils.isNetworkConnected(mContext) && NetworkUtils.isNetworkInWiFI(mContext)));
                            }
                            // The download starts at once only when the device is connected and on
                            // Wi-Fi. Otherwise a confirmation dialog opens, unless getAPPStatus()
                            // returns 1, in which case this click starts nothing.
                            if (!(NetworkUtils.isNetworkConnected(mContext) && NetworkUtils.isNetworkInWiFI(mContext))) {
                                if (DEBUG) {
                                    Log.d(TAG, "(mNativeAd.getAPPStatus() != 1)=" + (mNativeAd.getAPPStatus() != 1));
                                }
                                if (mNativeAd.getAPPStatus() != 1) {
                                    showAlert(argument.toString());
                                }
                            } else {
                                DownloadAppInfo info = DownloadAppInfo.create(argument.toString());
                                info.appkey = mNativeAd.getKey();
                                info.appId = mAppId;
                                // The download record key is appId|adKey; for example, app id "a1"
                                // and key "k9" give "a1|k9". showAlert builds the same key when
                                // the user confirms.
                                DownloadHelper.getIns(mContext).createAdDownload(mAppId + "|" + mNativeAd.getKey(), info);
                                DownloadUtils.startDownload(mContext, mAppId, mNativeAd.getKey());

                                if (DEBUG) {
                                    Log.e("AD_TEST", " mAppId :" + mAppId + "  getKey :  " + mNativeAd.getKey());
                                }

                                ReportHelper.countReport("torch_icon_sp_download");
                            }
                            break;
                    }
                }
            });
            if (mListener != null) {
                mListener.onAdClicked();
            }
            ReportHelper.countReport("torch_icon_sp_click");
        }
    };

    String mAppId;


    public CommTorchIconSplashAd(Context context, ViewGroup container, View skipView,
                                 String appId, String tianqinPid,
                                 List<Pair<Integer, Integer>> supportmentList,
                                 AdListener listener, int timeout) {
        super(context);
        mAppId = appId;
        TorchDownloadListener.invoke(context, mAppId);
        // Field initializers have already run, so mHandler exists here. A null argument returns
        // before any load, which leaves mAdLoader null and posts no timeout.
        if (context == null || container == null || skipView == null) {
            Log.e("MS_AD_PLUGIN_COMM", "please check the params context|container|skipView");
            return;
        }
        TorchAdSpace adSpace = new TorchAdSpace(tianqinPid);
        // Exactly one ad is requested, and each pair in supportmentList is added as an accepted
        // width and height.
        adSpace.setAdNum(1);
        if (supportmentList != null && supportmentList.size() > 0) {
            for (Pair<Integer, Integer> size : supportmentList) {
                if (DEBUG) {
                    Log.d(TAG, "TorchIconSplash ad size: w:" + size.first + " h:" + size.second);
                }

                adSpace.addAdSize(size.first, size.second);
            }
        }

        mAdLoader = TorchAd.getNativeAdLoader(context, this, adSpace);
        // init starts the load and the timeout. The report thread is created only afterwards, and
        // reportAdData returns early while it is still null.
        init(context, container, skipView, listener, timeout);

        mHandlerThread = new HandlerThread("Report_Thread", Process.THREAD_PRIORITY_LOWEST);
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper());
    }

    private void init(Context context, ViewGroup containerView, View skipView,
                      AdListener listener, int timeout) {
        mContext = context;
        mContainer = containerView;
        mSkipView = skipView;
        mListener = listener;
        mIsLoaded = false;
        initView();

        if (DEBUG) {
            Log.d(TAG, "init:");
        }
        // Bound to this view; the success callback uses it to set the title and description text
        // by view id.
        mAQuery = new AQuery(this);
        loadAD();
        // A timeout of 0 selects the 10000 ms default; any other value, negative ones included, is
        // used as given.
        if (timeout == 0) {
            timeout = 10000;
        }
        // Posted on the main looper. A load failure or showAD removes it; otherwise it fires
        // unless mDismissed is already set.
        mHandler.postDelayed(mDismissRunnable, timeout);
    }

    private void initView() {
        adView = new CommAdSplashView(mContext, this, MSAdPlugin.isLandScape ? 4 : 0);
    }

    private void loadAD() {
        LogUtils.LogD("AD_TEST loadAD:");
        // The timestamp is taken after loadAds returns, so the reported duration runs from that
        // point.
        mAdLoader.loadAds();
        mAdRequestTime = System.currentTimeMillis();
        ReportHelper.countReport("torch_icon_sp_data_request");
    }

    public void showAD() {
        // Cancels the load timeout, so from now on only the countdown or a user action dismisses.
        mHandler.removeCallbacks(mDismissRunnable);
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(vlp);
        // Clears the container so this view is its only child, filling it through MATCH_PARENT
        // params.
        mContainer.removeAllViews();
        mContainer.addView(this);
        adView.getmParentView().setOnTouchListener(mTouchListener);
        // This replaces any click listener set on the parent view earlier, so mClickListener
        // handles taps on the shown ad.
        adView.getmParentView().setOnClickListener(mClickListener);

        mSkipView.setVisibility(View.VISIBLE);
        mSkipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip acts only when a listener exists. It removes the pending tick so the
                // countdown cannot dismiss a second time.
                if (mListener != null) {
                    mHandler.removeCallbacks(mTimeTickTask);
                    mListener.onAdDismissed();
                    mDismissed.set(true);
                    ReportHelper.countReport("torch_icon_sp_skip");
                }
            }
        });

        adView.getIvAdclose().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Close follows the same rule as skip but records a different report key.
                    mHandler.removeCallbacks(mTimeTickTask);
                    mListener.onAdDismissed();
                    mDismissed.set(true);
                    ReportHelper.countReport("torch_icon_native_sp_close");
                }
            }
        });

        if (mListener != null) {
            mListener.onAdPresent(MSSource.TORCH_ICON);
        }
        // A zero delay runs the first tick on the next pass of the main looper, after onAdPresent.
        mHandler.postDelayed(mTimeTickTask, 0);
        ReportHelper.countReport("torch_icon_sp_display");
    }

    /**
     * Seconds left in the countdown. It starts at 4, and the tick task moves it to -1 just before
     * the dismissal.
     */
    int mAdShowTime = 4;


    /**
     * This main-looper handler carries both the timeout and the countdown. As an instance field
     * initializer, it exists before the constructor body runs.
     */
    WeakHandler.WeakHandlerInner<CommTorchIconSplashAd> mHandler = new WeakHandler.WeakHandlerInner<>(this, Looper.
            getMainLooper());

    Runnable mTimeTickTask = new Runnable() {
        @Override
        public void run() {
            // Trace from 4: ticks report 4000, 3000, 2000, 1000 and 0 ms at one-second steps. At
            // the sixth run, 5 s after the first, the value is -1 and the ad is dismissed.
            if (mAdShowTime >= 0) {
                if (mListener != null) {
                    mListener.onAdTick(mAdShowTime * 1000);
                }
                mAdShowTime--;
                mHandler.postDelayed(mTimeTickTask, 1000);
            } else {
                // Dismisses only when a listener exists. The task is not posted again, so the
                // countdown ends here either way.
                if (mListener != null) {
                    mDismissed.set(true);
                    mListener.onAdDismissed();
                }
            }
        }
    };

    @Override
    public void onAdLoadSuccess(List<TorchNativeAd> list) {
        LogUtils.LogD("TorchIconSplashAd onAdLoadSuccess:");
        if (MSAdPlugin.sListener != null) {
            // Elapsed milliseconds since loadAD recorded mAdRequestTime.
            long time = System.currentTimeMillis() - mAdRequestTime;
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("time", "" + time);
            MSAdPlugin.sListener.dataReport("torch_icon_sp_data_request_time_success", dataMap);
        }

        // Debug builds log each ad's full content, while release builds log only its w and h
        // fields.
        if (list != null && list.size() != 0) {
            if (DEBUG) {
                for (TorchNativeAd data : list) {
                    Log.d(TAG, "TorchAd Info: " + data.getContent().toString());
                }
            } else {
                for (TorchNativeAd data : list) {
                    if (data != null) {
                        JSONObject jsonObject = data.getContent();
                        if (jsonObject != null) {
                            Log.d(TAG, "TorchAd Info: w:" + jsonObject.optString("w") + " h:" + jsonObject.optString("h"));
                        }
                    }
                }
            }

            // Only the first ad is shown. An empty or null list leaves the splash to the pending
            // timeout; a result that arrives after a dismissal is dropped.
            if (mDismissed.get()) {
                return;
            }
            // getString throws if title, desc, logo or contentimg is missing. The catch then skips
            // showAD, mIsLoaded stays false, and the pending timeout dismisses later.
            mNativeAd = list.get(0);
            JSONObject json = mNativeAd.getContent();
            try {
                mAQuery.id(adView.getTvAdTitle().getId()).text("" + json.getString("title"));
                mAQuery.id(adView.getTvAppDesc().getId()).text("" + json.getString("desc"));

                ImageLoaderWrapper.getInstance().displayImage(json.getString("logo"), adView.getIvAdAppIcon(), ImageDownloaderConfig.getRoundedIconOptions(getContext(), 16));
                ImageLoaderWrapper.getInstance().displayImage(json.getString("contentimg"), adView.getmImageAd(), ImageDownloaderConfig.getDefaultBannerOptions(getContext()));

                adView.getmParentView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mContext instanceof Activity) {
                            mNativeAd.onAdClick((Activity) mContext, CommTorchIconSplashAd.this, mDownPoint, mUpPoint);
                        } else {
                            mNativeAd.onAdClick(null, CommTorchIconSplashAd.this, mDownPoint, mUpPoint);
                        }
                        if (mListener != null) {
                            mListener.onAdClicked();
                        }
                    }
                });

                // showAD comes first, so the view is attached before the SDK's onAdShowed receives
                // it and before the content report is queued.
                showAD();
                mIsLoaded = true;
                mNativeAd.onAdShowed(CommTorchIconSplashAd.this);
                reportAdData();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onAdLoadFailed(int i, String s) {
        LogUtils.LogD("TorchIconSplashAd onAdLoadFailed:");
        if (MSAdPlugin.sListener != null) {
            long time = System.currentTimeMillis() - mAdRequestTime;
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("time", "" + time);
            MSAdPlugin.sListener.dataReport("torch_icon_sp_data_request_time_failed", dataMap);
        }
        // Passes the SDK error code to onNoAd and cancels the timeout, so this failure path never
        // leads to a later onAdDismissed from it.
        if (mListener != null) {
            mListener.onNoAd(i);
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mDismissRunnable);
        }
        ReportHelper.countReport("torch_icon_sp_request_failed");

        if (DEBUG) {
            Log.d(TAG, "errCode = " + i + ", msg = " + s);
        }
        LogUtils.LogD("TorchIconSplashAd onAdLoadFailed:errCode = " + i + ", msg = " + s);
    }

    @Override
    public boolean isAdLoaded() {
        return mIsLoaded;
    }

    @Override
    public void handleMessage2(Message message) {

    }

    private void reportAdData() {
        // Nothing is reported before the report thread exists or before an ad has been picked.
        if (mThreadHandler == null || mHandlerThread == null || mNativeAd == null) {
            return;
        }
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MSAdPlugin.sListener != null && mNativeAd != null) {
                        HashMap<String, String> adData = new HashMap<String, String>();
                        JSONObject data = mNativeAd.getContent();
                        if (data == null) return;
                        String title = data.getString("title");
                        if (title != null) {
                            // A title longer than 14 characters is cut, so a 20-character title
                            // sends its first 14. The description is limited to 30 the same way.
                            adData.put("title", title.length() > 14 ? title.substring(0, 14) : title);
                        }

                        String des = data.getString("desc");
                        if (des != null) {
                            if (des.length() > 30) {
                                des = des.substring(0, 30);
                            }
                            adData.put("des", des);
                        }

                        String imgUrl = data.getString("logo");
                        // The logo URL is sent only when it is at most 128 characters long and a
                        // description was read.
                        if (imgUrl != null && des != null && imgUrl.length() <= 128) {
                            adData.put("imgUrl", imgUrl);
                        }


                        MSAdPlugin.sListener.dataReport("torch_icon_sp_data", adData);
                        LogUtils.LogD("adData:" + adData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Quits the thread whether the report succeeded or threw, so a later post to
                    // mThreadHandler is never run.
                    mHandlerThread.quit();
                }
            }
        });
    }

    /**
     * 弹出提示，取消
     * 弹出提示，确认，下载APP
     **/
    final void showAlert(final String info) {
        // The confirm button repeats the Wi-Fi download path with the same record key and report.
        // The cancel button does nothing, and the dialog can also be dismissed with back.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("当前为4G网络，开始下载应用？");
        //设置监听器
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadAppInfo downloadInfo = DownloadAppInfo.create(info);
                downloadInfo.appkey = mNativeAd.getKey();
                downloadInfo.appId = mAppId;
                DownloadHelper.getIns(mContext).createAdDownload(mAppId + "|" + mNativeAd.getKey(), downloadInfo);
                DownloadUtils.startDownload(mContext, mAppId, mNativeAd.getKey());
                ReportHelper.countReport("torch_icon_sp_download");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        // A context that is not an Activity needs an overlay window type. On Android O and later
        // this requires the draw-over-apps permission, and older versions use TYPE_SYSTEM_ALERT.
        if (!(mContext instanceof Activity)) {
            if (dialog.getWindow() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!Settings.canDrawOverlays(mContext)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + mContext.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        // Without the permission, the settings screen opens and the dialog is not
                        // shown; the download needs another click once permission is granted.
                        return;
                    } else {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    }
                } else {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
        }
        dialog.show();
    }
}
