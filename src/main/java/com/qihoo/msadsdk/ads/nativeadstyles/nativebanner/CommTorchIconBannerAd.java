/*
 * Shows one Torch native ad as an icon banner inside a host container and reports its lifecycle.
 * The constructor checks its arguments, builds a one-ad space with the requested sizes, creates
 * the loader with this class as listener, builds the banner view and starts the request at once,
 * then starts a low-priority reporting thread. On a successful load, the first ad's content fills
 * the title, logo and image, showAD attaches this view and wires close, skip and click, and
 * reportAdData posts one summary to the thread, which then quits. Touch coordinates from the touch
 * listener feed the click call, whose callback opens a landing page or starts a download.
 */
package com.qihoo.msadsdk.ads.nativeadstyles.nativebanner;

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
import com.qihoo.msadsdk.ads.CommAdBannerView;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.TorchDownloadListener;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.downloadapp.DownloadAppInfo;
import com.qihoo.msadsdk.downloadapp.DownloadHelper;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.IWeakHander;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.NetworkUtils;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CommTorchIconBannerAd extends RelativeLayout implements TorchAdLoaderListener<TorchNativeAd>, MSSPVI, IWeakHander {

    private static final String TAG = "MS_AD_PLUGIN_COMM";

    static final boolean DEBUG = MSAdPlugin.sDEBUG;

    /**
     * Set by the skip handler and by the image click listener; nothing in this class reads it.
     */
    AtomicBoolean mDismissed = new AtomicBoolean(false);

    Context mContext;

    TorchNativeAd mNativeAd;

    /**
     * Bound to this view and used only to set the title text by view id.
     */
    private AQuery $;

    private TorchNativeAdLoader mAdLoader;

    private ViewGroup mContainer;

    private View mSkipView;

    /**
     * 是否已经被缓存
     */
    private boolean mIsLoaded;

    /**
     * Taken right after loadAds and subtracted in both load callbacks; a request stamped at 1000
     * ms with a callback at 1350 ms reports time "350".
     */
    private long mAdRequestTime;

    MSSPVI.AdListener mListener;

    private CommAdBannerView commAdBannerView;

    String mAppId;
    //上报子线程
    private Handler mThreadHandler;
    private HandlerThread mHandlerThread;


    /**
     * If context, container or skipView is null the constructor logs and returns early, so no
     * loader, banner view or report thread is created; TorchDownloadListener.invoke still runs
     * because it comes before the check.
     */
    public CommTorchIconBannerAd(Context context, ViewGroup container, View skipView, String key, String mediaKey, List<Pair<Integer, Integer>> sizes, AdListener listener, int timeout) {
        super(context);

        this.mAppId = key;
        TorchDownloadListener.invoke(context, mAppId);

        // 参数合法性检查
        boolean checkInit = (context == null || container == null || skipView == null);
        if (checkInit) {
            Log.e(TAG, "please check the params context|container|skipView");
            return;
        }

        TorchAdSpace space = new TorchAdSpace(mediaKey);
        // Only one ad is requested; each given size is added to the space, and a null or empty
        // list adds none.
        space.setAdNum(1);
        if (sizes != null && sizes.size() > 0) {
            for (Pair<Integer, Integer> item : sizes) {
                if (DEBUG)
                    Log.d(TAG, "TorchIconSplash ad size: w:" + item.first + " h:" + item.second);
                space.addAdSize(item.first, item.second);
            }
        }

        // Passing this as listener routes the results to onAdLoadSuccess and onAdLoadFailed below.
        mAdLoader = TorchAd.getNativeAdLoader(context, this, space);

        // init already starts the request, so the report thread is created after loading has
        // begun; reportAdData posts only once both thread fields are set.
        init(context, container, skipView, listener, timeout);

        // A lowest-priority thread used only for reportAdData, so building the report stays off
        // the caller's thread.
        mHandlerThread = new HandlerThread("Report_Thread", Process.THREAD_PRIORITY_LOWEST);
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Stores the references, builds the banner view and binds AQuery before calling loadAD,
     * because the success handler needs both to fill in the content.
     */
    private void init(Context context, ViewGroup container, View skipView, MSSPVI.AdListener listener, int timeout) {
        mContext = context;
        mContainer = container;
        mSkipView = skipView;
        mListener = listener;
        mIsLoaded = false;


        initView();


        if (DEBUG)
            Log.d(TAG, "init:");

        $ = new AQuery(this);
        this.loadAD();
    }


    //------------------------->init view<-------------------------
    private void initView() {
        // The banner view's getters supply the title, icon, image and close views used when the ad
        // loads and is shown.
        commAdBannerView = new CommAdBannerView(mContext, this);
    }

    private void loadAD() {
        LogUtils.LogD("AD_TEST loadAD:");
        mAdLoader.loadAds();
        mAdRequestTime = System.currentTimeMillis();

        // Counted once per instance, since loadAD runs only from init.
        ReportHelper.countReport("torch_icon_banner_data_request");
    }

    /**
     * Replaces whatever the container held with this view at full size, then wires the controls
     * and tells the listener the ad is present.
     */
    public void showAD() {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.removeAllViews();
        mContainer.addView(this);

        // The touch listener records down and up points before the click fires, so mClickListener
        // can pass them to onAdClick.
        commAdBannerView.getmAdImage().setOnTouchListener(mTouchListener);
        commAdBannerView.getmAdImage().setOnClickListener(mClickListener);

        commAdBannerView.getIvAdClose().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only notifies dismissal; unlike the skip view it neither sets
                // mDismissed nor counts a report.
                if (mListener != null) {
                    mListener.onAdDismissed();
                }
            }
        });


        // The skip view becomes visible only once an ad is shown; its dismissal, flag and report
        // all depend on a listener being set.
        mSkipView.setVisibility(View.VISIBLE);
        mSkipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdDismissed();
                    mDismissed.set(true);
                    ReportHelper.countReport("torch_icon_banner_skip");
                }
            }
        });

        if (mListener != null) {
            // The present event names TORCH_ICON as its source.
            mListener.onAdPresent(MSSource.TORCH_ICON);
        }

        ReportHelper.countReport("torch_icon_banner_display");
    }


    /**
     * The request-time report is sent before the list is checked, so an empty result still reports
     * a success time; in that case the thread is quit and the listener gets neither onAdPresent
     * nor onNoAd.
     */
    @Override
    public void onAdLoadSuccess(List<TorchNativeAd> adList) {
        LogUtils.LogD("TorchIconSplashAd onAdLoadSuccess:");

        if (MSAdPlugin.sListener != null) {
            long time = System.currentTimeMillis() - mAdRequestTime;

            HashMap<String, String> params = new HashMap<>();
            params.put("time", "" + time);
            MSAdPlugin.sListener.dataReport("torch_icon_banner_data_request_time_success", params);
        }

        if (null == adList || adList.size() == 0) {
            quitReportThread();
            return;
        }

        if (DEBUG) {
            for (TorchNativeAd ad : adList) {
                String info = ad.getContent().toString();
                Log.d(TAG, "TorchAd Info: " + info);
            }
        } else {
            // Outside debug builds only the w and h fields are logged, and null ads or contents
            // are skipped.
            for (TorchNativeAd ad : adList) {
                if (ad != null) {
                    JSONObject info = ad.getContent();
                    if (info != null) {
                        Log.d(TAG, "TorchAd Info: w:" + info.optString("w") + " h:" + info.optString("h"));
                    }
                }
            }
        }

        // Only the first ad is used; any further ads in the list are ignored.
        mNativeAd = adList.get(0);
        mIsLoaded = true;

        // getString throws when a key is missing; the catch below then quits the report thread, so
        // showAD, onAdShowed and the report never run and the ad stays hidden.
        JSONObject content = mNativeAd.getContent();
        try {
            //------------------------>首行标题<-------------------------
            $.id(commAdBannerView.getTvAdTitle().getId()).text("" + content.getString("title"));
            //------------------------>广告主logo(ImageLoader异步更新)<-------------------------
            ImageLoaderWrapper.getInstance().displayImage(content.getString("logo"), commAdBannerView.getIvAdAppIcon(), ImageDownloaderConfig.getRoundedIconOptions(getContext(), 16));

            //------------------------>背景图(ImageLoader异步更新)<-------------------------
            ImageLoaderWrapper.getInstance().displayImage(content.getString("contentimg"), commAdBannerView.getmAdImage(), ImageDownloaderConfig.getDefaultBannerOptions(getContext()));

            //------------------------>广告图片触发点击事件<-------------------------
            commAdBannerView.getmAdImage().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof Activity) {
                        mNativeAd.onAdClick((Activity) mContext, CommTorchIconBannerAd.this, mDownPoint, mUpPoint);
                    } else {
                        mNativeAd.onAdClick(null, CommTorchIconBannerAd.this, mDownPoint, mUpPoint);
                    }

                    if (mListener != null) {
                        mListener.onAdClicked();
                    }
                }
            });

            // showAD runs only after the content is bound; onAdShowed then receives this view, and
            // reportAdData queues the summary.
            showAD();

            mNativeAd.onAdShowed(this);
            reportAdData();

        } catch (Exception e) {
            e.printStackTrace();
            quitReportThread();
        }
    }

    /**
     * Reports the elapsed time, passes errCode to onNoAd, counts the failure and quits the unused
     * report thread.
     */
    @Override
    public void onAdLoadFailed(int errCode, String msg) {
        LogUtils.LogD("TorchIconSplashAd onAdLoadFailed:");

        if (MSAdPlugin.sListener != null) {
            long time = System.currentTimeMillis() - mAdRequestTime;

            HashMap<String, String> params = new HashMap<>();
            params.put("time", "" + time);
            MSAdPlugin.sListener.dataReport("torch_icon_banner_data_request_time_failed", params);
        }

        if (mListener != null) {
            mListener.onNoAd(errCode);
        }
        ReportHelper.countReport("torch_icon_banner_request_failed");
        quitReportThread();
        if (DEBUG) {
            Log.d(TAG, "errCode = " + errCode + ", msg = " + msg);
        }
        LogUtils.LogD("TorchIconSplashAd onAdLoadFailed:errCode = " + errCode + ", msg = " + msg);
    }

    @Override
    public boolean isAdLoaded() {
        return mIsLoaded;
    }


    /**
     * Null until the first touch on the ad image and reused afterwards; a click that arrives
     * without a fresh touch passes null or the previous coordinates.
     */
    Point mDownPoint, mUpPoint;

    /**
     * Returns false so the touch still reaches click handling; getX and getY are relative to the
     * touched view.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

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
            return false;
        }
    };


    /**
     * Marks the ad dismissed and hands the click to the ad with a callback; the listener is
     * notified and the click counted right after onAdClick returns, whatever action the callback
     * later takes.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mDismissed.set(true);

            Activity context = null;

            if (mContext instanceof Activity) {
                context = (Activity) mContext;
            }

            mNativeAd.onAdClick(context, v, 3, new ActionCallBack() {

                @Override
                public void onAction(int actType, JSONObject infoMap) {
                    LogUtils.LogD("------actType = " + actType);
                    switch (actType) {
                        // 落地页
                        case 1:
                            // A missing "path" key throws and is caught by the outer handler, and
                            // an empty URL does nothing.
                            try {
                                String url = infoMap.getString("path");
                                if (!TextUtils.isEmpty(url)) {
                                    try {
                                        // Tries a BrowserActivity class in the host package first;
                                        // if loading or starting it fails, the URL falls back to
                                        // an ACTION_VIEW intent with a new task.
                                        Intent intent = new Intent(mContext, mContext.getClassLoader().loadClass(mContext.getPackageName() + ".BrowserActivity"));
                                        intent.setData(Uri.parse(url));
                                        mContext.startActivity(intent);
                                    } catch (Exception e) {
                                        Log.e(TAG, "" + e);
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(url));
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

                        // 下载
                        case 2:
                            if (DEBUG)
                                Log.d(TAG, "NetworkUtils=" + (NetworkUtils.isNetworkConnected(mContext) && NetworkUtils.isNetworkInWiFI(mContext)));
                            // On a connected Wi-Fi network the download starts at once; the record
                            // is keyed as app id, "|", ad key, so "app" and "k1" give "app|k1".
                            if (NetworkUtils.isNetworkConnected(mContext) && NetworkUtils.isNetworkInWiFI(mContext)) {
                                DownloadAppInfo downloadAppInfo = DownloadAppInfo.create(infoMap.toString());
                                downloadAppInfo.appkey = mNativeAd.getKey();
                                downloadAppInfo.appId = mAppId;
                                DownloadHelper.getIns(mContext).createAdDownload(mAppId + "|" + mNativeAd.getKey(), downloadAppInfo);
                                DownloadUtils.startDownload(mContext, mAppId, mNativeAd.getKey());

                                if (DEBUG)
                                    Log.e("AD_TEST", " mAppId :" + mAppId + "  getKey :  " + mNativeAd.getKey());
                                ReportHelper.countReport("torch_icon_banner_download");

                            } else {
                                if (DEBUG)
                                    Log.d(TAG, "(mNativeAd.getAPPStatus() != 1)=" + (mNativeAd.getAPPStatus() != 1));
                                // Otherwise a confirmation dialog is shown only when getAPPStatus
                                // is not 1; when it is 1 nothing happens.
                                if (mNativeAd.getAPPStatus() != 1) {
                                    showAlert(infoMap.toString());
                                }
                            }
                            break;

                        // 错误
                        case -1:
                            LogUtils.LogD("TorchAdItemSplash: TorchAd.TYPE_ERROR");
                            break;

                        default:
                            break;
                    }
                }

            }, mDownPoint, mUpPoint);

            if (mListener != null) {
                mListener.onAdClicked();
            }
            ReportHelper.countReport("torch_icon_banner_click");


        }
    };

    /**
     * Builds a short summary of the shown ad; getString throws on a missing key, so a missing
     * title, desc or logo sends nothing, and finally quits the thread, so at most one summary is
     * sent per instance.
     */
    private void reportAdData() {
        if (mThreadHandler != null && mHandlerThread != null && mNativeAd != null) {
            mThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (MSAdPlugin.sListener != null && mNativeAd != null) {
                            HashMap<String, String> params = new HashMap<>();
                            JSONObject info = mNativeAd.getContent();
                            if (info == null) {
                                return;
                            }
                            String title = info.getString("title");
                            if (title != null) {
                                // Title is cut to 14 characters and desc to 30; a 20-character
                                // title keeps its first 14.
                                title = title.length() > 14 ? title.substring(0, 14) : title;
                                params.put("title", title);
                            }
                            String des = info.getString("desc");
                            if (des != null) {
                                des = des.length() > 30 ? des.substring(0, 30) : des;
                                params.put("des", des);
                            }
                            String imgUrl = info.getString("logo");
                            // imgUrl is added with a desc, and only up to 128 chars.
                            if (imgUrl != null && des != null && imgUrl.length() <= 128) {
                                params.put("imgUrl", imgUrl);
                            }
                            MSAdPlugin.sListener.dataReport("torch_icon_banner_data", params);
                            LogUtils.LogD("adData:" + params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        quitReportThread();
                    }
                }
            });
        }
    }

    /**
     * Quitting ends the report thread's looper; it is called after the summary runs and on every
     * path where no summary is posted.
     */
    private void quitReportThread() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    /**
     * Required by IWeakHander; nothing here sends messages, so it does nothing.
     */
    @Override
    public void handleMessage2(Message msg) {
    }

    /**
     * Confirming starts the same download as the Wi-Fi path and counts it; cancelling does
     * nothing.
     */
    final void showAlert(final String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("温馨提示");// 设置对话框标题

        builder.setMessage("当前为4G网络，开始下载应用？");// 设置显示的内容

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {// 单击事件

                DownloadAppInfo downloadAppInfo = DownloadAppInfo.create(info);
                downloadAppInfo.appkey = mNativeAd.getKey();
                downloadAppInfo.appId = mAppId;
                DownloadHelper.getIns(mContext).createAdDownload(mAppId + "|" + mNativeAd.getKey(), downloadAppInfo);
                DownloadUtils.startDownload(mContext, mAppId, mNativeAd.getKey());

                ReportHelper.countReport("torch_icon_banner_download");
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(true);
        AlertDialog mActiveDialog = builder.create();

        // An Activity context shows the dialog as is; otherwise the window type is changed so it
        // can appear without an Activity, and a null window leaves it unchanged.
        if (!(mContext instanceof Activity)) {
            if (mActiveDialog.getWindow() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O on, overlay permission is required; without it the settings
                    // screen opens and the method returns without showing the dialog, so the user
                    // must click again after granting it.
                    if (Settings.canDrawOverlays(mContext)) {
                        mActiveDialog.getWindow().setType((WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                        // 非Activity的context启动需要新任务
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        return;
                    }
                } else {
                    // Before Android O the system alert window type is used instead.
                    mActiveDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
        }

        mActiveDialog.show();
    }
}
