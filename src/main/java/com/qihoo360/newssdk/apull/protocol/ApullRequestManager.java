/*
 * Sends apull ad requests and hands back parsed templates. Each entry point fills a RequestApull
 * through buildRequest and runs it with fetch; in the network callback it parses the raw result
 * with ApullTemplateFactory and reports to its caller. The Listener variants turn an empty but
 * successful reply into a no-data code via finalCode, and the callback variant stays silent on
 * failure. The splash variant keeps a per-scene SplashCache, writing it on each non-empty reply
 * and reading it as a fallback.
 */
package com.qihoo360.newssdk.apull.protocol;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.cache.SplashCache;
import com.qihoo360.newssdk.apull.protocol.model.ApullContainer;
import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateFactory;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.network.impl.RequestNetworkSsp;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.apull.protocol.support.ApullActionCalc;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * apull 广告请求入口：建 RequestApull，经 RequestNetworkSsp 取回，由 ApullTemplateFactory 解析后回调。
 * 回调在网络线程上。
 */
public class ApullRequestManager {
    private static final String TAG = "ApullRequestManager";

    public interface Listener {
        /**
         * @param errno NetworkPerformance.NetworkPerf 的结果码；请求成功但没有模板时为 HTTP_SUCCESS_NODATA
         */
        void onResponse(ApullRequestBase request, List<ApullTemplateBase> templates, int errno);
    }

    public static void requestApull(Context context, SceneCommData scd, int action, String channel, int count, int sourceType,
                                    final Listener listener, JSONObject upreport) {
        // Same as the overload below, with no js bridge parameters.
        requestApull(context, scd, action, channel, count, sourceType, listener, upreport, null);
    }

    /**
     * @param jsb H5 页面（js bridge）带来的请求参数，原样随请求上送；没有时为 null
     */
    public static void requestApull(Context context, SceneCommData scd, int action, String channel, int count, int sourceType,
                                    final Listener listener, JSONObject upreport, JSONObject jsb) {
        final RequestApull request = buildRequest(scd, action, channel, count, sourceType, upreport);
        request.jsb = jsb;
        fetch(context, request, new RequestNetworkSsp.Listener() {
            @Override
            public void onResponse(Context context, long startTime, long endTime, ApullRequestBase request, String result, int resultCode) {
                // A null result skips parsing, but the listener is still called with null
                // templates and the network code.
                List<ApullTemplateBase> templates = result == null ? null
                        : ApullTemplateFactory.buildApullTemplate(context, startTime, endTime, request, result);
                if (listener != null) {
                    listener.onResponse(request, templates, finalCode(resultCode, templates));
                }
            }
        });
    }

    /**
     * 解析成功（哪怕没有模板）时回调 onSuccess，网络失败或解析失败时不回调
     */
    public static void requestApull(Context context, SceneCommData scd, int action, String channel, int count, int sourceType,
                                    final SimpleOnApullCallback callback, final JSONObject upreport) {
        final RequestApull request = buildRequest(scd, action, channel, count, sourceType, upreport);
        fetch(context, request, new RequestNetworkSsp.Listener() {
            @Override
            public void onResponse(Context context, long startTime, long endTime, ApullRequestBase request, String result, int resultCode) {
                // With no result or no callback, nothing is parsed and nothing is reported.
                if (result == null || callback == null) {
                    return;
                }
                List<ApullTemplateBase> templates = ApullTemplateFactory.buildApullTemplate(context, startTime, endTime, request, result);
                if (templates != null) {
                    callback.onSuccess(new ApullContainer(templates), result);
                }
            }
        });
    }

    /**
     * 开屏广告：只取 app、activity 和视频类 mv 模板。取到的模板存进开屏缓存；
     * 非预加载时如果这次没有取到，回调缓存里仍然有效的模板。
     */
    public static void requestSspSplash(Context context, SceneCommData scd, int action, String channel, int count, int sourceType,
                                        final Listener listener, JSONObject upreport, final boolean isPreLoad) {
        final RequestApull request = buildRequest(scd, action, channel, count, sourceType, upreport);
        // The key is read from the request's scene data after buildRequest has put a default in
        // place of a null scd.
        final String sceneKey = SceneKeyUtil.getFullId(request.sceneCommData.scene, request.sceneCommData.subscene, action, channel);
        fetch(context, request, new RequestNetworkSsp.Listener() {
            @Override
            public void onResponse(Context context, long startTime, long endTime, ApullRequestBase request, String result, int resultCode) {
                List<ApullTemplateBase> templates = result == null ? null
                        : ApullTemplateFactory.buildApullSplashTemplate(context, startTime, endTime, request, result);
                // Only a non-empty reply overwrites the cache, so an empty reply keeps the earlier
                // templates available.
                if (templates != null && templates.size() > 0) {
                    SplashCache.saveToCache(context, sceneKey, templates);
                } else if (!isPreLoad) {
                    // A preload that got nothing reports the fresh null or empty list; a normal
                    // request gets the still-valid cached templates instead, which may be an empty
                    // list.
                    templates = validCached(context, sceneKey);
                }
                if (NewsSDK.isDebug()) {
                    Log.d(TAG, "requestSspSplash preload:" + isPreLoad + " size:" + (templates == null ? 0 : templates.size()));
                }
                if (listener != null) {
                    // Example: HTTP_SUCCESS with an empty reply but two valid cached templates
                    // reports HTTP_SUCCESS, because finalCode looks at the list actually returned.
                    listener.onResponse(request, templates, finalCode(resultCode, templates));
                }
            }
        });
    }

    /** 在工作线程发出 request，结果交给 listener */
    private static void fetch(Context context, final RequestApull request, RequestNetworkSsp.Listener listener) {
        new RequestNetworkSsp(context, new RequestNetworkSsp.IRequestCreater() {
            @Override
            public ApullRequestBase createRequest() {
                // The creator hands back the same prebuilt request object each time it is asked.
                return request;
            }
        }, listener).fetch();
    }

    private static List<ApullTemplateBase> validCached(Context context, String sceneKey) {
        // Returns an empty list rather than null when nothing is cached or nothing cached is still
        // valid.
        List<ApullTemplateBase> valid = new ArrayList<ApullTemplateBase>();
        List<ApullTemplateBase> cached = SplashCache.loadFromCache(context, sceneKey);
        if (cached != null) {
            for (ApullTemplateBase base : cached) {
                if (SplashCache.isVaild(base)) {
                    valid.add(base);
                }
            }
        }
        return valid;
    }

    static RequestApull buildRequest(SceneCommData scd, int action, String channel, int count, int sourceType, JSONObject upreport) {
        RequestApull request = new RequestApull();
        // A null scd is replaced by a fresh SceneCommData so the scene fields below can be read.
        request.sceneCommData = scd != null ? scd : new SceneCommData();
        request.action = action;
        // apullAction is derived from scene and subscene, separately from the caller's action.
        request.apullAction = ApullActionCalc.getAction(request.sceneCommData.scene, request.sceneCommData.subscene);
        request.channel = channel;
        request.count = count;
        request.sourceType = sourceType;
        request.upReport = upreport;
        return request;
    }

    private static int finalCode(int resultCode, List<ApullTemplateBase> templates) {
        // Only HTTP_SUCCESS is rewritten: a success with null or no templates becomes
        // HTTP_SUCCESS_NODATA, while any other code, such as a failure, passes through even when
        // cached templates exist.
        if (resultCode == NetworkPerformance.NetworkPerf.HTTP_SUCCESS && (templates == null || templates.size() == 0)) {
            return NetworkPerformance.NetworkPerf.HTTP_SUCCESS_NODATA;
        }
        return resultCode;
    }
}
