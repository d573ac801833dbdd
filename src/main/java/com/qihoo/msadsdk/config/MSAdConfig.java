/*
 * Answers which ad sources and placement ids the SDK may use, choosing between a built-in source
 * list and cloud-delivered configuration held by MSCloudAdConfig. Almost every method first reads
 * MSCloudAdConfig.sCloudDataReady. Until it is true, lookups return null, false or the built-in
 * list; afterwards they delegate to MSCloudAdConfig. The nested classes, one per MSSource, map
 * that source and an ADStyle to an app key or a placement id. The two Torch classes share the
 * sInitialized flag: their init methods start the TorchAd SDK once, and many getters across the
 * nested classes return null until that flag is set.
 */
package com.qihoo.msadsdk.config;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.ak.torch.shell.TorchAd;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.comm.source.MSSourceFetcher;
import com.qihoo.msadsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 用户需要关注的公开类，可以从此获取平台信息
 */
public class MSAdConfig {

    /**
     * Fixed list of all 15 sources this class knows, in the order handed out as the fallback
     * before cloud data arrives. isSupported compares against this array, and sCurrentSources
     * starts as the very same array object.
     */
    private static final MSSource[] sSupportedSources = new MSSource[]
            {
                    MSSource.GDT,
                    MSSource.GDT_NATIVE,
                    MSSource.BAIDU,
                    MSSource.TOUTIAONVV,
                    MSSource.TOUTIAO_REWARD_V,
                    MSSource.GDT_REWARD_V,
                    MSSource.SSP_REWARD_V,
                    MSSource.VIVO_NATIVE,
                    MSSource.OPPO_NATIVE,
                    MSSource.TOUTIAOSP,
                    MSSource.TORCH_NATIVE,
                    MSSource.TORCH_ICON,
                    MSSource.DOTTING_ICON,
                    MSSource.WDJ_ICON,
                    MSSource.WSKP_COOPEN
            };

    /**
     * Fallback source list used while cloud data is not ready. It holds the same reference as
     * sSupportedSources, so a write into one would show in both; the readers in this class only
     * hand out a clone or a filtered copy of it.
     */
    private static MSSource[] sCurrentSources = sSupportedSources;
    /**
     * Becomes true once a Torch init call has started the TorchAd SDK, and false again if such a
     * call throws. It is volatile so getters can read it without taking the MSAdConfig.class lock
     * the writers hold. It gates the Torch getters and also every getSupportedSizes and getChannel
     * in this class, so those return null until a Torch init succeeds.
     */
    private static volatile boolean sInitialized = false;

    /**
     * Returns the candidate sources for an ad style, or null if the cloud lookup yields none. With
     * cloud data ready, all five arguments go to MSCloudAdConfig.getCloudSourcesForStyle; before
     * that only bNativeCheck matters, and the style, ordering and index arguments are ignored.
     * Either way the caller gets its own array, so reordering or overwriting its entries does not
     * touch the array it came from.
     */
    @Nullable
    public static MSSource[] getCurrentSource(ADStyle styleId, boolean bNativeCheck, boolean orderBySkew, int indexFromHead, boolean equalOrGreater) {
        MSSource[] sources = null;
        if (MSCloudAdConfig.sCloudDataReady) {
            sources = MSCloudAdConfig.getCloudSourcesForStyle(styleId, bNativeCheck, orderBySkew, indexFromHead, equalOrGreater);
        } else {
            // Offline fallback: with bNativeCheck only the sources whose isNative() is true are
            // kept, in array order; without it all 15 built-in sources are returned in their
            // declared order.
            sources = bNativeCheck ? getNativeSources() : sCurrentSources;
        }
        // The null check matters only for the cloud branch; the fallback branch always yields an
        // array, which is empty when no built-in source is native.
        if (null != sources) {
            // clone() copies the array itself, not the MSSource objects it refers to.
            sources = sources.clone();
        }

        return sources;
    }

    /**
     * Before cloud data is ready this answers false for any source and priority; after that the
     * answer comes entirely from MSCloudAdConfig.isSourceMatchPriority with the same three
     * arguments.
     */
    public static boolean isSourceMatchPriority(ADStyle styleId,@NonNull MSSource skew, int priority) {

        if (MSCloudAdConfig.sCloudDataReady) {
            return MSCloudAdConfig.isSourceMatchPriority(styleId,skew,priority);
        } else {
            return false;
        }
    }

    /**
     * Builds a new array holding only the native sources from sCurrentSources, in their original
     * order. For example, if 3 of the 15 entries report isNative(), the list is sized for 15 but
     * the returned array has length 3. With no native entry the result is an empty array, not
     * null.
     */
    private static MSSource[] getNativeSources() {
        MSSource[] sources = sCurrentSources.clone();
        ArrayList<MSSource> list = new ArrayList<MSSource>(sources.length);
        for(MSSource source : sources)
            if(source.isNative())
                list.add(source);
        return list.toArray(new MSSource[list.size()]);
    }

    /**
     * Compares by reference with ==, so a source matches only if it is the same object as an entry
     * of sSupportedSources (not sCurrentSources). A null argument matches nothing, and at most 15
     * entries are checked.
     */
    private static boolean isSupported(MSSource mssource) {

        for(MSSource ms: sSupportedSources) {
            if (ms == mssource) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether the cloud configuration can supply a placement for this style right now. It
     * asks MSSourceFetcher.fetchWithoutMark for a source, then asks MSCloudAdConfig for that
     * source's stub id for the style. Cloud data not being ready, or a null at either step, yields
     * false.
     */
    public static boolean hasValidAd(ADStyle styleId,Context context) {

        if (MSCloudAdConfig.sCloudDataReady) {
            // Any context that is not an Activity sets bappCtx to true. That includes an
            // application context, and also null, because instanceof is false for null.
            boolean bappCtx = context instanceof Activity?false:true;
            MSSource skewSrc = MSSourceFetcher.fetchWithoutMark(styleId,bappCtx);
            if(null != skewSrc) {
                // Only null counts as missing, so an empty stub id string still makes this method
                // return true.
                String stubId = MSCloudAdConfig.getAdStubId(skewSrc,styleId);
                if (stubId != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards a data-load result for one order id to MSCloudAdConfig. Before cloud data is ready,
     * or when orderId is null or empty, the call only logs and changes nothing.
     */
    public static void markShowAD(String orderId,boolean dataState) {

        // The log line runs on every call, before the guard, so ignored calls still record the
        // flag's value.
        LogUtils.LogD("markShowAD: MSCloudAdConfig.sCloudDataReady= " + MSCloudAdConfig.sCloudDataReady);
        if (MSCloudAdConfig.sCloudDataReady && !TextUtils.isEmpty(orderId) ) {
            MSCloudAdConfig.markAdStubForDataLoaded(orderId,dataState);
        }
    }

    /**
     * Lookups for the NEW_USER source. As in the other per-source classes, getAppId returns the
     * cloud key for the source, and each getter ending in PosID returns the stub id for one
     * ADStyle. All of them return null until cloud data is ready, and a null can also come from
     * MSCloudAdConfig itself, as the null check in hasValidAd shows.
     */
    public static final class NEW_USER extends MSAdInfo {

        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.NEW_USER);
            }
            return null;
        }


        public static String getSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {

                return MSCloudAdConfig.getAdStubId(MSSource.NEW_USER, ADStyle.STYLE_SPLASH);
            }
            return null;
        }

        /**
         * The Comm getters query the STYLE_GAME_* styles, which are separate keys from
         * STYLE_SPLASH and STYLE_EXIT, so the plain and Comm ids for a source can differ.
         */
        public static String getCommSplashPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.NEW_USER, ADStyle.STYLE_GAME_SP);
            }
            return null;
        }

        public static String getExitPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.NEW_USER, ADStyle.STYLE_EXIT);
            }
            return null;
        }

        public static String getCommExitPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.NEW_USER, ADStyle.STYLE_GAME_EXIT);
            }
            return null;
        }


        public static String getBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.NEW_USER, ADStyle.STYLE_BANNER);
            }
            return null;
        }


        public static String getIconPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.NEW_USER, ADStyle.STYLE_ICON);
            }
            return null;
        }

        public static String getGridPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.NEW_USER, ADStyle.STYLE_GRID);
            }
            return null;
        }
    }

    /**
     * Lookups for GDT_NATIVE. Compared with GDT, this class adds new-splash, insert-screen,
     * full-screen video, icon and grid ids, and it has no getSupportedSizes.
     */
    public static final class GDT_NATIVE extends MSAdInfo {

        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.GDT_NATIVE);
            }
            return null;
        }


        public static String getBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {

                return MSCloudAdConfig.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_BANNER);
            }
            return null;
        }

        public static String getSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {

                return MSCloudAdConfig.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_SPLASH);
            }
            return null;
        }


        public static String getCommSplashPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_GAME_SP);
            }
            return null;
        }

        /**
         * Queries STYLE_NEW_SP, a third splash style next to STYLE_SPLASH and STYLE_GAME_SP.
         */
        public static String getNewSplashPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_NEW_SP);
            }

            return null;
        }


        /**
         * Queries STYLE_GAME_IS, the insert-screen style; this needs only cloud data, not
         * sInitialized.
         */
        public static String getCommInsertScreenPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_GAME_IS);
            }


            return null;
        }

        /**
         * FULL_SCREEN_VIDEO lacks the STYLE_ prefix but is passed to getAdStubId the same way as
         * the other styles.
         */
        public static String getFullScreenVideoPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT_NATIVE, ADStyle.FULL_SCREEN_VIDEO);
            }


            return null;
        }

        public static String getExitPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_EXIT);
            }


            return null;
        }

        public static String getCommExitPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_GAME_EXIT);
            }


            return null;
        }
        /**
         * Queries STYLE_BANNER, the same style as getBannerPosID above, so both methods always
         * return the same value.
         */
        public static String getCommBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_BANNER);
            }
            return null;
        }

        public static String getIconPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_ICON);
            }
            return null;
        }

        public static String getGridPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_GRID);
            }
            return null;
        }
    }

    /**
     * Lookups for GDT: app key, banner, and splash and exit in plain and Comm form. There is no
     * Comm banner getter here.
     */
    public static final class GDT extends MSAdInfo {

        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.GDT);
            }
            return null;
        }


        public static String getBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT, ADStyle.STYLE_BANNER);
            }
            return null;
        }

        public static String getSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT, ADStyle.STYLE_SPLASH);
            }
            return null;
        }

        public static String getCommSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT, ADStyle.STYLE_GAME_SP);
            }
            return null;
        }

        public static String getExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT, ADStyle.STYLE_EXIT);
            }
            return null;
        }

        public static String getCommExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT, ADStyle.STYLE_GAME_EXIT);
            }
            return null;
        }

    }

    /**
     * The same six lookups as GDT, keyed by MSSource.BAIDU.
     */
    public static final class Baidu extends MSAdInfo {

        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.BAIDU);
            }
            return null;
        }

        public static String getBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.BAIDU, ADStyle.STYLE_BANNER);
            }
            return null;
        }


        public static String getSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {

                return MSCloudAdConfig.getAdStubId(MSSource.BAIDU, ADStyle.STYLE_SPLASH);
            }
            return null;
        }

        public static String getCommSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {

                return MSCloudAdConfig.getAdStubId(MSSource.BAIDU, ADStyle.STYLE_GAME_SP);
            }
            return null;
        }

        public static String getExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {

                return MSCloudAdConfig.getAdStubId(MSSource.BAIDU, ADStyle.STYLE_EXIT);
            }
            return null;
        }

        public static String getCommExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {

                return MSCloudAdConfig.getAdStubId(MSSource.BAIDU, ADStyle.STYLE_GAME_EXIT);
            }
            return null;
        }
    }


    /**
     * Lookups for MSSource.TOUTIAONVV. The guards differ by method: getSupportedSizes also needs
     * sInitialized, which only a Torch init sets, while the app key and position ids need only
     * cloud data.
     */
    public static final class TouTiaoNativeVerticalVideo extends MSAdInfo {


        /**
         * Finds the stub by order id rather than by source and style, and returns the stub's sizes
         * field itself. Null means cloud data is not ready, no Torch init has succeeded, or there
         * is no stub for that id.
         */
        @Nullable
        public static List<Pair<Integer, Integer>> getSupportedSizes(String  orderId){
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.sizes;
                }
            }
            return null;
        }

        public static String getSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.TOUTIAONVV, ADStyle.STYLE_SPLASH);
            }
            return null;
        }

        public static String getExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.TOUTIAONVV, ADStyle.STYLE_EXIT);
            }
            return null;
        }

        public static String getCommSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.TOUTIAONVV, ADStyle.STYLE_GAME_SP);
            }
            return null;
        }


        public static String getNewSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.TOUTIAONVV, ADStyle.STYLE_NEW_SP);
            }

            return null;
        }


        /**
         * Named getCommInsertScreenID here, unlike getCommInsertScreenPosID in other classes;
         * callers must use this spelling. It queries STYLE_GAME_IS.
         */
        public static String getCommInsertScreenID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.TOUTIAONVV, ADStyle.STYLE_GAME_IS);
            }
            return null;
        }

        public static String getFullScreenVideoPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.TOUTIAONVV, ADStyle.FULL_SCREEN_VIDEO);
            }

            return null;
        }


        public static String getCommExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.TOUTIAONVV, ADStyle.STYLE_GAME_EXIT);
            }
            return null;
        }

        /**
         * Queries STYLE_BANNER; this class has no separate getBannerPosID.
         */
        public static String getCommBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.TOUTIAONVV, ADStyle.STYLE_BANNER);
            }
            return null;
        }

        public static String getAppId() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.TOUTIAONVV);
            }
            return null;
        }
    }

    /**
     * Reward-video lookups for TOUTIAO_REWARD_V: only the app key and the STYLE_REWARD_VIDEO stub
     * id.
     */
    public static final class TouTiaoRewardVideo extends MSAdInfo {

        public static String getRewardVideoPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.TOUTIAO_REWARD_V, ADStyle.STYLE_REWARD_VIDEO);
            }

            return null;
        }

        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.TOUTIAO_REWARD_V);
            }
            return null;
        }

    }

    /**
     * The same two lookups as TouTiaoRewardVideo, keyed by GDT_REWARD_V.
     */
    public static final class GDTRewardVideo extends MSAdInfo {

        public static String getRewardVideoPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.GDT_REWARD_V, ADStyle.STYLE_REWARD_VIDEO);
            }

            return null;
        }

        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.GDT_REWARD_V);
            }
            return null;
        }
    }

    /**
     * Lookups for TOUTIAOSP: splash and exit ids in plain and Comm form, the app key, and
     * per-order sizes.
     */
    public static final class TouTiaoSplash extends MSAdInfo {

        public static String getSplashPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.TOUTIAOSP, ADStyle.STYLE_SPLASH);
            }
            return null;
        }

        public static String getCommSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.TOUTIAOSP, ADStyle.STYLE_GAME_SP);
            }
            return null;
        }

        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.TOUTIAOSP);
            }
            return null;

        }

        public static String getExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.TOUTIAOSP, ADStyle.STYLE_EXIT);
            }
            return null;
        }


        public static String getCommExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.TOUTIAOSP, ADStyle.STYLE_GAME_EXIT);
            }
            return null;
        }

        /**
         * Requires sInitialized as well as cloud data, so it returns null until one of the Torch
         * init methods has succeeded, even though TOUTIAOSP is not a Torch source.
         */
        @Nullable
        public static List<Pair<Integer, Integer>> getSupportedSizes(String  orderId){
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.sizes;
                }
            }
            return null;
        }

    }

    /**
     * Reward-video lookups for SSP_REWARD_V. Besides the app key and the STYLE_REWARD_VIDEO id, it
     * reads a per-order subId and channel from the stub found by order id.
     */
    public static final class SSPRewardVideo extends MSAdInfo {

        public static String getRewardVideoPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.SSP_REWARD_V, ADStyle.STYLE_REWARD_VIDEO);
            }
            return null;
        }

        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.SSP_REWARD_V);
            }
            return null;
        }

        /**
         * Checks only cloud readiness, so subId is available before any Torch init, while
         * getChannel below also needs sInitialized.
         */
        public static String getSubId(String orderId) {
            if (MSCloudAdConfig.sCloudDataReady) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.subId;
                }
            }
            return null;
        }

        @Nullable
        public static String getChannel(String orderId){
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.channel;
                }
            }
            return null;
        }

    }

    /**
     * Lookups for VIVO_NATIVE, with the same set of methods as OPPO_NATIVE. It reads per-order
     * sizes, channel and subId, and gives the app key plus ids for the banner, splash,
     * insert-screen, exit, icon and grid styles.
     */
    public static final class VIVO_NATIVE extends MSAdInfo {


        @Nullable
        public static List<Pair<Integer, Integer>> getSupportedSizes(String  orderId){
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.sizes;
                }
            }
            return null;
        }

        @Nullable
        public static String getChannel(String orderId){
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.channel;
                }
            }
            return null;
        }


        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.VIVO_NATIVE);
            }
            return null;
        }


        /**
         * All three per-order lookups in this class require sInitialized, so they return null
         * until a Torch init has succeeded.
         */
        @Nullable
        public static String getSubId(String orderId){
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.subId;
                }
            }
            return null;
        }

        public static String getBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.VIVO_NATIVE, ADStyle.STYLE_BANNER);
            }
            return null;
        }


        public static String getSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.VIVO_NATIVE, ADStyle.STYLE_SPLASH);
            }
            return null;
        }

        public static String getCommSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {

                return MSCloudAdConfig.getAdStubId(MSSource.VIVO_NATIVE, ADStyle.STYLE_GAME_SP);
            }
            return null;
        }

        /**
         * The name is spelled getCommInserScreenPosID in this class, and callers must use that
         * spelling. It queries STYLE_GAME_IS.
         */
        public static String getCommInserScreenPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.VIVO_NATIVE, ADStyle.STYLE_GAME_IS);
            }


            return null;
        }

        public static String getExitPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.VIVO_NATIVE, ADStyle.STYLE_EXIT);
            }


            return null;
        }

        public static String getCommExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.VIVO_NATIVE, ADStyle.STYLE_GAME_EXIT);
            }


            return null;
        }

        /**
         * Returns the same value as getBannerPosID, because both query STYLE_BANNER.
         */
        public static String getCommBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.VIVO_NATIVE, ADStyle.STYLE_BANNER);
            }
            return null;
        }

        public static String getIconPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.VIVO_NATIVE, ADStyle.STYLE_ICON);
            }
            return null;
        }

        public static String getGridPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.VIVO_NATIVE, ADStyle.STYLE_GRID);
            }
            return null;
        }
    }

    /**
     * The same lookups as VIVO_NATIVE, keyed by MSSource.OPPO_NATIVE, with the same sInitialized
     * guard on the three per-order getters.
     */
    public static final class OPPO_NATIVE extends MSAdInfo {

        @Nullable
        public static List<Pair<Integer, Integer>> getSupportedSizes(String  orderId){
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.sizes;
                }
            }
            return null;
        }

        @Nullable
        public static String getSubId(String orderId){
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.subId;
                }
            }
            return null;
        }

        @Nullable
        public static String getChannel(String orderId){
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.channel;
                }
            }
            return null;
        }

        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.OPPO_NATIVE);
            }
            return null;
        }

        public static String getBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.OPPO_NATIVE, ADStyle.STYLE_BANNER);
            }
            return null;
        }

        public static String getSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.OPPO_NATIVE, ADStyle.STYLE_SPLASH);
            }
            return null;
        }

        public static String getCommSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.OPPO_NATIVE, ADStyle.STYLE_GAME_SP);
            }
            return null;
        }

        public static String getCommInsertScreenPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.OPPO_NATIVE, ADStyle.STYLE_GAME_IS);
            }
            return null;
        }

        public static String getExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.OPPO_NATIVE, ADStyle.STYLE_EXIT);
            }
            return null;
        }

        public static String getCommExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.OPPO_NATIVE, ADStyle.STYLE_GAME_EXIT);
            }
            return null;
        }

        public static String getCommBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.OPPO_NATIVE, ADStyle.STYLE_BANNER);
            }
            return null;
        }

        public static String getIconPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.OPPO_NATIVE, ADStyle.STYLE_ICON);
            }
            return null;
        }

        public static String getGridPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.OPPO_NATIVE, ADStyle.STYLE_GRID);
            }
            return null;
        }
    }

    /**
     * Lookups for the TORCH_NATIVE source. Every getter here needs sInitialized as well as cloud
     * data, so init must have succeeded, in this class or in TORCH_ICON, before any of them
     * returns a value.
     */
    public static final class TORCH_NATIVE extends MSAdInfo{

        /**
         * Starts the TorchAd SDK with the cloud key of TORCH_NATIVE, at most once across both
         * Torch classes. The body runs under the MSAdConfig.class lock, so it serializes with
         * TORCH_ICON.init, which writes the same flag. Unlike the getters, it
         * does not check sCloudDataReady and relies only on getSourceKeyString returning a usable
         * key.
         */
        public static synchronized void init() {
            // The synchronized modifier first locks TORCH_NATIVE.class. This inner
            // MSAdConfig.class lock is the one shared with TORCH_ICON.init.
            synchronized (MSAdConfig.class) {
            try {

                String torchKey = MSCloudAdConfig.getSourceKeyString(MSSource.TORCH_NATIVE);
                LogUtils.LogD("torchKey = " + torchKey);
                // TextUtils.isEmpty is also true for null, so a null or empty key skips start-up
                // and leaves sInitialized unchanged. A flag that is already set also skips it,
                // which makes repeat calls no-ops.
                if (torchKey != null && !TextUtils.isEmpty(torchKey) && !sInitialized) {
                    // Uses MSAdPlugin's static application context and debug flag. sInitialized is
                    // set only after initSdk returns without throwing.
                    TorchAd.initSdk(MSAdPlugin.sAppContext, torchKey, MSAdPlugin.sDEBUG, false);
                    sInitialized = true;}
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in the block clears the flag, including one from the key lookup on
                // a later call, even when an earlier init had already set it. After that every
                // getter gated by sInitialized returns null again.
                sInitialized = false;
            }
            }
        }

        @Nullable
        public static List<Pair<Integer, Integer>> getSupportedSizes(String  orderId){
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.sizes;
                }
            }
            return null;
        }

        /**
         * Also requires sInitialized, so this returns null until init succeeds, even though init
         * itself reads the same key through getSourceKeyString.
         */
        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.TORCH_NATIVE);
            }
            return null;

        }


        public static String getSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady && sInitialized ) {
                return MSCloudAdConfig.getAdStubId(MSSource.TORCH_NATIVE, ADStyle.STYLE_SPLASH);
            }
            return null;
        }


        public static String getCommSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                return MSCloudAdConfig.getAdStubId(MSSource.TORCH_NATIVE, ADStyle.STYLE_GAME_SP);
            }
            return null;
        }

        public static String getExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                return MSCloudAdConfig.getAdStubId(MSSource.TORCH_NATIVE, ADStyle.STYLE_EXIT);
            }
            return null;
        }

        public static String getCommExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                return MSCloudAdConfig.getAdStubId(MSSource.TORCH_NATIVE, ADStyle.STYLE_GAME_EXIT);
            }
            return null;
        }

        public static String getBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                return MSCloudAdConfig.getAdStubId(MSSource.TORCH_NATIVE, ADStyle.STYLE_BANNER);
            }
            return null;
        }

        public static String getIconPosID() {
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                return MSCloudAdConfig.getAdStubId(MSSource.TORCH_NATIVE, ADStyle.STYLE_ICON);
            }
            return null;
        }

    }

    /**
     * Lookups for WSKP_COOPEN. It has the same position-id styles as GDT_NATIVE except new-splash,
     * plus a per-order subId and channel.
     */
    public static final class WSKP_COOPEN extends MSAdInfo {

        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.WSKP_COOPEN);
            }
            return null;
        }

        public static String getBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.WSKP_COOPEN, ADStyle.STYLE_BANNER);
            }
            return null;
        }

        public static String getSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.WSKP_COOPEN, ADStyle.STYLE_SPLASH);
            }
            return null;
        }

        public static String getCommSplashPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.WSKP_COOPEN, ADStyle.STYLE_GAME_SP);
            }
            return null;
        }

        public static String getCommInsertScreenPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.WSKP_COOPEN, ADStyle.STYLE_GAME_IS);
            }


            return null;
        }

        public static String getFullScreenVideoPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.WSKP_COOPEN, ADStyle.FULL_SCREEN_VIDEO);
            }


            return null;
        }

        public static String getExitPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.WSKP_COOPEN, ADStyle.STYLE_EXIT);
            }


            return null;
        }

        public static String getCommExitPosID() {

            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.WSKP_COOPEN, ADStyle.STYLE_GAME_EXIT);
            }


            return null;
        }
        public static String getCommBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.WSKP_COOPEN, ADStyle.STYLE_BANNER);
            }
            return null;
        }

        public static String getIconPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.WSKP_COOPEN, ADStyle.STYLE_ICON);
            }
            return null;
        }

        public static String getGridPosID() {
            if (MSCloudAdConfig.sCloudDataReady) {
                return MSCloudAdConfig.getAdStubId(MSSource.WSKP_COOPEN, ADStyle.STYLE_GRID);
            }
            return null;
        }

        /**
         * Checks only cloud readiness, while getChannel below also needs sInitialized. With cloud
         * data ready but no Torch init, subId can be non-null while channel is null.
         */
        @Nullable
        public static String getSubId(String  orderId){
            if (MSCloudAdConfig.sCloudDataReady) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.subId;
                }
            }
            return null;
        }

        @Nullable
        public static String getChannel(String orderId){
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.channel;
                }
            }
            return null;
        }

    }

    /**
     * Lookups for TORCH_ICON, which shares sInitialized with TORCH_NATIVE, so a successful init of
     * either class enables the getters of both.
     */
    public static final class TORCH_ICON extends MSAdInfo {

        /**
         * Same steps as TORCH_NATIVE.init, but with the TORCH_ICON key. If TORCH_NATIVE has
         * already started the SDK, this key is never passed to initSdk. Its body runs under the
         * same MSAdConfig.class lock as TORCH_NATIVE.init.
         */
        public static synchronized void init() {
            // The synchronized modifier locks TORCH_ICON.class first. Only this inner
            // MSAdConfig.class lock excludes TORCH_NATIVE.init running at the same time.
            synchronized (MSAdConfig.class) {
            try {

                String torchKey = MSCloudAdConfig.getSourceKeyString(MSSource.TORCH_ICON);
                LogUtils.LogD("torchKey = " + torchKey);
                if (torchKey != null && !TextUtils.isEmpty(torchKey) && !sInitialized) {
                    TorchAd.initSdk(MSAdPlugin.sAppContext, torchKey, MSAdPlugin.sDEBUG, false);
                    sInitialized = true;}
            } catch (Exception e) {
                e.printStackTrace();
                // As in TORCH_NATIVE.init, a failure here clears the shared flag and disables the
                // getters of both Torch classes.
                sInitialized = false;
            }
            }
        }

        @Nullable
        public static List<Pair<Integer, Integer>> getSupportedSizes(String  orderId){
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                AdStub stub = MSCloudAdConfig.getAdStubById(orderId);
                if (null != stub) {
                    return stub.sizes;
                }
            }
            return null;
        }

        /**
         * Returns the TORCH_ICON key once sInitialized is set, even if the SDK was started with
         * the TORCH_NATIVE key instead.
         */
        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.TORCH_ICON);
            }
            return null;

        }

        public static String getSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                return MSCloudAdConfig.getAdStubId(MSSource.TORCH_ICON, ADStyle.STYLE_SPLASH);
            }
            return null;
        }


        public static String getCommSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                return MSCloudAdConfig.getAdStubId(MSSource.TORCH_ICON, ADStyle.STYLE_GAME_SP);
            }
            return null;
        }

        public static String getExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                return MSCloudAdConfig.getAdStubId(MSSource.TORCH_ICON, ADStyle.STYLE_EXIT);
            }
            return null;
        }

        public static String getCommExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                return MSCloudAdConfig.getAdStubId(MSSource.TORCH_ICON, ADStyle.STYLE_GAME_EXIT);
            }
            return null;
        }

        /**
         * There is no plain getBannerPosID here; this Comm form queries STYLE_BANNER.
         */
        public static String getCommBannerPosID() {
            if (MSCloudAdConfig.sCloudDataReady && sInitialized) {
                return MSCloudAdConfig.getAdStubId(MSSource.TORCH_ICON, ADStyle.STYLE_BANNER);
            }
            return null;
        }


    }

    /**
     * Lookups keyed by MSSource.DOTTING_ICON: the app key plus splash and exit ids in plain and
     * Comm form. Unlike the Torch classes, only cloud readiness is checked.
     */
    public static final class DJ_ICON extends MSAdInfo{

        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady ) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.DOTTING_ICON);
            }
            return null;

        }


        public static String getSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady  ) {
                return MSCloudAdConfig.getAdStubId(MSSource.DOTTING_ICON, ADStyle.STYLE_SPLASH);
            }
            return null;
        }


        public static String getCommSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady ) {
                return MSCloudAdConfig.getAdStubId(MSSource.DOTTING_ICON, ADStyle.STYLE_GAME_SP);
            }
            return null;
        }

        public static String getExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady ) {
                return MSCloudAdConfig.getAdStubId(MSSource.DOTTING_ICON, ADStyle.STYLE_EXIT);
            }
            return null;
        }

        public static String getCommExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady ) {
                return MSCloudAdConfig.getAdStubId(MSSource.DOTTING_ICON, ADStyle.STYLE_GAME_EXIT);
            }
            return null;
        }
    }

    /**
     * The same five lookups as DJ_ICON, keyed by MSSource.WDJ_ICON, again checking only cloud
     * readiness.
     */
    public static final class WDJ_ICON extends MSAdInfo{

        public static String getAppId() {
            if (MSCloudAdConfig.sCloudDataReady ) {
                return MSCloudAdConfig.getSourceKeyString(MSSource.WDJ_ICON);
            }
            return null;

        }


        public static String getSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady  ) {
                return MSCloudAdConfig.getAdStubId(MSSource.WDJ_ICON, ADStyle.STYLE_SPLASH);
            }
            return null;
        }


        public static String getCommSplashPosID() {
            if (MSCloudAdConfig.sCloudDataReady ) {
                return MSCloudAdConfig.getAdStubId(MSSource.WDJ_ICON, ADStyle.STYLE_GAME_SP);
            }
            return null;
        }

        public static String getExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady ) {
                return MSCloudAdConfig.getAdStubId(MSSource.WDJ_ICON, ADStyle.STYLE_EXIT);
            }
            return null;
        }

        public static String getCommExitPosID() {
            if (MSCloudAdConfig.sCloudDataReady ) {
                return MSCloudAdConfig.getAdStubId(MSSource.WDJ_ICON, ADStyle.STYLE_GAME_EXIT);
            }
            return null;
        }
    }

}
