/*
 * Shows a full-screen splash built around one native "icon" ad from the Torch SDK: a gradient
 * background, a rounded icon, a title, a description and a corner mark. The constructor builds the
 * views, requests one ad and arms a timeout that dismisses the splash if nothing is shown in time.
 * On success the views are filled through AQuery, the splash is placed in the host container, a
 * countdown drives tick and dismiss callbacks, and ad fields are reported once on a background
 * HandlerThread. Clicks go through the SDK's onAdClick, whose callback either opens a link or
 * starts a download, asking first when not on Wi-Fi. The mDismissed flag and the recorded touch
 * points are the state these paths share.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.download.DownloadUtils;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.downloadapp.DownloadAppInfo;
import com.qihoo.msadsdk.downloadapp.DownloadHelper;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.CommonUtils;
import com.qihoo.msadsdk.utils.IWeakHander;
import com.qihoo.msadsdk.utils.ImageUtils;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.NetworkUtils;
import com.qihoo.msadsdk.utils.ViewUtils;
import com.qihoo.msadsdk.utils.WeakHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The view itself is the splash root that showAD adds to the host container; as the loader
 * listener it receives onAdLoadSuccess or onAdLoadFailed from the loader made in the constructor.
 */
public class TorchIconSplashAd extends RelativeLayout implements TorchAdLoaderListener<TorchNativeAd>, MSSPVI, IWeakHander {

    private static final String TAG = "MS_AD_PLUGIN";
    /**
     * Read once when the class is initialised, so later changes to MSAdPlugin.sDEBUG do not affect
     * it.
     */
    static final boolean DEBUG = MSAdPlugin.sDEBUG;
    private ViewGroup mContainer;
    private View mSkipView;
    Context mContext;
    String mAppId;
    private AQuery $;

    MSSPVI.AdListener mListener;

    private boolean mIsLoaded;
    private FrameLayout mParentView;
    private RoundedImageView mAdIcon;
    private TextView mAdTitle;
    private TextView mAdDesc;
    private ImageView mAdMark;
    /**
     * Set by the timeout, the end of the countdown, a skip or a click; onAdLoadSuccess and
     * mDismissRunnable read it so a dismissed splash is not shown or dismissed again.
     */
    AtomicBoolean mDismissed = new AtomicBoolean(false);
    private TorchNativeAdLoader mAdLoader;
    private HandlerThread mHandlerThread;
    private Handler mThreadHandler;
    /**
     * Start of the request, used by both load callbacks to report how long the request took.
     */
    private long mAdRequestTime;

    /**
     * With a null context, container or skip view it returns early, so no loader, views, request,
     * timeout or report thread are created.
     */
    public TorchIconSplashAd(Context context, ViewGroup container, View skipContainer, String appId, String positionId, List<Pair<Integer, Integer>> adSizeList, MSSPVI.AdListener listener, int timeout) {
        super(context);
        mAppId = appId;
        TorchDownloadListener.invoke(context, mAppId);
        if (context == null || container == null || skipContainer == null) {
            Log.e(TAG, "please check the params context|container|skipView");
            return;
        }
        TorchAdSpace adSpace = new TorchAdSpace(positionId);
        // Only one ad is asked for, and onAdLoadSuccess uses only the first item of the result.
        adSpace.setAdNum(1);
        // A null or empty size list adds no sizes to the ad space.
        if (adSizeList != null && adSizeList.size() > 0) {
            for (Pair<Integer, Integer> size : adSizeList) {
                if (DEBUG) {
                    Log.d(TAG, "TorchIconSplash ad size: w:" + size.first + " h:" + size.second);
                }
                adSpace.addAdSize(size.first, size.second);
            }
        }

        mAdLoader = TorchAd.getNativeAdLoader(context, this, adSpace);

        init(context, container, skipContainer, listener, timeout);
        // Background thread used only by reportAdData; every path that ends the ad calls
        // quitReportThread on it. If a load callback arrives before these lines run, reportAdData
        // finds them null and sends nothing.
        mHandlerThread = new HandlerThread("Report_Thread", Process.THREAD_PRIORITY_LOWEST);
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Views are built before the AQuery wrapper is created over them, and the request is sent
     * before the timeout is posted.
     */
    private void init(Context context, ViewGroup container, View skipContainer, MSSPVI.AdListener listener, int timeout) {
        mContext = context;
        mContainer = container;
        mSkipView = skipContainer;
        mListener = listener;
        mIsLoaded = false;

        initView();
        if (DEBUG) {
            Log.d(TAG, "init:");
        }
        $ = new AQuery(this);

        loadAD();

        // A timeout of 0 means the default of 10000 ms; other values are passed unchanged to
        // postDelayed.
        if (timeout == 0) {
            timeout = 10000;
        }
        // This is cancelled when the ad is shown or the load fails. It reports a dismissal only if
        // nothing has set mDismissed yet.
        mHandler.postDelayed(mDismissRunnable, timeout);
    }

    /**
     * The order matters: each text view is placed BELOW the id of the view created just before it,
     * so the icon must exist before the title and the title before the description.
     */
    private void initView() {
        initParentView();
        initIconView();
        initTitleView();
        initDescView();
        initAdsMarkView();
    }

    private void initParentView() {
        mParentView = new FrameLayout(mContext);
        RelativeLayout.LayoutParams parentViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mParentView.setLayoutParams(parentViewParams);

        // Fills the whole splash with a gradient from top-left to bottom-right; the views added
        // after it are drawn on top.
        GradientDrawable mGroupDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{0xFFAA77FB, 0xFF6841F4, 0xFF6841F4});
        mParentView.setBackgroundDrawable(mGroupDrawable);
        addView(mParentView);
    }

    private void initIconView() {
        mAdIcon = new RoundedImageView(mContext);
        // A 50 dp square icon, centred horizontally 164 dp from the top; the margin is set on the
        // same params object after it is attached.
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(CommonUtils.dip2px(mContext, 50), CommonUtils.dip2px(mContext, 50));
        mAdIcon.setLayoutParams(iconParam);
        iconParam.setMargins(0, CommonUtils.dip2px(mContext, 164), 0, 0);
        iconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Ids are needed both for the BELOW rules and for the AQuery lookups in onAdLoadSuccess;
        // below API 17 ViewUtils supplies them.
        if (android.os.Build.VERSION.SDK_INT < 17) {
            mAdIcon.setId(ViewUtils.generateViewId());
        } else {
            mAdIcon.setId(View.generateViewId());
        }
        mAdIcon.setCornerRadius(18f);
        mAdIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mAdIcon);
    }

    private void initTitleView() {
        mAdTitle = new TextView(mContext);
        mAdTitle.setTextColor(Color.parseColor("#99FFFFFF"));
        mAdTitle.setTextSize(12);
        mAdTitle.setMaxLines(1);
        mAdTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        if (android.os.Build.VERSION.SDK_INT < 17) {
            mAdTitle.setId(ViewUtils.generateViewId());
        } else {
            mAdTitle.setId(View.generateViewId());
        }
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Sits 8 dp below the icon with 16 dp side margins and at most one line.
        titleParam.addRule(RelativeLayout.BELOW, mAdIcon.getId());
        titleParam.setMargins(CommonUtils.dip2px(mContext, 16), CommonUtils.dip2px(mContext, 8),
                CommonUtils.dip2px(mContext, 16), 0);
        mAdTitle.setLayoutParams(titleParam);
        addView(mAdTitle);
    }

    private void initDescView() {
        mAdDesc = new TextView(mContext);
        mAdDesc.setTextColor(Color.parseColor("#FFFFFF"));
        mAdDesc.setTextSize(17);
        mAdDesc.setGravity(Gravity.CENTER_HORIZONTAL);
        if (android.os.Build.VERSION.SDK_INT < 17) {
            mAdDesc.setId(ViewUtils.generateViewId());
        } else {
            mAdDesc.setId(View.generateViewId());
        }
        RelativeLayout.LayoutParams descParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Sits 26 dp below the title with 32 dp side margins; unlike the title it has no line
        // limit.
        descParam.addRule(RelativeLayout.BELOW, mAdTitle.getId());
        descParam.setMargins(CommonUtils.dip2px(mContext, 32), CommonUtils.dip2px(mContext, 26),
                CommonUtils.dip2px(mContext, 32), 0);
        mAdDesc.setLayoutParams(descParam);
        addView(mAdDesc);
    }

    private void initAdsMarkView() {
        mAdMark = new ImageView(mContext);
        RelativeLayout.LayoutParams adsMarkParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The mark is pinned to the bottom-right corner of the splash.
        adsMarkParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adsMarkParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mAdMark.setLayoutParams(adsMarkParam);
        // If decoding yields null or throws, the mark view stays empty but is still added to the
        // layout.
        try {
            Bitmap bitmap = ImageUtils.stringToBitmap("iVBORw0KGgoAAAANSUhEUgAAAGgAAAAqCAMAAABoUu70AAAATlBMVEUAAAAAAADn5+ePj4/X19e9\n" +
                    "vb3Ly8tkZGREREQAAAAAAAAAAADj4+OsrKzg4OAAAADb29uenp4AAAB9fX0AAAAAAADFxcW1tbUA\n" +
                    "AADR0dFKzzxJAAAAGnRSTlNAALNclnmHTkc0CwSra6QinWQ7Vi0SgHIaj5L/wxMAAAGgSURBVFjD\n" +
                    "vZfbkoIwEER7OxcuAQQR1P//0S11lZJkSKw1nBflJYdkegbATxw3HU7VEf8jLqoPiyOjqD5hIZ/I\n" +
                    "HYA9RHWFXUT1EV9kLw8invwit1mfwg7wKcv7j2H7gWg7by07+NiHQXNMF9XYpGyosEaxu2+pI9JF\n" +
                    "sT61tFjTc7jfBHtBlL4h8+LK/vn3WZCZ1Dd6NvqJJ0qrUMkQf6sN9OliIheOtmKvfArcGF9Vm6mS\n" +
                    "j25CkDOtmI6OZzzQLARRcrZnniGgl3sgkSw6SaspCIzm1cvU6SJhKjQsEUSZBctuuWgjonAWCjbi\n" +
                    "wQnoiAhBBmrp4JRAsS1yQrvSfHl6u/QspPPBACIh03CNiYsmoURXLPhB0W94413oV+FpI6KWhhXm\n" +
                    "Q3K/lvS7yA+KfM7JWTC0kLFUq6PUcdElXAQWkOlX2x04x0VVeKUZG6yHhvHmb2LmLLsSMiM9VFRU\n" +
                    "BT3NiA0GdvoNPzlpFbrK0Q6/yvmvY4lTQWGT1hTv0TFtROQqZGIvD/bywPvwyoWUt3yiydtODpG7\n" +
                    "5NIsIldPhxOy8wvdtg+915PQTwAAAABJRU5ErkJggg==");
            if (bitmap != null) {
                mAdMark.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addView(mAdMark);
    }

    /**
     * Sends the request, stamps the request time right after the call, and counts one request
     * event.
     */
    private void loadAD() {
        LogUtils.LogD("AD_TEST loadAD:");
        mAdLoader.loadAds();
        mAdRequestTime = System.currentTimeMillis();
        ReportHelper.countReport("torch_icon_sp_data_request");
    }

    /**
     * Messages are not used; mHandler only runs posted Runnables.
     */
    @Override
    public void handleMessage2(Message msg) {

    }

    /**
     * Timeout task posted by init: it notifies onAdDismissed only if no other path has marked the
     * splash dismissed, and sets the flag first so it fires at most once.
     */
    private Runnable mDismissRunnable = new Runnable() {

        @Override
        public void run() {
            if (!mDismissed.get()) {
                if (DEBUG) {
                    Log.d(TAG, "request timeout, try to dismiss");
                }
                mDismissed.set(true);
                if (mListener != null) {
                    mListener.onAdDismissed();
                }
            }
        }
    };


    /**
     * Records where the latest press and release happened on the splash so the click handler can
     * pass both points to onAdClick; the two Point objects are reused after the first event.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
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
            // Returning false leaves the event unconsumed, so the click listener still receives
            // the tap.
            return false;
        }
    };

    Point mDownPoint;
    Point mUpPoint;

    /**
     * Installed by showAD on the splash background; it marks the splash dismissed, lets the SDK
     * handle the click, then notifies the listener and counts a click.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mDismissed.set(true);
            Activity activity;
            if (mContext instanceof Activity) {
                activity = (Activity) mContext;
            } else {
                activity = null;
            }
            // The activity is null when the view was built from a non-Activity context; the
            // callback below acts on the action type the SDK reports.
            mNativeAd.onAdClick(activity, v, 3, new ActionCallBack() {
                @Override
                public void onAction(int actType, JSONObject jsonObject) {
                    LogUtils.LogD("------actType = " + actType);
                    // -1: error, 1: open a link, 2: download an app
                    switch (actType) {
                        case -1:
                            LogUtils.LogD("TorchAdItemSplash: TorchAd.TYPE_ERROR");
                            break;
                        case 2:
                            // Only when connected and on Wi-Fi does the download start at once,
                            // built from the callback JSON.
                            if (NetworkUtils.isNetworkConnected(mContext)
                                    && NetworkUtils.isNetworkInWiFI(mContext)) {
                                DownloadAppInfo appInfo = DownloadAppInfo.create(jsonObject.toString());
                                appInfo.appkey = mNativeAd.getKey();
                                appInfo.appId = mAppId;
                                // The download is registered under the key "appId|adKey", the same
                                // form used by showAlert.
                                DownloadHelper.getIns(mContext).createAdDownload(mAppId + "|" + mNativeAd.getKey(), appInfo);
                                DownloadUtils.startDownload(mContext, mAppId, mNativeAd.getKey());
                                if (DEBUG) {
                                    Log.e("AD_TEST", " mAppId :" + mAppId + "  getKey :  " + mNativeAd.getKey());
                                }
                                ReportHelper.countReport("torch_icon_sp_download");
                            } else {
                                // Off Wi-Fi the user is asked first, unless getAPPStatus() returns
                                // 1, in which case nothing happens.
                                if (mNativeAd.getAPPStatus() != 1) {
                                    showAlert(jsonObject.toString());
                                }
                            }
                            break;
                        case 1:
                            try {
                                String path = jsonObject.getString("path");
                                if (!TextUtils.isEmpty(path)) {
                                    try {
                                        // Tries an activity named BrowserActivity in the host
                                        // app's own package; any exception, such as the class not
                                        // being found, falls through to a generic VIEW intent
                                        // started in a new task.
                                        Intent intent = new Intent(mContext, mContext.getClassLoader().loadClass(
                                                mContext.getPackageName() + ".BrowserActivity"));
                                        intent.setData(Uri.parse(path));
                                        mContext.startActivity(intent);
                                    } catch (Exception e) {
                                        Log.e(TAG, e + "");
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(path));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                        } catch (Exception e2) {
                                            Log.e(TAG, e2 + "");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }, mDownPoint, mUpPoint);

            // The listener and the counter are notified once onAdClick returns, whatever action
            // type its callback reports.
            if (mListener != null) {
                mListener.onAdClicked();
            }
            ReportHelper.countReport("torch_icon_sp_click");
        }
    };

    TorchNativeAd mNativeAd;

    /**
     * Countdown in seconds; the tick task counts it down from 4 to -1.
     */
    int mAdShowTime = 4;

    /**
     * Bound to the main looper, so the timeout, the countdown and their listener calls run on the
     * UI thread.
     */
    WeakHandler.WeakHandlerInner<TorchIconSplashAd> mHandler = new WeakHandler.WeakHandlerInner<TorchIconSplashAd>(this, Looper.getMainLooper());

    /**
     * Runs once per second from showAD: with mAdShowTime 4 it ticks 4000, 3000, 2000, 1000 and 0
     * ms at 0 to 4 s, then at 5 s finds -1 and dismisses.
     */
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
                // Without a listener the countdown just stops and mDismissed is left unset.
                if (mListener != null) {
                    mDismissed.set(true);
                    mListener.onAdDismissed();
                }
            }
        }
    };

    /**
     * Replaces whatever the container holds with this splash, then wires touch, click and skip
     * handlers.
     */
    public void showAD() {
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContainer.removeAllViews();
        mContainer.addView(this);

        mParentView.setOnTouchListener(mTouchListener);
        mParentView.setOnClickListener(mClickListener);
        // The skip view only becomes visible once an ad is shown.
        mSkipView.setVisibility(VISIBLE);
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping stops the countdown so no later tick or dismissal follows; with no
                // listener the tap does nothing.
                if (mListener != null) {
                    mListener.onAdDismissed();
                    mDismissed.set(true);
                    mHandler.removeCallbacks(mTimeTickTask);
                    ReportHelper.countReport("torch_icon_sp_skip");
                }
            }
        });

        if (mListener != null) {
            mListener.onAdPresent(MSSource.TORCH_ICON);
        }
        // The load timeout is cancelled and the countdown starts right away in its place.
        mHandler.removeCallbacks(mDismissRunnable);
        mHandler.postDelayed(mTimeTickTask, 0);
        ReportHelper.countReport("torch_icon_sp_display");
    }

    /**
     * The request time is reported before any check, so an empty or late result is timed too.
     */
    @Override
    public void onAdLoadSuccess(List<TorchNativeAd> ads) {
        LogUtils.LogD("TorchIconSplashAd onAdLoadSuccess:");
        if (MSAdPlugin.sListener != null) {
            long costTime = System.currentTimeMillis() - mAdRequestTime;
            Map<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("time", "" + costTime);
            MSAdPlugin.sListener.dataReport("torch_icon_sp_data_request_time_success", eventMap);
        }

        // An empty or null result returns without calling onNoAd. The pending timeout then ends
        // the splash. The timing report above is sent in this case too. A result that arrives
        // after the splash was dismissed is dropped as well.
        if (ads == null || ads.size() == 0 || mDismissed.get()) {
            quitReportThread();
            return;
        }
        if (DEBUG) {
            for (TorchNativeAd info : ads) {
                Log.d(TAG, "TorchAd Info: " + info.getContent().toString());
            }
        } else {
            for (TorchNativeAd info : ads) {
                if (info != null) {
                    JSONObject content = info.getContent();
                    if (content != null) {
                        Log.d(TAG, "TorchAd Info: w:" + content.optString("w") + " h:" + content.optString("h"));
                    }
                }
            }
        }

        // Marked loaded before the views are filled, so isAdLoaded stays true even if filling
        // fails below.
        mNativeAd = ads.get(0);
        mIsLoaded = true;
        JSONObject content = mNativeAd.getContent();
        try {

            // getString throws when title, desc or logo is missing, which skips showing the ad and
            // lands in the catch block.
            $.id(mAdTitle.getId()).text("" + content.getString("title"));
            $.id(mAdDesc.getId()).text("" + content.getString("desc"));
            $.id(mAdIcon.getId()).image(content.getString("logo"), false, true);

            mParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof Activity) {
                        mNativeAd.onAdClick((Activity) mContext, TorchIconSplashAd.this, mDownPoint, mUpPoint);
                    } else {
                        mNativeAd.onAdClick(null, TorchIconSplashAd.this, mDownPoint, mUpPoint);
                    }
                    if (mListener != null) {
                        mListener.onAdClicked();
                    }
                }
            });
            // The splash is shown first, then the SDK is told it was shown, then the background
            // report is posted.
            showAD();
            mNativeAd.onAdShowed(this);
            reportAdData();
        } catch (Exception e) {
            // On failure nothing is shown and onNoAd is not called; the pending timeout later ends
            // the splash.
            e.printStackTrace();
            quitReportThread();
        }


    }

    /**
     * Reports the time taken, tells the listener there is no ad and cancels the timeout so
     * onAdDismissed does not follow onNoAd.
     */
    @Override
    public void onAdLoadFailed(int errCode, String msg) {

        LogUtils.LogD("TorchIconSplashAd onAdLoadFailed:");
        if (MSAdPlugin.sListener != null) {
            long costTime = System.currentTimeMillis() - mAdRequestTime;
            Map<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("time", "" + costTime);
            MSAdPlugin.sListener.dataReport("torch_icon_sp_data_request_time_failed", eventMap);
        }

        if (mListener != null) {
            mListener.onNoAd(errCode);
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mDismissRunnable);
        }
        quitReportThread();
        ReportHelper.countReport("torch_icon_sp_request_failed");
        if (DEBUG) {
            Log.d(TAG, "errCode = " + errCode + ", msg = " + msg);
        }
        LogUtils.LogD("TorchIconSplashAd onAdLoadFailed:errCode = " + errCode + ", msg = " + msg);
    }


    /**
     * True once a non-empty result arrives before dismissal; it is never reset.
     */
    @Override
    public boolean isAdLoaded() {
        return mIsLoaded;
    }

    /**
     * Safe to reach from several end paths; quitting a thread that has already quit has no further
     * effect.
     */
    private void quitReportThread() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    /**
     * Sends title, description and logo URL once on the report thread and then quits the thread,
     * so a single call is expected per instance.
     */
    private void reportAdData() {
        if (mThreadHandler == null || mHandlerThread == null || mNativeAd == null) {
            return;
        }
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MSAdPlugin.sListener != null) {
                        if (mNativeAd == null) {
                            return;
                        }
                        Map<String, String> eventMap = new HashMap<String, String>();
                        JSONObject content = mNativeAd.getContent();
                        if (content == null) {
                            return;
                        }
                        String title = content.getString("title");
                        if (title != null) {
                            // Titles longer than 14 characters are cut, e.g. a 20-character title
                            // keeps its first 14; descriptions are cut to 30 characters the same
                            // way.
                            eventMap.put("title", title.length() > 14 ? title.substring(0, 14) : title);
                        }
                        String desc = content.getString("desc");
                        if (desc != null) {
                            if (desc.length() > 30) {
                                desc = desc.substring(0, 30);
                            }
                            eventMap.put("des", desc);
                        }
                        String imgUrl = content.getString("logo");
                        // imgUrl is sent with a desc, and only up to 128 characters.
                        if (imgUrl != null && desc != null && imgUrl.length() <= 128) {
                            eventMap.put("imgUrl", imgUrl);
                        }
                        MSAdPlugin.sListener.dataReport("torch_icon_sp_data", eventMap);
                        LogUtils.LogD("adData:" + eventMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The thread quits whether the report was sent, skipped or failed.
                    quitReportThread();
                }
            }
        });

    }


    /**
     * 非wifi下提醒
     *
     * @param jsonObject
     */
    final void showAlert(final String jsonObject) {
        // Asks before downloading off Wi-Fi; the dialog text and buttons are fixed Chinese
        // strings.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("当前为4G网络，开始下载应用？");
        // Confirming runs the same registration and download steps as the Wi-Fi branch of the
        // click callback.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DownloadAppInfo appInfo = DownloadAppInfo.create(jsonObject);
                appInfo.appkey = mNativeAd.getKey();
                appInfo.appId = mAppId;
                DownloadHelper.getIns(mContext).createAdDownload(mAppId + "|" + mNativeAd.getKey(), appInfo);
                DownloadUtils.startDownload(mContext, mAppId, mNativeAd.getKey());
                ReportHelper.countReport("torch_icon_sp_download");
            }
        });
        // Cancelling only closes the dialog, so no download is registered.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        AlertDialog mAlert = builder.create();
        // A dialog built from a non-Activity context has no window token. The system-alert window
        // type (the overlay type from API 26) lets it show, which requires the overlay permission.
        // From API 26 without it, the page that grants it opens instead and no dialog is shown.
        if (!(mContext instanceof Activity) && mAlert.getWindow() != null) {
            if (android.os.Build.VERSION.SDK_INT >= 26 && !Settings.canDrawOverlays(mContext)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return;
            }
            mAlert.getWindow().setType(android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        mAlert.show();
    }
}
