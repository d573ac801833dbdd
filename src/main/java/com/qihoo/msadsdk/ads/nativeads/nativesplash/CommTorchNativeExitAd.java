/*
 * Shows one full-screen native ad from the Torch SDK in a caller's container for the exit style,
 * with a skip view and a countdown. The constructor builds a one-ad space, and init then creates
 * the image and badge views, starts a load (from the ad cache when enabled, otherwise from the
 * network) and arms a timeout. A successful load binds the first ad's image, puts this view into
 * the container, cancels the timeout and starts a one-second tick that ends in a dismissal; a
 * failed load reports no ad instead. mDismissed is the flag these paths share: the timeout reports
 * only while it is false, and a load result that arrives once it is true is dropped. Clicks can
 * open a link or start an app download, the latter confirmed in a dialog off Wi-Fi, and the shown
 * ad's text is reported on a low-priority thread.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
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
import android.widget.ImageView;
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
import com.qihoo.msadsdk.ads.cache.ADCacheController;
import com.qihoo.msadsdk.ads.cache.interfaces.CacheListener;
import com.qihoo.msadsdk.ads.cache.interfaces.ICacheItem;
import com.qihoo.msadsdk.ads.cache.items.CacheItemArray;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.downloadapp.DownloadAppInfo;
import com.qihoo.msadsdk.downloadapp.DownloadHelper;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.IWeakHander;
import com.qihoo.msadsdk.utils.ImageUtils;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.NetworkUtils;
import com.qihoo.msadsdk.utils.ViewUtils;
import com.qihoo.msadsdk.utils.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Acts as its own Torch load listener, as the MSSPVI ad handed to the caller, and as the owner of
 * a weak main-thread handler whose messages it ignores; only runnables posted to that handler do
 * work.
 */
public class CommTorchNativeExitAd extends RelativeLayout implements TorchAdLoaderListener<TorchNativeAd>, MSSPVI, IWeakHander {
    private static final String TAG = "MS_AD_PLUGIN_COMM_EXIT";
    /**
     * Read from MSAdPlugin.sDEBUG once, when the class is initialised, so later changes to that
     * flag do not affect this class.
     */
    static final boolean DEBUG = MSAdPlugin.sDEBUG;
    Context mContext;
    private ViewGroup mContainer;
    private View mSkipView;
    private ImageView mBigIV;
    private ImageView mAdLogoIV;
    /**
     * AQuery bound to this layout; onAdLoadSuccess uses it to find mBigIV by its generated id and
     * load the ad image into it.
     */
    private AQuery $;
    /**
     * Stored only; the timeout in init reads the delay argument directly.
     */
    private int mDelay;
    TorchNativeAd mNativeAd;
    MSSPVI.AdListener mListener;
    /**
     * Becomes true only after onAdLoadSuccess has bound the image and called showAD without an
     * exception.
     */
    private boolean mIsLoaded;
    /**
     * Shared by the timeout, the countdown, the skip view, the ad click and onAdLoadSuccess; it is
     * set once the ad has been dismissed or clicked.
     */
    AtomicBoolean mDismissed = new AtomicBoolean(false);
    /**
     * The load timeout runs once, after the init delay. It reports a dismissal only if no click,
     * skip or countdown end has set mDismissed, and sets it so that a later load result is not
     * shown. onAdLoadFailed and showAD cancel it.
     */
    private Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDismissed.compareAndSet(false, true)) {
                if (DEBUG)
                    Log.d("MS_AD_PLUGIN", "request timeout, try to dismiss");
                if (mListener != null)
                    mListener.onAdDismissed();
            }
        }
    };
    /**
     * Last touch-down and touch-up positions on the ad image, passed to onAdClick; they stay null
     * until the first touch.
     */
    Point mDownPoint, mUpPoint;

    /**
     * Returning false lets the event go on to the click listener, so the positions are recorded
     * before onClick reads them.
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

    /**
     * Set on mBigIV by showAD; hands the click to the Torch ad and acts on the action type it
     * reports back.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Set first, so a pending timeout and any later load result no longer act after a
            // click.
            mDismissed.set(true);
            Activity act;
            if (mContext instanceof Activity) {
                act = (Activity) mContext;
            } else {
                act = null;
            }
            // Without an Activity, null is passed as the activity; the action type 3 is handed to
            // the SDK unchanged.
            mNativeAd.onAdClick(act, v, 3, new ActionCallBack() {
                @Override
                public void onAction(int actType, JSONObject info) {
                    LogUtils.LogD("------actType = " + actType);
                    switch (actType) {
                        // Type 1 opens the "path" value with ACTION_VIEW; NEW_TASK is needed
                        // because mContext may not be an Activity, and a missing "path" throws a
                        // JSONException that is caught here.
                        case 1: {
                            try {
                                String path = info.getString("path");
                                if (!TextUtils.isEmpty(path)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(path));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Type 2 is an app download; it starts at once only when the device is
                        // connected and on Wi-Fi.
                        case 2: {
                            if (MSAdPlugin.sDEBUG) {
                                Log.d(TAG, "------NetworkUtils = " + (NetworkUtils.isNetworkConnected(mContext)
                                        && NetworkUtils.isNetworkInWiFI(mContext)));
                            }
                            if (NetworkUtils.isNetworkConnected(mContext) && NetworkUtils.isNetworkInWiFI(mContext)) {
                                // The download record is keyed by the app id and ad key joined
                                // with "|" (app "A" and key "K" give "A|K"), the same pair that is
                                // passed to startDownload.
                                DownloadAppInfo info1 = DownloadAppInfo.create(info.toString());
                                info1.appkey = mNativeAd.getKey();
                                info1.appId = mAppId;
                                //存入info
                                DownloadHelper.getIns(mContext).createAdDownload(mAppId + "|" + mNativeAd.getKey(), info1);

                                //开始下载
                                DownloadUtils.startDownload(mContext, mAppId, mNativeAd.getKey());
                                if (DEBUG) {
                                    Log.e("AD_TEST", " mAppId :" + mAppId + "  getKey :  " + mNativeAd.getKey());
                                }
                                //上报
                                ReportHelper.countReport("torch_native_splash_download");
                            } else {
                                if (MSAdPlugin.sDEBUG) {
                                    Log.d(TAG, "------mNativeAd.getAPPStatus() = " + mNativeAd.getAPPStatus());
                                }
                                // Off Wi-Fi, the user is asked through showAlert unless the ad's
                                // app status is 1, in which case nothing happens.
                                if (mNativeAd.getAPPStatus() != 1) {
                                    showAlert(info.toString());
                                }
                            }
                            break;
                        }
                        case -1: {
                            LogUtils.LogD("TorchAdItemSplash: TorchAd.TYPE_ERROR");
                            break;
                        }
                    }
                }
            }, mDownPoint, mUpPoint);

            if (null != mListener) {
                mListener.onAdClicked();
            }
            // The count key is built from the source and style names, so it changes if either
            // enum's toString changes.
            ReportHelper.countReport("mssdk_" + MSSource.TORCH_NATIVE.toString() + "_" + ADStyle.STYLE_EXIT.toString() + "_clicked");
        }
    };

    /**
     * Countdown value in seconds; mTimeTickTask lowers it on each tick.
     */
    int mAdShowTime = 4;
    /**
     * Runs on the main looper, so the tick and timeout runnables touch views and the listener on
     * the UI thread.
     */
    WeakHandler.WeakHandlerInner<CommTorchNativeExitAd> mHandler = new WeakHandler.WeakHandlerInner<>(this, Looper.getMainLooper());

    /**
     * Starting from 4, ticks report 4000, 3000, 2000, 1000 and 0 ms, one second apart; the sixth
     * run finds -1 and dismisses, about five seconds after showAD.
     */
    Runnable mTimeTickTask = new Runnable() {
        @Override
        public void run() {
            if (mAdShowTime >= 0) {
                if (null != mListener) {
                    mListener.onAdTick(mAdShowTime * 1000);
                }
                mAdShowTime--;

                mHandler.postDelayed(mTimeTickTask, 1000);
            } else {
                // The dismissal, and setting mDismissed, only happen when a listener exists.
                if (null != mListener) {
                    mDismissed.set(true);
                    mListener.onAdDismissed();
                }
            }
        }
    };

    String mAppId;
    TorchNativeAdLoader mAdLoader;
    private HandlerThread mHandlerThread;
    private Handler mThreadHandler;

    /**
     * Sizes are optional; each pair is added to the space as width and height.
     */
    public CommTorchNativeExitAd(Context context, ViewGroup container, View skipView, String spaceId, List<Pair<Integer, Integer>> sizes, AdListener listener, int delay) {
        super(context);
        if (DEBUG)
            Log.d(TAG, "TorchNativeSplashAd:");

        mAppId = MSAdConfig.TORCH_NATIVE.getAppId();
        // Runs before the parameter check, so it is invoked even when the constructor returns
        // early.
        TorchDownloadListener.invoke(context, mAppId);

        // An early return leaves mAdLoader, the views and the report thread null; nothing is
        // loaded and no timeout is posted.
        if (context == null || container == null || skipView == null || TextUtils.isEmpty(spaceId) || TextUtils.isEmpty(mAppId)) {
            Log.e(TAG, "please check the params context|container|skipView");
            return;
        }
        TorchAdSpace space = new TorchAdSpace(spaceId);
        // Only one ad is requested, and onAdLoadSuccess uses the first entry of the result.
        space.setAdNum(1);
        if (sizes != null && sizes.size() > 0) {
            for (Pair<Integer, Integer> size : sizes) {
                if (DEBUG)
                    Log.d(TAG, "TorchNativeSplash ad size: w:" + size.first + " h:" + size.second);
                space.addAdSize(size.first, size.second);
            }
        }
        mAdLoader = TorchAd.getNativeAdLoader(context, this, space);
        // init starts the load before the report thread below exists; reportAdData does nothing
        // while mThreadHandler is still null.
        init(context, container, skipView, listener, delay);
        // lowest thread priority
        mHandlerThread = new HandlerThread("Report_Thread", 19);
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Order matters: the views must exist before loadAD, because a cache hit can call
     * onAdLoadSuccess and showAD during that call.
     */
    private void init(Context context, ViewGroup container, View skipView, MSSPVI.AdListener listener, int delay) {
        mContext = context;
        mContainer = container;
        mSkipView = skipView;
        mListener = listener;
        mDelay = delay;
        mIsLoaded = false;
        initView();

        if (DEBUG)
            Log.d(TAG, "init:");

        $ = new AQuery(CommTorchNativeExitAd.this);
        loadAD();

        // A delay of 0 means 10000 ms; any other value, for example 3000, is used as it is in
        // milliseconds.
        int delayMills = delay == 0 ? 10 * 1000 : delay;
        mHandler.postDelayed(mDismissRunnable, delayMills);
    }

    /**
     * The ad image fills this layout and is stretched with FIT_XY; its generated id lets AQuery
     * find it later.
     */
    private void initView() {
        mBigIV = new ImageView(mContext);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mBigIV.setLayoutParams(lp1);
        mBigIV.setId(ViewUtils.generateViewId());
        mBigIV.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mBigIV);

        // The badge is pinned to the bottom-right corner and added after the image, so it draws on
        // top of it.
        mAdLogoIV = new ImageView(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mAdLogoIV.setLayoutParams(lp);
        try {
            // The embedded image is decoded into a bitmap; if decoding fails or returns null, the
            // badge stays empty and the ad still shows.
            Bitmap bitmap = ImageUtils.stringToBitmap("iVBORw0KGgoAAAANSUhEUgAAAGgAAAAqCAMAAABoUu70AAAATlBMVEUAAAAAAADn5+ePj4/X19e9\nvb3Ly8tkZGREREQAAAAAAAAAAADj4+OsrKzg4OAAAADb29uenp4AAAB9fX0AAAAAAADFxcW1tbUA\nAADR0dFKzzxJAAAAGnRSTlNAALNclnmHTkc0CwSra6QinWQ7Vi0SgHIaj5L/wxMAAAGgSURBVFjD\nvZfbkoIwEER7OxcuAQQR1P//0S11lZJkSKw1nBflJYdkegbATxw3HU7VEf8jLqoPiyOjqD5hIZ/I\nHYA9RHWFXUT1EV9kLw8invwit1mfwg7wKcv7j2H7gWg7by07+NiHQXNMF9XYpGyosEaxu2+pI9JF\nsT61tFjTc7jfBHtBlL4h8+LK/vn3WZCZ1Dd6NvqJJ0qrUMkQf6sN9OliIheOtmKvfArcGF9Vm6mS\nj25CkDOtmI6OZzzQLARRcrZnniGgl3sgkSw6SaspCIzm1cvU6SJhKjQsEUSZBctuuWgjonAWCjbi\nwQnoiAhBBmrp4JRAsS1yQrvSfHl6u/QspPPBACIh03CNiYsmoURXLPhB0W94413oV+FpI6KWhhXm\nQ3K/lvS7yA+KfM7JWTC0kLFUq6PUcdElXAQWkOlX2x04x0VVeKUZG6yHhvHmb2LmLLsSMiM9VFRU\nBT3NiA0GdvoNPzlpFbrK0Q6/yvmvY4lTQWGT1hTv0TFtROQqZGIvD/bywPvwyoWUt3yiydtODpG7\n5NIsIldPhxOy8wvdtg+915PQTwAAAABJRU5ErkJggg==");
            if (bitmap != null) {
                mAdLogoIV.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        addView(mAdLogoIV);
    }

    /**
     * Tries the ad cache first when MSAdPlugin.sIsCacheEnable is set, otherwise asks the loader;
     * either path ends in onAdLoadSuccess or onAdLoadFailed.
     */
    private void loadAD() {
        if (MSAdPlugin.sDEBUG) {
            Log.d(TAG, "loadAD: mContainer = " + mContainer);
        }
        if (MSAdPlugin.sIsCacheEnable) {
            // Query, hit and miss counters share a lower-cased key built from the style and source
            // names.
            String hitRate = ("mssdk_cache_" + ADStyle.STYLE_EXIT.toString() + "_" + MSSource.TORCH_NATIVE.toString() + "_query").toLowerCase();
            ReportHelper.countReport(hitRate);
            LogUtils.LogD(hitRate);
            // Asks the cache for a single exit-style Torch item.
            ADCacheController.getInstance().read(ADStyle.STYLE_EXIT, MSSource.TORCH_NATIVE, 1, new CacheListener() {
                @Override
                public void onCacheHit(CacheItemArray itemArray) {
                    // A null or empty array is treated as a miss and falls back to a network load.
                    if (itemArray == null || itemArray.getDataList().size() == 0) {
                        onCacheMiss();
                    } else {

                        //请求成功后由缓存返回
                        ArrayList<TorchNativeAd> arrayList = new ArrayList<>();
                        try {
                            List<ICacheItem> list = itemArray.getDataList();
                            for (ICacheItem item : list) {
                                // Each item's data is cast to TorchNativeAd; a failed cast throws,
                                // is caught below and falls back to a miss.
                                TorchNativeAd nativeAd = (TorchNativeAd) item.getData();
                                arrayList.add(nativeAd);
                                LogUtils.LogD("title = " + nativeAd.getContent().optString("title") + ", des = " + nativeAd.getContent().optString("desc"));
                            }

                            // The hit is counted only after onAdLoadSuccess returns without
                            // throwing.
                            onAdLoadSuccess(arrayList);
                            String hit = ("mssdk_cache_" + ADStyle.STYLE_EXIT.toString() + "_" + MSSource.TORCH_NATIVE.toString() + "_hit").toLowerCase();
                            ReportHelper.countReport(hit);
                            LogUtils.LogD(hit);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCacheMiss();
                        }
                    }
                }

                // A miss, or a failed hit, starts the network request through mAdLoader and counts
                // the miss.
                @Override
                public void onCacheMiss() {
                    //没有命中缓存
                    mAdLoader.loadAds();

                    String miss = ("mssdk_cache_" + ADStyle.STYLE_EXIT.toString() + "_" + MSSource.TORCH_NATIVE.toString() + "_miss").toLowerCase();
                    ReportHelper.countReport(miss);
                    LogUtils.LogD(miss);
                }
            });
        } else {
            mAdLoader.loadAds();
        }
        // Taken after the load has been started, and used by both load callbacks to report the
        // elapsed time.
        mAdRequestTime = System.currentTimeMillis();
        ReportHelper.countReport("torch_native_splash_load_ad");
    }

    /**
     * Empty because mHandler is used only for posted runnables, never for messages.
     */
    @Override
    public void handleMessage2(Message msg) {

    }

    /**
     * Puts this layout into the container, wires the ad and skip clicks, and switches from the
     * load timeout to the countdown.
     */
    public void showAD() {
        LogUtils.LogD("showAD: mBigIV.getId() = " + mBigIV.getId());
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Whatever the container held before is removed, so the ad is its only child.
        mContainer.removeAllViews();
        mContainer.addView(this);
        // The touch listener is set alongside the click listener so the touch positions are
        // recorded before a click reads them.
        mBigIV.setOnTouchListener(mTouchListener);
        mBigIV.setOnClickListener(mClickListener);

        mSkipView.setVisibility(View.VISIBLE);
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip only acts when a listener exists; it stops the countdown before
                // reporting the dismissal.
                if (mListener != null) {
                    mHandler.removeCallbacks(mTimeTickTask);
                    mListener.onAdDismissed();
                    mDismissed.set(true);
                    //上报关闭
                    ReportHelper.countReport("torch_native_splash_skip");
                }
            }
        });
        if (mListener != null) {
            mListener.onAdPresent(MSSource.TORCH_NATIVE);
        }

        // The timeout is cancelled and the first tick runs at once, reporting 4000 ms.
        mHandler.removeCallbacks(mDismissRunnable);
        mHandler.postDelayed(mTimeTickTask, 0);
        //上报显示
        ReportHelper.countReport("torch_native_splash_show_ad");
    }

    private long mAdRequestTime;

    /**
     * Reports the load time, then shows the first ad unless the result is empty or the ad was
     * already dismissed.
     */
    @Override
    public void onAdLoadSuccess(List<TorchNativeAd> torchAdResult) {
        if (null != MSAdPlugin.sListener) {
            long usedTime = System.currentTimeMillis() - mAdRequestTime;
            HashMap<String, String> params = new HashMap<>();
            params.put("time", "" + usedTime);
            MSAdPlugin.sListener.dataReport("torch_native_splash_load_ad_time_success", params);
        }
        // The load-time report is sent even when the result list is empty. An empty list shows
        // nothing, and the timeout then dismisses. A result after a dismissal is dropped too.
        if (torchAdResult == null || torchAdResult.size() == 0 || mDismissed.get())
            return;
        if (DEBUG) {
            for (TorchNativeAd ad : torchAdResult) {
                Log.d(TAG, "TorchAd Info: " + ad.getContent().toString());
            }
        } else {
            for (TorchNativeAd ad : torchAdResult) {
                if (ad != null) {
                    JSONObject jsonObject = ad.getContent();
                    if (jsonObject != null) {
                        Log.d(TAG, "TorchAd Info: w:" + jsonObject.optString("w") + " h:" + jsonObject.optString("h"));
                    }
                }
            }
        }

        // Only the first ad is shown; any others in the list are only logged.
        mNativeAd = torchAdResult.get(0);
        JSONObject adInfo = mNativeAd.getContent();
        LogUtils.LogD("TorchNativeSplashAd: adInfo = " + adInfo.toString());
        try {
            // The image URL is read with getString, so a missing "contentimg" throws, is caught
            // below and nothing is shown; mIsLoaded stays false and the timeout later dismisses.
            // showAD, called next, sets mClickListener on the same view.
            $.id(mBigIV.getId()).image(adInfo.getString("contentimg"), false, true).clicked(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mContext instanceof Activity) {
                        mNativeAd.onAdClick((Activity) mContext, CommTorchNativeExitAd.this, mDownPoint, mUpPoint);
                    } else {
                        mNativeAd.onAdClick(null, CommTorchNativeExitAd.this, mDownPoint, mUpPoint);
                    }
                    if (null != mListener) {
                        mListener.onAdClicked();
                    }
                    ReportHelper.countReport("torch_native_splash_click");
                }
            });
            showAD();
            // Set only after showAD has returned, so isAdLoaded is false while the ad is still
            // being attached.
            mIsLoaded = true;
            mNativeAd.onAdShowed(this);
            reportAdData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the load time and onNoAd, then cancels the timeout so the caller gets no extra
     * dismissal; mDismissed is left unchanged.
     */
    @Override
    public void onAdLoadFailed(int errCode, String msg) {
        if (null != MSAdPlugin.sListener) {
            long usedTime = System.currentTimeMillis() - mAdRequestTime;
            HashMap<String, String> params = new HashMap<>();
            params.put("time", "" + usedTime);
            MSAdPlugin.sListener.dataReport("torch_native_splash_load_ad_time_failed", params);
        }
        if (mListener != null) {
            mListener.onNoAd(errCode);
        }
        if (mHandler != null)
            mHandler.removeCallbacks(mDismissRunnable);
        ReportHelper.countReport("torch_native_splash_request_failed");
        if (DEBUG) {
            Log.d(TAG, "errCode = " + errCode + ", msg = " + msg);
        }
    }

    /**
     * True once an ad has been shown by onAdLoadSuccess; it is never reset.
     */
    @Override
    public boolean isAdLoaded() {
        return mIsLoaded;
    }

    /**
     * Sends the shown ad's title, description and image URL to MSAdPlugin.sListener on the
     * background thread.
     */
    private void reportAdData() {
        // The task needs the report thread from the constructor and a shown ad; without them
        // nothing is posted.
        if (mThreadHandler != null && mHandlerThread != null && mNativeAd != null) {
            mThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 给单独通道上报广告数据
                        if (null != MSAdPlugin.sListener) {
                            if (mNativeAd != null) {
                                HashMap<String, String> adData = new HashMap<>();
                                JSONObject adMeta = mNativeAd.getContent();
                                if (adMeta == null) {
                                    return;
                                }
                                // getString throws when "title", "desc" or "contentimg" is
                                // missing; the catch then skips the report for this ad.
                                String title = adMeta.getString("title");
                                if (title != null) {
                                    // Titles are cut to 14 characters, so a 20-character title is
                                    // reported as its first 14.
                                    adData.put("title", title.length() > 14 ? title.substring(0, 14) : title);
                                }
                                String des = adMeta.getString("desc");
                                if (des != null) {
                                    if (des.length() > 30) des = des.substring(0, 30);
                                    adData.put("des", des);
                                }
                                String imgUrl = adMeta.getString("contentimg");
                                // The image URL is added only when a description exists and the
                                // URL is at most 128 characters long.
                                if (imgUrl != null && des != null) {
                                    if (imgUrl.length() <= 128)
                                        adData.put("imgUrl", imgUrl);
                                }
                                MSAdPlugin.sListener.dataReport("torch_native_splash_ad_data", adData);
                                LogUtils.LogD("adData:" + adData);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The thread quits after this first task, whatever the outcome, so later
                        // posts never run and at most one report is sent per instance.
                        mHandlerThread.quit();
                    }
                }
            });
        }
    }

    /**
     * Asks whether to download the app on a mobile network; confirming runs the same record,
     * download and count steps as the Wi-Fi branch, and cancelling does nothing.
     */
    final void showAlert(final String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("当前为4G网络，开始下载应用？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                DownloadAppInfo info1 = DownloadAppInfo.create(info);
                info1.appkey = mNativeAd.getKey();
                info1.appId = mAppId;

                DownloadHelper.getIns(mContext).createAdDownload(mAppId + "|" + mNativeAd.getKey(), info1);

                DownloadUtils.startDownload(mContext, mAppId, mNativeAd.getKey());
                //上报
                ReportHelper.countReport("torch_native_splash_download");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Back or an outside touch closes the dialog without starting a download.
        builder.setCancelable(true);
        final AlertDialog dlg = builder.create();
        // Without an Activity there is no window token, so the dialog is shown as a system alert
        // window (an overlay from API 26), which needs the overlay permission. From API 26
        // without it, the page that grants it opens instead and no dialog is shown.
        boolean isActivity = mContext instanceof Activity;
        if (!isActivity) {
            if (android.os.Build.VERSION.SDK_INT >= 26 && !Settings.canDrawOverlays(mContext)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return;
            }
            if (dlg.getWindow() != null)
                dlg.getWindow().setType(android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dlg.show();
    }
}
