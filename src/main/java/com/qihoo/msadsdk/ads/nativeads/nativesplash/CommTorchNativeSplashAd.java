/*
 * Shows a full-screen native splash ad inside a container that the caller supplies. When caching
 * is enabled it asks a local ad cache first, and otherwise or on a miss it makes a network request
 * through the native ad loader; on success it loads the first ad's image and shows itself with a
 * per-second countdown. The timeout, the countdown and the click handler share the mDismissed flag
 * and the main-looper handler mHandler; the skip handler sets the flag too, and any of these paths
 * can set it, after which a late load result is dropped. Load results arrive in onAdLoadSuccess or
 * onAdLoadFailed, which report timing, notify the AdListener and either replace or cancel the
 * pending timeout. Clicks go to the ad's onAdClick, and its action callback either opens a page or
 * starts an app download, and ad text and the image URL are reported on a low-priority background
 * thread.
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
 * 原生内容开屏 广告
 */
public class CommTorchNativeSplashAd extends RelativeLayout implements TorchAdLoaderListener<TorchNativeAd>, MSSPVI, IWeakHander
{
    /**
     * Log tag for this class; the timeout runnable logs under a separate, shorter tag.
     */
    private static final String TAG = "MS_AD_PLUGIN_COMM_SP";
    /**
     * Copied from the plugin's debug switch once, when the class is initialised, so later changes
     * to MSAdPlugin.sDEBUG are not seen here, while several lines read MSAdPlugin.sDEBUG directly
     * instead.
     */
    final static boolean DEBUG = MSAdPlugin.sDEBUG;
    /**
     * Receives present, tick, click, dismiss and no-ad events; it may be null, and each call site
     * checks for null before using it.
     */
    private AdListener mListener;
    /**
     * The ad on screen, taken from the first entry of a successful load; it stays null until then,
     * and the click, download and alert paths dereference it without a check.
     */
    TorchNativeAd mNativeAd;

    //android query
    private AQuery $;
    /**
     * Set only after the image request is set up and showAD has run; isAdLoaded returns it.
     */
    private boolean mIsLoaded;
    /**
     * Holds the timeout exactly as passed in, including 0; init substitutes 10000 ms only for the
     * posted timeout, not in this field.
     */
    private int mDelay;
    /**
     * The caller's view group; showAD removes all of its children before adding this view.
     */
    private ViewGroup mContainer;
    /**
     * Made visible and given its skip handler only in showAD, so it stays as the caller left it
     * until an ad shows.
     */
    private View mSkipView;

    //detect dismiss
    AtomicBoolean mDismissed = new AtomicBoolean(false);
    /**
     * App id from the native ad config; the constructor gives up when it is empty, and the
     * download paths use it in the download record and name.
     */
    String mAppId;

    //上报数据线程
    private Handler mThreadHandler;
    /**
     * Started at the end of the constructor and quit when this view detaches; mThreadHandler posts
     * report work to its looper.
     */
    private HandlerThread mHandlerThread;

    /**
     * Used for views, intents, network checks and the alert; whether it is an Activity decides the
     * activity passed to onAdClick and the dialog window type.
     */
    Context mContext;
    //记录广告请求时间
    private long mAdRequestTime;

    /**
     * Posted by init after the request starts and removed by showAD and onAdLoadFailed, so it
     * fires only when neither a show nor a load failure happens within the timeout.
     */
    private Runnable mDismissRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // A skip or a countdown end that has already happened suppresses it. It sets mDismissed
            // itself, so a load result that arrives later is not shown.
            if (mDismissed.compareAndSet(false, true))
            {
                if (DEBUG)
                {
                    Log.d("MS_AD_PLUGIN", "request timeout, try to dismiss");
                }

                if (mListener != null)
                    mListener.onAdDismissed();
            }
        }
    };
    /**
     * Created in the constructor for a one-ad slot carrying the requested sizes; loadAds is called
     * on it on a cache miss or when caching is off.
     */
    TorchNativeAdLoader mAdLoader;
    /**
     * Full-size image stretched to this layout with FIT_XY, so its aspect ratio follows the view;
     * it also carries the touch and click listeners.
     */
    private ImageView mBigIV;
    /**
     * Small badge aligned to the bottom-right corner; it is added after mBigIV, so it draws on top
     * of the ad image.
     */
    private ImageView mAdLogoIV;

    /**
     * Each imageSize pair is width then height and goes to the ad space in list order; timeOut is
     * in milliseconds, and init treats 0 as 10000.
     */
    public CommTorchNativeSplashAd(Context context,
                                   ViewGroup container,
                                   View skipView,
                                   String adunitid,
                                   List<Pair<Integer, Integer>> imageSize,
                                   AdListener listener,
                                   int timeOut)
    {
        super(context);
        if (DEBUG) Log.d(TAG, "TorchNativeSplashAd:");

        mAppId = MSAdConfig.TORCH_NATIVE.getAppId();
        TorchDownloadListener.invoke(context, mAppId);

        // On any missing argument or an empty app id the constructor returns here, leaving the
        // loader, report thread and timeout unset, so no request is made and no listener callback
        // follows.
        if (context == null
                || container == null
                || skipView == null
                || TextUtils.isEmpty(adunitid)
                || TextUtils.isEmpty(mAppId))
        {
            Log.e(TAG, "please check the params context|container|skipView");
            return;
        }

        final TorchAdSpace adSpace = new TorchAdSpace(adunitid);
        // The request asks for one ad, and onAdLoadSuccess only uses the first item of whatever
        // list arrives.
        adSpace.setAdNum(1);
        if (imageSize != null && imageSize.size() > 0)
        {
            // The list is iterated as raw Pairs, so each element is cast back to Integer before it
            // is added to the ad space.
            for (Pair size : imageSize)
            {
                if (DEBUG) Log.d(TAG, "TorchNativeSplash ad size: w:" + size.first + " h:" + size.second);
                adSpace.addAdSize((Integer) size.first, (Integer) size.second);
            }
        }

        // This object is registered as the load listener, so network results arrive in
        // onAdLoadSuccess and onAdLoadFailed.
        mAdLoader = TorchAd.getNativeAdLoader(context, this, adSpace);
        // init starts the request and arms the timeout before the report thread below exists,
        // which is why reportAdData checks for a null handler and thread.
        init(context, container, skipView, listener, timeOut);

        // Report work runs on its own thread at the lowest thread priority, off the main thread.
        mHandlerThread = new HandlerThread("Report_Thread", android.os.Process.THREAD_PRIORITY_LOWEST);
        mHandlerThread.start();
        // Bound to the report thread's looper; reportAdData posts its work here.
        mThreadHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Stores the arguments, builds the child views, starts loading and only then arms the timeout;
     * that order of steps is fixed.
     */
    private void init(Context context,
                      ViewGroup container,
                      View skipView,
                      AdListener listener,
                      int delay)
    {
        mContext = context;
        mContainer = container;
        mSkipView = skipView;
        mListener = listener;
        mDelay = delay;
        mIsLoaded = false;

        // The child views must exist before loadAD, since a load result looks up mBigIV by its id.
        initView();

        if (DEBUG) Log.d(TAG, "init:");

        // Bound to this layout, so the id lookups in onAdLoadSuccess find the children that
        // initView added.
        $ = new AQuery(this);
        loadAD();

        // Example: a timeOut of 0 gives a 10000 ms timeout and a timeOut of 3000 gives 3000 ms;
        // other values, negative ones included, are passed on as they are.
        if (delay == 0) delay = 10000;
        mHandler.postDelayed(mDismissRunnable, delay);
    }

    private void initView()
    {
        mBigIV = new ImageView(mContext);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBigIV.setLayoutParams(imgParams);
        // A generated id lets AQuery find this view by id when the ad image is loaded.
        mBigIV.setId(ViewUtils.generateViewId());
        mBigIV.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mBigIV);

        mAdLogoIV = new ImageView(mContext);
        RelativeLayout.LayoutParams logoIVP = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoIVP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        logoIVP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mAdLogoIV.setLayoutParams(logoIVP);
        try
        {
            // A null bitmap leaves the badge empty and any exception is printed and ignored, so
            // the badge view is added either way.
            Bitmap bitmap = ImageUtils.stringToBitmap("iVBORw0KGgoAAAANSUhEUgAAAGgAAAAqCAMAAABoUu70AAAATlBMVEUAAAAAAADn5+ePj4/X19e9\nvb3Ly8tkZGREREQAAAAAAAAAAADj4+OsrKzg4OAAAADb29uenp4AAAB9fX0AAAAAAADFxcW1tbUA\nAADR0dFKzzxJAAAAGnRSTlNAALNclnmHTkc0CwSra6QinWQ7Vi0SgHIaj5L/wxMAAAGgSURBVFjD\nvZfbkoIwEER7OxcuAQQR1P//0S11lZJkSKw1nBflJYdkegbATxw3HU7VEf8jLqoPiyOjqD5hIZ/I\nHYA9RHWFXUT1EV9kLw8invwit1mfwg7wKcv7j2H7gWg7by07+NiHQXNMF9XYpGyosEaxu2+pI9JF\nsT61tFjTc7jfBHtBlL4h8+LK/vn3WZCZ1Dd6NvqJJ0qrUMkQf6sN9OliIheOtmKvfArcGF9Vm6mS\nj25CkDOtmI6OZzzQLARRcrZnniGgl3sgkSw6SaspCIzm1cvU6SJhKjQsEUSZBctuuWgjonAWCjbi\nwQnoiAhBBmrp4JRAsS1yQrvSfHl6u/QspPPBACIh03CNiYsmoURXLPhB0W94413oV+FpI6KWhhXm\nQ3K/lvS7yA+KfM7JWTC0kLFUq6PUcdElXAQWkOlX2x04x0VVeKUZG6yHhvHmb2LmLLsSMiM9VFRU\nBT3NiA0GdvoNPzlpFbrK0Q6/yvmvY4lTQWGT1hTv0TFtROQqZGIvD/bywPvwyoWUt3yiydtODpG7\n5NIsIldPhxOy8wvdtg+915PQTwAAAABJRU5ErkJggg==");
            if (bitmap != null)
                mAdLogoIV.setImageBitmap(bitmap);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        addView(mAdLogoIV);
    }

    /**
     * Chooses between the cache and a direct request, then records the request time that both load
     * callbacks subtract to report elapsed time.
     */
    private void loadAD()
    {
        if (MSAdPlugin.sDEBUG)
            Log.d(TAG, "loadAD: mContainer = " + mContainer);

        //首先判断是否支持本地缓存，不支持则直接请求
        if (MSAdPlugin.sIsCacheEnable)
        {
            // Counter name built from the style and source names and then lowercased; the hit and
            // miss counters below follow the same pattern with a different suffix.
            String queryStr = "mssdk_cache_" + ADStyle.STYLE_SPLASH.toString() + "_" + MSSource.TORCH_NATIVE.toString() + "_query";
            queryStr = queryStr.toLowerCase();
            ReportHelper.countReport(queryStr);
            LogUtils.LogD(queryStr);
            //缓存查找
            ADCacheController.getInstance().read(ADStyle.STYLE_SPLASH, MSSource.TORCH_NATIVE, 1, new CacheListener()
            {
                //命中
                @Override
                public void onCacheHit(CacheItemArray cacheItemArray)
                {
                    // A null or empty array is treated as a miss, which starts a network request.
                    if (cacheItemArray == null || cacheItemArray.getDataList().size() == 0)
                    {
                        onCacheMiss();
                    } else
                    {
                        // Each item must hold a TorchNativeAd, and each ad needs both "title" and
                        // "desc" for the log line. A failure on any item is printed and falls back
                        // to onCacheMiss.
                        try
                        {
                            final List<TorchNativeAd> nativeAdList = new ArrayList<TorchNativeAd>();
                            for (ICacheItem item : cacheItemArray.getDataList())
                            {
                                // The cast throws for an item holding any other type, and control
                                // then goes to the catch below.
                                TorchNativeAd nativeAd = (TorchNativeAd) item.getData();
                                nativeAdList.add(nativeAd);
                                LogUtils.LogD("title = " + nativeAd.getContent().getString("title") + ", des = " + nativeAd.getContent().getString("desc"));
                            }

                            // The hit counter is counted only after onAdLoadSuccess returns
                            // without throwing.
                            onAdLoadSuccess(nativeAdList);
                            String queryStr = "mssdk_cache_" + ADStyle.STYLE_SPLASH.toString() + "_" + MSSource.TORCH_NATIVE.toString() + "_hit";
                            queryStr = queryStr.toLowerCase();
                            ReportHelper.countReport(queryStr);
                            LogUtils.LogD(queryStr);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            // A failure in the loop still ends in a network request, and the items
                            // collected before it are not shown.
                            onCacheMiss();
                        }
                    }
                }

                //未命中
                @Override
                public void onCacheMiss()
                {
                    // Network request; its result arrives through this object's loader listener
                    // methods.
                    mAdLoader.loadAds();
                    String queryStr = "mssdk_cache_" + ADStyle.STYLE_SPLASH.toString() + "_" + MSSource.TORCH_NATIVE.toString() + "_miss";
                    queryStr = queryStr.toLowerCase();
                    ReportHelper.countReport(queryStr);
                    LogUtils.LogD(queryStr);
                }
            });
        } else
        {
            mAdLoader.loadAds();
        }
        // Start point for the elapsed times that onAdLoadSuccess and onAdLoadFailed report.
        mAdRequestTime = System.currentTimeMillis();
        // Counted once per loadAD call, whichever path was taken.
        ReportHelper.countReport("torch_native_splash_load_ad");
    }

    /**
     * Puts this view into the container, wires the image and skip listeners, notifies the
     * listener, then replaces the request timeout with the countdown.
     */
    public void showAD()
    {
        LogUtils.LogD("showAD: mBigIV.getId() = " + mBigIV.getId());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        // Everything already in the container is removed, so this view becomes its only child.
        mContainer.removeAllViews();
        mContainer.addView(this);

        // The touch listener only records positions and returns false, so the click listener still
        // receives the tap.
        mBigIV.setOnTouchListener(mTouchListener);
        mBigIV.setOnClickListener(mClickListener);

        mSkipView.setVisibility(VISIBLE);
        mSkipView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // mDismissed is set and the countdown stopped only when a listener exists.
                if (mListener != null)
                {
                    mHandler.removeCallbacks(mTimeTickTask);
                    mListener.onAdDismissed();
                    mDismissed.set(true);
                    ReportHelper.countReport("torch_native_splash_skip");
                }
            }
        });
        if (mListener != null)
        {
            mListener.onAdPresent(MSSource.TORCH_NATIVE);
        }

        // Removing the timeout keeps it from dismissing a splash already on screen; after this,
        // only the countdown end or the skip view calls onAdDismissed.
        mHandler.removeCallbacks(mDismissRunnable);
        // The first tick runs as soon as the main looper reaches it, reporting the full time left.
        mHandler.postDelayed(mTimeTickTask, 0);
        ReportHelper.countReport("torch_native_splash_show_ad");
    }

    /**
     * Keeps the last down and up coordinates, relative to the touched view, for onAdClick.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            //record the touch down/up points
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Each point is created on first use and then updated in place.
                if (mDownPoint == null)
                {
                    mDownPoint = new Point((int) event.getX(), (int) event.getY());
                } else
                {
                    mDownPoint.set((int) event.getX(), (int) event.getY());
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                if (mUpPoint == null)
                {
                    mUpPoint = new Point((int) event.getX(), (int) event.getY());
                } else
                {
                    mUpPoint.set((int) event.getX(), (int) event.getY());
                }
            }
            return false;
        }
    };
    /**
     * Null until the matching event arrives, and passed to onAdClick as it is, so a click with no
     * preceding down or up event passes null.
     */
    Point mDownPoint;
    Point mUpPoint;

    /**
     * Marks the splash dismissed so a late load result is dropped, hands the click to the ad with
     * the recorded touch points, then notifies the listener and counts the click.
     */
    private OnClickListener mClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mDismissed.set(true);
            // A non-Activity context passes null as the activity.
            Activity activity = null;
            if (mContext instanceof Activity)
            {
                activity = (Activity) mContext;
            }
            // The callback receives an action type and a JSON object: type 1 reads "path" and
            // opens it, type 2 passes the whole object on for a download, and -1 is only logged.
            mNativeAd.onAdClick(activity, v, 3, new ActionCallBack()
            {
                @Override
                public void onAction(int actType, JSONObject jsonObject)
                {
                    LogUtils.LogD("------actType = " + actType);
                    // Any type other than 1, 2 and -1 matches no case, and nothing happens.
                    switch (actType)
                    {
                        case 1:
                            try
                            {
                                // A missing "path" field throws JSONException, which the outer
                                // catch prints, and an empty path does nothing.
                                String path = jsonObject.getString("path");
                                if (!TextUtils.isEmpty(path))
                                {
                                    // First tries an activity class named BrowserActivity in the
                                    // host app's package, loaded through the context's class
                                    // loader; if the class is missing or the start throws, the
                                    // path is opened with a generic view intent instead.
                                    try
                                    {
                                        //打开浏览器activity
                                        Intent intent = new Intent(mContext,
                                                mContext.getClassLoader().loadClass(mContext.getPackageName() + ".BrowserActivity"));
                                        intent.setData(Uri.parse(path));
                                        mContext.startActivity(intent);
                                    } catch (Exception e)
                                    {
                                        Log.e(TAG, "" + e);
                                        try
                                        {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(path));
                                            // NEW_TASK lets this start succeed from a context that
                                            // is not an Activity.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                        } catch (Exception e1)
                                        {
                                            Log.e(TAG, "" + e1);
                                        }
                                    }

                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            break;
                        case -1:
                            LogUtils.LogD("TorchAdItemSplash: TorchAd.TYPE_ERROR");
                            break;
                        case 2:
                            if (MSAdPlugin.sDEBUG)
                                Log.d(TAG, "------NetworkUtils = " + (NetworkUtils.isNetworkConnected(mContext) && NetworkUtils.isNetworkInWiFI(mContext)));
                            // A download starts at once only on a connected Wi-Fi network;
                            // otherwise the user may be asked first.
                            if (NetworkUtils.isNetworkConnected(mContext) && NetworkUtils.isNetworkInWiFI(mContext))
                            {
                                //start download
                                DownloadAppInfo info = DownloadAppInfo.create(jsonObject.toString());
                                info.appkey = mNativeAd.getKey();
                                info.appId = mAppId;
                                // The download name joins the app id and ad key with a bar: app id
                                // "a1" and key "k9" give "a1|k9"; showAlert builds the same name.
                                final String appName = mAppId + "|" + mNativeAd.getKey();
                                DownloadHelper.getIns(mContext).createAdDownload(appName, info);
                                // The download record is created with DownloadHelper before the
                                // download is started, both keyed by the same app id and ad key.
                                DownloadUtils.startDownload(mContext, mAppId, mNativeAd.getKey());

                                if (DEBUG)
                                    Log.e("AD_TEST", " mAppId :" + mAppId + "  getKey :  " + mNativeAd.getKey());
                                ReportHelper.countReport("torch_native_splash_download");
                            } else
                            {
                                if (MSAdPlugin.sDEBUG)
                                    Log.d(TAG, "------mNativeAd.getAPPStatus() = " + mNativeAd.getAPPStatus());
                                // No dialog appears when the ad's app status is 1; any other
                                // status asks for confirmation, with the callback's JSON passed
                                // along.
                                if (mNativeAd.getAPPStatus() != 1)
                                    showAlert(jsonObject.toString());
                            }
                            break;
                    }
                }
            }, mDownPoint, mUpPoint);

            // The listener call and the counter run right after onAdClick returns, whatever the
            // action type.
            if (mListener != null)
                mListener.onAdClicked();

            String name = "mssdk_" + MSSource.TORCH_NATIVE.toString() + "_" + ADStyle.STYLE_SPLASH.toString() + "_clicked";
            ReportHelper.countReport(name);
        }
    };

    //每秒刷新时间
    int mAdShowTime = 4;
    /**
     * Built with this view and the main looper; the timeout and the countdown runnables are posted
     * through it and run on the main thread.
     */
    WeakHandler.WeakHandlerInner<CommTorchNativeSplashAd> mHandler = new WeakHandler.WeakHandlerInner<CommTorchNativeSplashAd>(this, Looper.getMainLooper());
    /**
     * Counts mAdShowTime down from 4 and reports the milliseconds left: ticks at 0, 1, 2, 3 and 4
     * seconds report 4000, 3000, 2000, 1000 and 0, and at about 5 seconds the value is -1 and the
     * splash is dismissed.
     */
    Runnable mTimeTickTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (mAdShowTime >= 0)
            {
                if (mListener != null)
                {
                    mListener.onAdTick(mAdShowTime * 1000);
                }
                mAdShowTime--;
                // Reschedules itself one second later; the skip handler removes this pending post
                // to stop the countdown.
                mHandler.postDelayed(mTimeTickTask, 1000);
            } else
            {
                // Without a listener the countdown just stops, and mDismissed is left unchanged.
                if (mListener != null)
                {
                    mDismissed.set(true);
                    mListener.onAdDismissed();
                }
            }

        }
    };

    @Override
    public void handleMessage2(Message msg)
    {

    }

    @Override
    public void onAdLoadSuccess(final List<TorchNativeAd> nativeAdList)
    {
        // The load time is reported before the empty-list check, so an empty result still counts
        // as a timed success. It then returns without showing anything, and the timeout stays
        // pending. A result that arrives after a dismissal is dropped the same way.
        if (MSAdPlugin.sListener != null)
        {
            long time = System.currentTimeMillis() - mAdRequestTime;
            HashMap<String, String> data = new HashMap<>();
            data.put("time", "" + time);
            MSAdPlugin.sListener.dataReport("torch_native_splash_load_ad_time_success", data);
        }

        if (nativeAdList == null || nativeAdList.size() == 0 || mDismissed.get())
            return;

        // Debug builds log each ad's full content; otherwise only the "w" and "h" fields are
        // logged, skipping null ads and null content.
        if (DEBUG)
        {
            for (TorchNativeAd nativAd : nativeAdList)
            {
                JSONObject jsonObject = nativAd.getContent();
                Log.d(TAG, "TorchAd Info: " + jsonObject.toString());
            }
        } else
        {
            for (TorchNativeAd nativAd : nativeAdList)
            {
                if (nativAd != null)
                {
                    JSONObject jsonObject = nativAd.getContent();
                    if (jsonObject != null)
                    {
                        // optString does not throw for a missing field, so this logging never
                        // interrupts the load.
                        String width = jsonObject.optString("w");
                        String height = jsonObject.optString("h");
                        Log.d(TAG, "TorchAd Info: w:" + width + " h:" + height);
                    }
                }
            }
        }

        //use no.1 adinfo
        mNativeAd = nativeAdList.get(0);
        JSONObject adInfo = mNativeAd.getContent();
        LogUtils.LogD("TorchNativeSplashAd: adInfo = " + adInfo.toString());
        try
        {
            // Loads the "contentimg" URL into mBigIV through AQuery with the memory cache off and
            // the file cache on; a missing field throws before anything is shown, leaving
            // mIsLoaded false and the timeout to end the splash.
            $.id(mBigIV.getId()).image
                    (adInfo.getString("contentimg"), false, true).clicked(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mContext instanceof Activity)
                    {
                        mNativeAd.onAdClick((Activity) mContext, CommTorchNativeSplashAd.this, mDownPoint, mUpPoint);
                    } else
                    {
                        mNativeAd.onAdClick(null, CommTorchNativeSplashAd.this, mDownPoint, mUpPoint);
                    }
                    if (mListener != null)
                    {
                        mListener.onAdClicked();
                    }
                    ReportHelper.countReport("torch_native_splash_click");
                }
            });
            // This runs only after the image request has been set up, so the view can appear while
            // the image is still downloading.
            mIsLoaded = true;
            showAD();
            // The impression is reported to the ad only after this view is already in the
            // container.
            mNativeAd.onAdShowed(this);
            reportAdData();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Reports elapsed time, passes the error code to onNoAd, and cancels the timeout so the
     * listener does not also receive onAdDismissed.
     */
    @Override
    public void onAdLoadFailed(int i, String msg)
    {
        if (MSAdPlugin.sListener != null)
        {
            long time = System.currentTimeMillis() - mAdRequestTime;
            HashMap<String, String> data = new HashMap<>();
            data.put("time", "" + time);
            MSAdPlugin.sListener.dataReport("torch_native_splash_load_ad_time_failed", data);
        }

        if (mListener != null)
        {
            mListener.onNoAd(i);
        }
        if (mHandler != null)
            mHandler.removeCallbacks(mDismissRunnable);

        ReportHelper.countReport("torch_native_splash_request_failed");
        if (DEBUG)
            Log.d(TAG, "errCode = " + i + ", msg = " + msg);
    }

    @Override
    public boolean isAdLoaded()
    {
        return mIsLoaded;
    }

    /**
     * Quitting the looper stops the report thread, so report work posted after detaching does not
     * run.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (mHandlerThread != null)
            mHandlerThread.quit();
    }

    /**
     * Builds a short summary of the ad on screen and sends it to the plugin listener from the
     * report thread.
     */
    private void reportAdData()
    {
        // Also returns when the constructor gave up early or no ad has been set.
        if (mThreadHandler == null || mHandlerThread == null || mNativeAd == null)
            return;

        mThreadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // mNativeAd is read again here because this code runs later, on the report
                    // thread.
                    if (MSAdPlugin.sListener != null && mNativeAd != null)
                    {
                        final HashMap<String, String> adData = new HashMap<>();
                        JSONObject adInfo = mNativeAd.getContent();
                        if (adInfo == null)
                            return;
                        // getString throws for a missing field, so a missing title, desc or
                        // contentimg means no report is sent at all.
                        String title = adInfo.getString("title");
                        if (title != null)
                        {
                            // Titles keep their first 14 characters and descriptions their first
                            // 30; for example, a 20-character title is sent as its first 14.
                            if (title.length() > 14)
                            {
                                title = title.substring(0, 14);
                            }
                            adData.put("title", title);
                        }
                        String des = adInfo.getString("desc");
                        if (des != null)
                        {
                            if (des.length() > 30)
                            {
                                des = des.substring(0, 30);
                            }
                            adData.put("des", des);
                        }
                        String imgUrl = adInfo.getString("contentimg");
                        // Image URLs longer than 128 characters are left out rather than cut
                        // short, while the other fields are still sent.
                        if (imgUrl != null && imgUrl.length() <= 128)
                        {
                            adData.put("imgUrl", imgUrl);
                        }

                        MSAdPlugin.sListener.dataReport("torch_native_splash_ad_data", adData);
                        LogUtils.LogD("adData:" + adData);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 包含广告描述的dialog
     */
    final void showAlert(final String url)
    {
        // The url parameter holds the action callback's JSON text, which DownloadAppInfo.create
        // parses into the download record.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("当前为4G网络，开始下载应用？");
        // Confirm runs the same steps as the Wi-Fi path in the click callback, with the same name
        // format.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                //start download
                DownloadAppInfo info = DownloadAppInfo.create(url);
                info.appkey = mNativeAd.getKey();
                info.appId = mAppId;
                final String appName = mAppId + "|" + mNativeAd.getKey();
                DownloadHelper.getIns(mContext).createAdDownload(appName, info);
                DownloadUtils.startDownload(mContext, mAppId, mNativeAd.getKey());
                ReportHelper.countReport("torch_native_splash_download");
            }
        });
        // Cancel only closes the dialog, and no download starts.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int arg1)
            {
            }
        });
        // Back press or an outside touch also closes the dialog without starting a download.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // A dialog without an Activity has no window token, so it needs the system alert window
        // type (the overlay type from API 26). On Android that requires the overlay permission;
        // from API 26 without it, the page that grants it opens instead and no dialog is shown.
        if (!(mContext instanceof Activity)) {
            if (android.os.Build.VERSION.SDK_INT >= 26 && !Settings.canDrawOverlays(mContext)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return;
            }
            if (dialog.getWindow() != null)
                dialog.getWindow().setType(android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }
}
