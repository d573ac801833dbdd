/*
 * Static facade for the ad SDK. init stores process-wide state in static fields, parses the local
 * product config, registers a receiver that re-parses it on update broadcasts, and starts product,
 * policy, stub and cache setup. Most show methods build a detached FrameLayout, hand it to an ad
 * class, and when the ad is present use takeAdView to move its first child into a dedicated
 * Activity. Banners instead go straight into the Activity's content view through bannerContainer.
 * Reward delivery uses the static sRewardAdCallback, which doReward consumes once, and unInit
 * undoes the receiver registrations and hides the banner.
 */
package com.qihoo.msadsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo.msadsdk.ads.AdPolicyManager;
import com.qihoo.msadsdk.ads.AdProductManager;
import com.qihoo.msadsdk.ads.CoreProcessReceiver;
import com.qihoo.msadsdk.ads.cache.ADCacheConfig;
import com.qihoo.msadsdk.ads.cache.ADCacheController;
import com.qihoo.msadsdk.ads.exit.CommExitAd;
import com.qihoo.msadsdk.ads.insertscreen.CommVideoActivity;
import com.qihoo.msadsdk.ads.insertscreen.ExitScreenProcessActivity;
import com.qihoo.msadsdk.ads.insertscreen.InsertScreenActivity;
import com.qihoo.msadsdk.ads.insertscreen.SplashAdActivity;
import com.qihoo.msadsdk.ads.nativeadstyles.nativebanner.CommGDTBannerAd;
import com.qihoo.msadsdk.ads.nativeadstyles.nativebanner.CommTorchIconBannerAd;
import com.qihoo.msadsdk.ads.splash.CommInsertScreenAd;
import com.qihoo.msadsdk.ads.splash.CommSplashAd;
import com.qihoo.msadsdk.ads.video.CommRewardVideoAd;
import com.qihoo.msadsdk.ads.video.CommVideoAd;
import com.qihoo.msadsdk.comm.i.MSEXTI;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.comm.source.MSSourceFetcher;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.AdStubsUpdater;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.InnerReportListener;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.report.ReportListener;
import com.qihoo.msadsdk.sp.SharePreferenceListener;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 广告插件核心：保存全局状态（上下文、上报、存储、产品配置、横竖屏），
 * 初始化时同步云端产品配置和广告策略，并按广告类型拉起各个广告工厂。
 */
public class MSAdPlugin {
    private static final String TAG = "MSAdPlugin";

    /**
     * Gates every Log.d call in this class.
     */
    public static boolean sDEBUG = false;
    /**
     * Set only by init. loadProductConfig and showInsertScreenAd dereference it without a null
     * check, so init must run before them; showExitAd returns silently while it is null.
     */
    public static Context sAppContext;
    public static ReportListener sListener;
    /**
     * Cleared by onDestory; it is not used anywhere else in this class.
     */
    public static MSEXTI.ExtAdRequest sRequest;
    public static SharePreferenceListener sSPListener;
    /**
     * Holds at most one pending reward callback. showRewardVideoAd sets it, a later call replaces
     * it, and doReward, a failed request and onDestory clear it.
     */
    public static QihooGameSDK.IRewardAdCallback sRewardAdCallback;
    /**
     * 包名 -> 产品 key，来自云端产品配置的 product_keys
     */
    public static final HashMap<String, String> sProdectKey = new HashMap<>();
    /**
     * Overwritten by each showBannerAd call, so it always reflects the style of the most recent
     * banner request.
     */
    public static int sBanner_style = QihooGameSDK.BANNER_STYLE_BIG;
    /**
     * Only init sets this, and only to true; nothing in this class resets it to false.
     */
    public static boolean sIsCacheEnable = false;
    /**
     * Recomputed by every loadProductConfig call, including those made from the update receiver.
     */
    public static boolean isLandScape = false;
    /**
     * 当前包名在产品配置中有产品 key 时为 true
     */
    public static volatile boolean hasProduct = false;
    /**
     * 当前展示中的横幅广告容器
     */
    public static View adView;

    /**
     * A null value means the receiver is not registered. init registers it once, and unInit
     * unregisters it and sets the field back to null.
     */
    private static CoreProcessReceiver sCoreProcessReceiver;
    private static BroadcastReceiver sProductReceiver;

    /**
     * @param context     应用上下文
     * @param debug       调试开关
     * @param listener    上报回调，null 时使用内部上报
     * @param request     外部广告请求（打点图标广告），可为 null
     * @param spListener  调用方的 SharedPreferences，可为 null
     * @param cacheConfig 广告缓存配置，null 时不启用缓存
     */
    public static synchronized void init(Context context, boolean debug, ReportListener listener,
                                         MSEXTI.ExtAdRequest request, SharePreferenceListener spListener,
                                         ADCacheConfig cacheConfig) {
        sDEBUG = debug;
        // The application context is stored when one exists, and the given context is stored only
        // as a fallback.
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // After init, sListener is never null.
        sListener = listener != null ? listener : new InnerReportListener();
        sRequest = request;
        sSPListener = spListener;
        if (sDEBUG) {
            Log.d(TAG, "init " + sAppContext.getPackageName());
        }

        // 广告素材图片由新闻 SDK 的图片加载器显示，新闻 SDK 未初始化时在这里配置
        if (!ImageLoader.getInstance().isInited()) {
            ImageDownloaderConfig.init(sAppContext);
        }
        // This must run before the hasProduct checks below, which decide whether the product
        // update is forced and whether the policy is requested now.
        loadProductConfig();

        // The receiver is created only once; repeated init calls reuse it until unInit clears it.
        if (sProductReceiver == null) {
            sProductReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // 产品配置更新后重新解析，得到产品 key 和横竖屏；
                    // 强制更新时的策略请求可能早于产品 key 就绪，此时按时再请求一次广告策略
                    boolean hadProduct = hasProduct;
                    loadProductConfig();
                    // Only the false-to-true change requests the policy again, so a config update
                    // that keeps an existing product triggers no extra request.
                    if (!hadProduct && hasProduct) {
                        AdPolicyManager.requestAdData(sAppContext);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(AdProductManager.ACTION_PRODUCT_POLICY_DOWNLOADED);
            filter.addAction(AdPolicyManager.ACTION_AD_POLICY_DOWNLOADED);
            // The broadcast permission is built from the package name: for package
            // com.example.game, only senders holding
            // com.example.game.permission.receive_ACTION_V5_UPDATE are delivered.
            sAppContext.registerReceiver(sProductReceiver, filter,
                    sAppContext.getPackageName() + ".permission.receive_ACTION_V5_UPDATE", null);
        }

        // 本地已有产品配置时静默更新并按时请求广告策略；没有时强制更新，成功后再请求广告策略
        AdProductManager.requestAdData(sAppContext, !hasProduct);
        if (hasProduct) {
            AdPolicyManager.requestAdData(sAppContext);
        }
        AdStubsUpdater.getInstance().init();

        // This registers once per init/unInit cycle; after unInit nulls the field, the next init
        // registers a new receiver.
        if (sCoreProcessReceiver == null) {
            sCoreProcessReceiver = new CoreProcessReceiver();
            sCoreProcessReceiver.register(sAppContext);
        }

        // A null or invalid cache config leaves caching as it was, so an earlier successful init
        // keeps sIsCacheEnable true.
        if (cacheConfig != null && cacheConfig.isValid()) {
            sIsCacheEnable = true;
            ADCacheController.getInstance().init(cacheConfig);
        }
        ReportHelper.countReport("msadsdk_init");
    }

    /**
     * 解析本地产品配置：当前包名的产品 key 以及是否横屏
     */
    static synchronized void loadProductConfig() {
        // Parsing into fresh collections means sProdectKey is replaced only inside its own lock,
        // so a reader that locks it sees either all of the old keys or all of the new ones.
        HashMap<String, String> products = new HashMap<>();
        HashSet<String> landscape = new HashSet<>();
        AdProductManager.parseProductConfig(products, landscape);
        String packageName = sAppContext.getPackageName();
        synchronized (sProdectKey) {
            sProdectKey.clear();
            sProdectKey.putAll(products);
        }
        String productKey = products.get(packageName);
        hasProduct = productKey != null;
        // A landscape entry can match either the package name or its product key. With products
        // {com.a.game -> k1} and landscape {k1}, isLandScape is true; if the package has no
        // product key, only an entry for the package name counts.
        isLandScape = landscape.contains(packageName) || (productKey != null && landscape.contains(productKey));
        if (sDEBUG) {
            Log.d(TAG, "loadProductConfig hasProduct " + hasProduct + " isLandScape " + isLandScape);
        }
    }

    /**
     * 反初始化：注销广播，停止横幅
     */
    public static synchronized void unInit() {
        if (sCoreProcessReceiver != null) {
            sCoreProcessReceiver.unRegister();
            sCoreProcessReceiver = null;
        }
        if (sProductReceiver != null && sAppContext != null) {
            // unregisterReceiver throws when the receiver is not registered. The exception is
            // swallowed so the reference is still cleared.
            try {
                sAppContext.unregisterReceiver(sProductReceiver);
            } catch (Exception e) {
            }
            sProductReceiver = null;
        }
        // The banner is only hidden and stays attached to its parent; sAppContext and the
        // listeners are left as they are.
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView = null;
        }
    }

    /**
     * 释放回调引用
     */
    public static void onDestory() {
        // Unlike unInit, this leaves the receivers and the banner alone. With no reward callback,
        // a later doReward only sends the count report.
        sRewardAdCallback = null;
        sRequest = null;
    }

    /**
     * 激励视频播放完成，发放奖励；回调只领这一次奖励
     */
    public static void doReward() {
        ReportHelper.countReport("msadsdk_reward");
        // Because the callback is cleared after use, a second doReward for the same show sends the
        // report again but calls no callback.
        if (sRewardAdCallback != null) {
            sRewardAdCallback.onReward();
            sRewardAdCallback = null;
        }
    }

    /**
     * 开屏：广告先加载到离屏容器，展示时移入 SplashAdActivity
     */
    public static void showSplashAd(final Activity activity, final QihooGameSDK.ISplashAdCallback callback, int timeOut) {
        // The container is not attached to any parent here. Whatever the ad class puts into it is
        // moved out by takeAdView when the ad is present.
        final FrameLayout container = newContainer(activity);
        // A bare, unattached View is passed to CommSplashAd as the skip view.
        final View skipView = new View(activity);
        new CommSplashAd(activity, container, skipView, new CommSplashAd.MSSplashAdListener() {
            @Override
            public void onAdPresent(MSSource source) {
                View view = takeAdView(container, source);
                SplashAdActivity.jumpToSplashActivity(activity, view, this);
                if (callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public void onNoAd(int errcode) {
                if (callback != null) {
                    callback.onErr("SplashAd错误码 " + errcode);
                }
            }

            @Override
            public void onAdClicked() {
                if (callback != null) {
                    callback.onClick();
                }
            }

            @Override
            public void onAdDismissed() {
                // The Activity is finished only when it is still alive, so a repeated dismiss does
                // not finish it twice; onClose fires on every dismiss.
                if (SplashAdActivity.activity != null && !SplashAdActivity.activity.isFinishing()) {
                    SplashAdActivity.activity.finish();
                }
                if (callback != null) {
                    callback.onClose();
                }
            }

            @Override
            public void onAdTick(long millisUntilFinished) {
            }
        }, timeOut);
    }

    /**
     * 插屏：广告先加载到离屏容器，展示时移入 InsertScreenActivity
     */
    public static void showInsertScreenAd(final QihooGameSDK.INativeAdCallback callback) {
        // This uses the stored application context, so the insert-screen Activity is started from
        // that context rather than from a caller's Activity.
        final Context context = sAppContext;
        final FrameLayout container = newContainer(context);
        // Errors and clicks come from CallbackListener. The overridden onAdDismissed finishes the
        // Activity but never calls an onClose on the caller's callback.
        new CommInsertScreenAd(context, container, new View(context), new CallbackListener(callback, "InsertScreenAd") {
            @Override
            public void onAdPresent(MSSource platformSource) {
                InsertScreenActivity.jumpToInsertScreenActivity(context, takeAdView(container, platformSource));
                if (callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public void onAdDismissed() {
                if (InsertScreenActivity.activity != null && !InsertScreenActivity.activity.isFinishing()) {
                    InsertScreenActivity.activity.finish();
                }
            }
        }, 0);
    }

    /**
     * 视频插屏：视频广告由工厂拉起各自的全屏页；原生视频视图放入 CommVideoActivity
     */
    public static void showVideoAd(final Activity activity, final QihooGameSDK.INativeAdCallback callback) {
        final FrameLayout container = newContainer(activity);
        new CommVideoAd(activity, container, new View(activity), new CallbackListener(callback, "VideoAd") {
            @Override
            public void onAdPresent(MSSource source) {
                // With an empty container, no CommVideoActivity is started, but onShow still
                // fires.
                if (container.getChildCount() > 0) {
                    CommVideoActivity.jumpToCommVideoActivity(activity, takeAdView(container, source));
                }
                if (callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public void onAdDismissed() {
                if (CommVideoActivity.videoActivity != null && !CommVideoActivity.videoActivity.isFinishing()) {
                    CommVideoActivity.videoActivity.finish();
                }
            }
        }, 0);
    }

    /**
     * 激励视频：展示、点击、奖励由各激励视频页通过 sRewardAdCallback 回调
     */
    public static void showRewardVideoAd(Activity activity, final QihooGameSDK.IRewardAdCallback callback) {
        // The callback is stored before the request starts, so a second call replaces any earlier
        // pending callback.
        sRewardAdCallback = callback;
        new CommRewardVideoAd(activity, new CallbackListener(callback, "RewardAd") {
            @Override
            public void onAdClicked() {
                // 点击由激励视频页回调
            }

            @Override
            public void onNoAd(int errcode) {
                // 失败已回调，该回调不再领之后广告的展示和奖励
                if (sRewardAdCallback == callback) {
                    sRewardAdCallback = null;
                }
                // The parent reports the failure to the caller as onErr with the text "RewardAd错误码
                // N".
                super.onNoAd(errcode);
            }
        });
    }

    /**
     * 退屏：在 MainService 所在进程里加载，展示时移入 ExitScreenProcessActivity。
     * 该进程刚启动时广告配置还在后台读取，最多等 EXIT_CONFIG_WAIT_TIMES 次（每次 500 毫秒）
     */
    public static void showExitAd() {
        showExitAd(0);
    }

    /**
     * Ten checks 500 ms apart give the config about five seconds to appear; after that the ad is
     * requested anyway.
     */
    private static final int EXIT_CONFIG_WAIT_TIMES = 10;

    private static void showExitAd(final int waited) {
        final Context context = sAppContext;
        // A retry that finds no context also stops here, with no report.
        if (context == null) {
            return;
        }
        // For example, if the config never becomes valid, calls with waited 0 to 9 each schedule a
        // retry, and the call with waited 10 goes on to request the ad. Retries run on the main
        // looper.
        if (!MSAdConfig.hasValidAd(ADStyle.STYLE_GAME_EXIT, context) && waited < EXIT_CONFIG_WAIT_TIMES) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showExitAd(waited + 1);
                }
            }, 500);
            return;
        }
        final FrameLayout container = newContainer(context);
        // Exit ad results go only to ReportHelper; this method has no caller callback.
        new CommExitAd(context, container, new View(context), new CommExitAd.MSSplashAdListener() {
            @Override
            public void onAdPresent(MSSource source) {
                ExitScreenProcessActivity.jumpToExitScreenProcessActivity(context, takeAdView(container, source));
            }

            @Override
            public void onNoAd(int errcode) {
                ReportHelper.statusReport("msadsdk_exit_noad", errcode);
            }

            @Override
            public void onAdClicked() {
                ReportHelper.countReport("msadsdk_exit_click");
            }

            @Override
            public void onAdDismissed() {
                if (ExitScreenProcessActivity.activity != null && !ExitScreenProcessActivity.activity.isFinishing()) {
                    ExitScreenProcessActivity.activity.finish();
                }
            }

            @Override
            public void onAdTick(long l) {
            }
        }, 0);
    }

    /**
     * 横幅：放在 Activity 内容区顶部或底部，来源按云端配置选择
     */
    public static void showBannerAd(WeakReference<Activity> activityRef, int bannerType, int bannerStyle,
                                    final QihooGameSDK.IBannerAdCallback callback) {
        // A null reference, a cleared Activity or a finishing Activity drops the request without
        // calling any callback.
        final Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The style is stored before the source is checked, so it changes even when no ad is
        // shown.
        sBanner_style = bannerStyle;
        // The container is attached or reused before the source is known, and the no-ad path
        // neither hides nor removes it.
        final FrameLayout banner = bannerContainer(activity, bannerType);

        // The source picks the branch below. A source whose banner position ID is empty falls
        // through to the no-ad branch.
        MSSource source = MSSourceFetcher.fetch(ADStyle.STYLE_BANNER, false, false, 1, false);
        if (sDEBUG) {
            Log.d(TAG, "showBannerAd source " + source);
        }
        if (source == MSSource.GDT_NATIVE && !TextUtils.isEmpty(MSAdConfig.GDT_NATIVE.getCommBannerPosID())) {
            final String posId = MSAdConfig.GDT_NATIVE.getCommBannerPosID();
            new CommGDTBannerAd(activity, banner, new View(activity), MSAdConfig.GDT_NATIVE.getAppId(), posId,
                    bannerListener(banner, posId, callback), 0);
        } else if (source == MSSource.TORCH_ICON && !TextUtils.isEmpty(MSAdConfig.TORCH_ICON.getCommBannerPosID())) {
            final String posId = MSAdConfig.TORCH_ICON.getCommBannerPosID();
            List<Pair<Integer, Integer>> sizes = MSAdConfig.TORCH_ICON.getSupportedSizes(posId);
            new CommTorchIconBannerAd(activity, banner, new View(activity), MSAdConfig.TORCH_ICON.getAppId(), posId,
                    sizes, bannerListener(banner, posId, callback), 0);
        } else {
            // 没有来源或广告位为空
            bannerListener(banner, null, callback).onNoAd(-404);
        }
    }

    /**
     * Both banner sources use this listener. Present and no-ad results are recorded with
     * markShowAD under posId, and present and dismiss show and hide the container.
     */
    private static MSSPVI.AdListener bannerListener(final View banner, final String posId,
                                                    final QihooGameSDK.IBannerAdCallback callback) {
        return new MSSPVI.AdListener() {
            @Override
            public void onAdPresent(MSSource source) {
                MSAdConfig.markShowAD(posId, true);
                banner.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public void onNoAd(int errcode) {
                MSAdConfig.markShowAD(posId, false);
                if (callback != null) {
                    callback.onErr("BannerAd错误码 " + errcode);
                }
            }

            @Override
            public void onAdClicked() {
                if (callback != null) {
                    callback.onClick();
                }
            }

            @Override
            public void onAdDismissed() {
                banner.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onClose();
                }
            }

            @Override
            public void onAdTick(long millisUntilFinished) {
            }
        };
    }

    /**
     * 当前横幅容器，放到所要的位置；没有或已不在该 Activity 中时新建并加到内容区
     */
    private static FrameLayout bannerContainer(Activity activity, int bannerType) {
        // Any banner type other than BANNER_TOP puts the banner at the bottom.
        int gravity = bannerType == QihooGameSDK.BANNER_TOP ? Gravity.TOP : Gravity.BOTTOM;
        // Reuse requires the same Activity instance and an attached parent. A container left from
        // another Activity, or one that has been detached, is replaced by a new one.
        if (adView instanceof FrameLayout && adView.getContext() == activity && adView.getParent() != null) {
            adView.setVisibility(View.VISIBLE);
            ((FrameLayout.LayoutParams) adView.getLayoutParams()).gravity = gravity;
            adView.requestLayout();
            return (FrameLayout) adView;
        }
        FrameLayout banner = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(banner, params);
        // Only the latest container is tracked, so any earlier one is no longer referenced from
        // here.
        adView = banner;
        return banner;
    }

    /**
     * 把广告事件转给游戏的回调：没有广告时报 "名称错误码 N"，点击转 onClick；展示和关闭由各广告覆盖
     */
    private static class CallbackListener implements CommInsertScreenAd.MSSplashAdListener,
            CommVideoAd.MSSplashAdListener, CommRewardVideoAd.MSSplashAdListener {
        /**
         * The field is typed as INativeAdCallback, yet showRewardVideoAd passes an
         * IRewardAdCallback, so that type must be assignable to it.
         */
        private final QihooGameSDK.INativeAdCallback mCallback;
        /**
         * This is the prefix of the error text: the name "VideoAd" with code 3 gives "VideoAd错误码
         * 3".
         */
        private final String mName;

        CallbackListener(QihooGameSDK.INativeAdCallback callback, String name) {
            mCallback = callback;
            mName = name;
        }

        @Override
        public void onAdPresent(MSSource source) {
        }

        @Override
        public void onNoAd(int errcode) {
            if (mCallback != null) {
                mCallback.onErr(mName + "错误码 " + errcode);
            }
        }

        @Override
        public void onAdClicked() {
            if (mCallback != null) {
                mCallback.onClick();
            }
        }

        @Override
        public void onAdDismissed() {
        }

        @Override
        public void onAdTick(long millisUntilFinished) {
        }
    }

    private static FrameLayout newContainer(Context context) {
        FrameLayout container = new FrameLayout(context);
        // The container is never added to a parent in this class, so no layout here reads these
        // params.
        container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    /**
     * 取出离屏容器中的广告视图（一个视图只能有一个父容器），来源记在 tag 上
     */
    private static View takeAdView(ViewGroup container, MSSource source) {
        // Only the first child is taken. An empty container yields null, and null is then passed
        // on to the Activity launcher.
        View view = container.getChildCount() > 0 ? container.getChildAt(0) : null;
        if (view != null) {
            container.removeView(view);
            // A tag that is already set is kept. For example, CoopenNativeSplashAd tags itself
            // MSSource.WSKP_COOPEN, and that tag is kept.
            if (view.getTag() == null) {
                view.setTag(source);
            }
        }
        return view;
    }
}
