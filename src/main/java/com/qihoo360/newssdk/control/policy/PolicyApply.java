/*
 * Runs one mixed feed request per scene, channel and action: a configured mix policy picks source
 * types for each slot, the content and SSP servers are queried for those types, and the results
 * are merged back into slot order. requestByPolicy builds a PolicyContext and stores it in
 * CONTEXT_MAP under the scene key. The two response listeners fill that context's slots and then
 * call ResponseCheck. ResponseCheck also runs from TimeCheck timers, and it ends the context once
 * every requested source has answered or a time limit has passed. The merged list goes to the
 * caller's PolicyListener.
 */
package com.qihoo360.newssdk.control.policy;

import android.content.Context;
import android.util.SparseArray;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.control.defaultad.LocalAdManager;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.proxy.adxsdk.TorchAdUtils;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestNews;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateNews;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateVideo;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PolicyApply {

    private static final String TAG = "PolicyApply";
    private static final boolean DEBUG = NewsSDK.isDebug();
    /**
     * Picks which content request requestByPolicy sends for NEWS slots; REQUEST_TYPE_NONE, used
     * for splash, sends no content request.
     */
    private static final int REQUEST_TYPE_NONE = 0;
    private static final int REQUEST_TYPE_NEWS = 1;
    private static final int REQUEST_TYPE_RELATE_NEWS = 2;
    private static final int REQUEST_TYPE_RELATE_VIDEO = 3;
    private static final int REQUEST_TYPE_RELATE_VIDEO_RAW = 4;

    /**
     * One bit per source type, shared by the request mask and the response mask so the two can be
     * compared with ==, e.g. a NEWS plus SSP request gives 1 | 2 = 3.
     */
    private static final int NEWS_MASK = 1;
    private static final int SSP_MASK = 1 << 1;
    private static final int MV_MASK = 1 << 2;
    private static final int TT_MASK = 1 << 3;
    private static final int GDT_MASK = 1 << 4;
    private static final int ADX_MASK = 1 << 5;
    private static final int SSP_SPLASH_MASK = 1 << 6;
    private static final int GDT_SPLASH_MASK = 1 << 7;
    private static final int ADX_SPLASH_MASK = 1 << 8;

    /**
     * Single shared listeners: they hold no state and find their PolicyContext from the request's
     * scene key.
     */
    private static final NewsPolicyLinstener newsPolicyListener = new NewsPolicyLinstener();
    private static final ApullPolicyLinstener apullPolicyListener = new ApullPolicyLinstener();
    /**
     * At most one pending PolicyContext per full scene key; every read and write happens while
     * synchronized on this map.
     */
    private static final Map<String, PolicyContext> CONTEXT_MAP = new HashMap<>();
    /**
     * Policy requests run on two pooled threads; the scheduler runs the TimeCheck passes that poll
     * pending contexts.
     */
    private static ExecutorService sRequestExecutors = Executors.newFixedThreadPool(2);
    private static ScheduledThreadPoolExecutor sTimerScheduler = new ScheduledThreadPoolExecutor(2);

    /**
     * Gets the merged, slot-ordered list, or null when no usable policy exists for the scene key.
     */
    public interface PolicyListener {
        void onResponse(List<TemplateBase> data);
    }

    //调用协议策略，资讯类型广告
    public static void requestNewsByPolicy(Context context, SceneCommData scd, int action, String channel, long newestShowtime, long oldestShowtime, PolicyListener listener) {
        // Default news entry point: it uses the default policy as a fallback, sends no remote key
        // info and is not a preload.
        requestByPolicyAsyc(REQUEST_TYPE_NEWS, context, scd, action, channel, newestShowtime, oldestShowtime, listener, null, null, true, false);
    }

    public static void requestNewsByPolicy(Context context, SceneCommData scd, int action, String channel, long newestShowtime, long oldestShowtime, PolicyListener listener, JSONObject remote_key_info) {
        requestByPolicyAsyc(REQUEST_TYPE_NEWS, context, scd, action, channel, newestShowtime, oldestShowtime, listener, remote_key_info, null, true, false);
    }

    /**
     * Same as above, but the caller chooses whether PolicyConfig may fall back to a default
     * policy.
     */
    public static void requestNewsByPolicy(Context context, SceneCommData scd, int action, String channel, long newestShowtime, long oldestShowtime, PolicyListener listener, JSONObject remote_key_info, boolean useDefaultPolicy) {
        requestByPolicyAsyc(REQUEST_TYPE_NEWS, context, scd, action, channel, newestShowtime, oldestShowtime, listener, remote_key_info, null, useDefaultPolicy, false);
    }

    //调用协议策略，资讯类型关联文章
    public static void requestRelateNewsByPolicy(Context context, SceneCommData scd, int action, String pageId, long newestShowtime, long oldestShowtime, PolicyListener listener, JSONObject remote_key_info, String channel) {
        // For related requests the pageId travels in the channel argument, and the real channel is
        // passed as option_url to the request manager.
        requestByPolicyAsyc(REQUEST_TYPE_RELATE_NEWS, context, scd, action, pageId, newestShowtime, oldestShowtime, listener, remote_key_info, channel, true, false);
    }

    //调用协议策略，视频类型关联视频
    public static void requestRelateVideoByPolicy(Context context, SceneCommData scd, int action, String pageId, long newestShowtime, long oldestShowtime, PolicyListener listener, JSONObject remote_key_info, String channel) {
        requestByPolicyAsyc(REQUEST_TYPE_RELATE_VIDEO, context, scd, action, pageId, newestShowtime, oldestShowtime, listener, remote_key_info, channel, true, false);
    }

    //调用协议策略，视频类型播放视频
    public static void requestRelateVideoRawByPolicy(Context context, SceneCommData scd, int action, String pageId, long newestShowtime, long oldestShowtime, PolicyListener listener, JSONObject remote_key_info, String channel) {
        requestByPolicyAsyc(REQUEST_TYPE_RELATE_VIDEO_RAW, context, scd, action, pageId, newestShowtime, oldestShowtime, listener, remote_key_info, channel, true, false);
    }

    /**
     * Splash requests use REQUEST_TYPE_NONE, so NEWS slots in a splash policy send no content
     * request; only SSP and SSP_SPLASH sources are asked.
     */
    public static void requestSplashByPolicy(Context context, SceneCommData scd, int action, String pageId, PolicyListener listener, JSONObject remote_key_info, boolean useDefaultPolicy, boolean isPreLoad) {
        requestByPolicyAsyc(REQUEST_TYPE_NONE, context, scd, action, pageId, 0, 0, listener, remote_key_info, null, useDefaultPolicy, isPreLoad);
    }


    /**
     * Only the application context is captured by the queued task, so the caller's context is not
     * kept alive while the request waits on the pool.
     */
    private static void requestByPolicyAsyc(final int requestType, final Context context, final SceneCommData scd, final int action, final String channel, final long newestShowtime, final long oldestShowtime, final PolicyListener listener, final JSONObject remote_key_info, final String option_url, final boolean useDefaultPolicy, final boolean isPreLoad) {
        final Context applicationContext = context.getApplicationContext();
        sRequestExecutors.submit(new Runnable() {
            @Override
            public void run() {
                requestByPolicy(requestType, applicationContext, scd, action, channel, newestShowtime, oldestShowtime, listener, remote_key_info, option_url, useDefaultPolicy, isPreLoad);
            }
        });
    }

    /**
     * Runs on a pool thread. It allocates candidate sources per slot, counts them per type,
     * registers a PolicyContext with a first TimeCheck, and then sends the network requests whose
     * listeners fill that context.
     */
    static void requestByPolicy(final int requestType, final Context context, final SceneCommData scd, final int action, final String channel, final long newestShowtime, final long oldestShowtime, final PolicyListener listener, final JSONObject remote_key_info, final String option_url, final boolean useDefaultPolicy, final boolean isPreLoad) {

        // The same key is rebuilt from each response's request fields, which ties responses back
        // to this context.
        String sceneKey = SceneKeyUtil.getFullId(scd.scene, scd.subscene, action, channel);
        synchronized (CONTEXT_MAP) {
            // Drops any context still pending for this key, so an earlier request for the same
            // scene is replaced and its listener is not called from here.
            CONTEXT_MAP.remove(sceneKey);
        }
        Policy policy = PolicyConfig.getSupportedPolicy(sceneKey, useDefaultPolicy);

        // With no policy, or a policy with no slots, the caller gets null straight away on this
        // pool thread, and no context or timer is created.
        if (policy == null || policy.mix_ad_policy == null || policy.mix_ad_policy.size() <= 0) {
            listener.onResponse(null);
            return;
        }

        // Drawn once per request, in the range 0 to 99, and shared by every RANDOM slot. A source
        // with begin 0 and end 30 is picked when the key is 0 to 29, which is about 30 percent of
        // requests.
        int randomKey = new Random().nextInt(100);
        int buketKey = PolicyConfig.getBuketKey();

        //计算初始化
        SparseArray<List<TypedTemplateWapper>> allocedTemplateWapper = new SparseArray<>();
        // Slot index equals the position in mix_ad_policy, and every slot gets a list, even an
        // empty one, so SparseArray keys run 0 to n-1 and get(i) can be used as a position later.
        for (int index = 0; index < policy.mix_ad_policy.size(); index++) {
            List<TypedTemplateWapper> allocedWapperList = new ArrayList<>();
            Policy.AdPolicy adPolicy = policy.mix_ad_policy.get(index);
            if (adPolicy != null && adPolicy.sources != null && adPolicy.sources.size() > 0) {
                for (Policy.Source source : adPolicy.sources) {
                    // FIXED keeps every typed source, so one slot can hold several candidates;
                    // getResponse later shows the first one that received a template.
                    if (adPolicy.policy_type == PolicyConst.POLICY_TYPE_FIXED) {
                        if (source.source_type != null) {
                            allocedWapperList.add(new TypedTemplateWapper(source.source_type, 0, adPolicy));
                        }
                        continue;
                    }
                    // Ranges are half-open [policy_begin, policy_end), so adjacent ranges such as
                    // 0-50 and 50-100 never both match one key.
                    if (adPolicy.policy_type == PolicyConst.POLICY_TYPE_RANDOM) {//命中规则
                        if (source.source_type != null && randomKey >= source.policy_begin && randomKey < source.policy_end) {
                            allocedWapperList.add(new TypedTemplateWapper(source.source_type, 0, adPolicy));
                        }
                        continue;
                    }
                    // Same range test as RANDOM, but against the bucket key from PolicyConfig
                    // rather than a fresh random number.
                    if (adPolicy.policy_type == PolicyConst.POLICY_TYPE_BUCKET) {//命中规则
                        if (source.source_type != null && buketKey >= source.policy_begin && buketKey < source.policy_end) {
                            allocedWapperList.add(new TypedTemplateWapper(source.source_type, 0, adPolicy));
                        }
                        continue;
                    }
                    // Only PRIORITY keeps the source's own policy value as the wrapper priority;
                    // the other types store 0. Policy types other than these four add no
                    // candidates.
                    if (adPolicy.policy_type == PolicyConst.POLICY_TYPE_PRIORITY) {//优先级
                        if (source.source_type != null) {
                            allocedWapperList.add(new TypedTemplateWapper(source.source_type, source.policy, adPolicy));
                        }
                    }
                }
            }

            allocedTemplateWapper.put(index, allocedWapperList);
        }

        int requestMask = 0;
        int newsCount = 0;
        int sspCount = 0;
        int mvCount = 0;
        int adxCount = 0;
        int adxSplashCount = 0;
        int ttCount = 0;
        int sspSplashCount = 0;

        // Each count is the number of slot candidates of that type, and it becomes the item count
        // asked from that source. A mask bit is set only when its count is above zero. ADX counts
        // grow only once TorchAdUtils is initialised. Only the NEWS, SSP and SSP splash bits are
        // kept, as only those sources are requested below.
        for (int i = 0; i < allocedTemplateWapper.size(); i++) {
            List<TypedTemplateWapper> list = allocedTemplateWapper.get(i);
            if (list == null || list.size() <= 0) {
                continue;
            }
            for (TypedTemplateWapper wapper : list) {
                if (wapper.type == PolicyConst.SOURCETYPE.NEWS) {
                    ++newsCount;
                    requestMask |= NEWS_MASK;
                } else if (wapper.type == PolicyConst.SOURCETYPE.SSP) {
                    ++sspCount;
                    requestMask |= SSP_MASK;
                } else if (wapper.type == PolicyConst.SOURCETYPE.MV) {
                    ++mvCount;
                    requestMask |= MV_MASK;
                } else if (wapper.type == PolicyConst.SOURCETYPE.TT) {
                    ++ttCount;
                    requestMask |= TT_MASK;
                } else if (wapper.type == PolicyConst.SOURCETYPE.ADX) {
                    if (TorchAdUtils.isInited()) {
                        ++adxCount;
                        requestMask |= ADX_MASK;
                    }
                } else if (wapper.type == PolicyConst.SOURCETYPE.SSP_SPLASH) {
                    ++sspSplashCount;
                    requestMask |= SSP_SPLASH_MASK;
                } else if (wapper.type == PolicyConst.SOURCETYPE.ADX_SPLASH) {
                    if (TorchAdUtils.isInited()) {
                        ++adxSplashCount;
                        requestMask |= ADX_SPLASH_MASK;
                    }
                }
            }
        }
        requestMask &= NEWS_MASK | SSP_MASK | SSP_SPLASH_MASK;

        // The context is stored before any request goes out, so a fast response always finds it.
        // The first check runs after timeToCheck, which is 300 ms.
        synchronized (CONTEXT_MAP) {
            int time = scd.getTimeToWait(action);
            // timeToWait comes from the scene data for this action, and it bounds the wait after
            // the first response.
            PolicyContext policyContext = new PolicyContext(scd.scene, scd.subscene, action, channel, time, 300, System.currentTimeMillis(), requestMask, policy, allocedTemplateWapper, listener);
            CONTEXT_MAP.put(sceneKey, policyContext);
            sTimerScheduler.schedule(new TimeCheck(), policyContext.timeToCheck, TimeUnit.MILLISECONDS);
        }

        Logger.d(TAG, "request randomKey:" + randomKey);
        Logger.d(TAG, "request buketKey:" + buketKey);
        Logger.d(TAG, "request requestMask:" + requestMask);
        Logger.d(TAG, "request newsCount:" + newsCount);
        Logger.d(TAG, "request sspCount:" + sspCount);
        Logger.d(TAG, "request mvCount:" + mvCount);
        Logger.d(TAG, "request ttCount:" + ttCount);
        Logger.d(TAG, "request adxCount:" + adxCount);
        Logger.d(TAG, "request sspSplashCount:" + sspSplashCount);
        Logger.d(TAG, "request adxSplashCount:" + adxSplashCount);
        Logger.d(TAG, "request timewait:" + scd.getTimeToWait(action) + "，sceneKey ==" + sceneKey);

        // Asks the content server for newsCount items, which is one per NEWS candidate across all
        // slots.
        if (newsCount > 0) {
            if (requestType == REQUEST_TYPE_NEWS) {
                RequestManager.requestNews(context, scd, action, channel, newsCount, newestShowtime,oldestShowtime, newsPolicyListener);
            } else if (requestType == REQUEST_TYPE_RELATE_NEWS) {
                RequestManager.requestRelateNews(context, scd, action, channel, option_url, newsCount, newsPolicyListener);
            } else if (requestType == REQUEST_TYPE_RELATE_VIDEO) {
                RequestManager.requestRelateVideo(context, scd, action, channel, option_url, newsCount, newsPolicyListener);
            } else if (requestType == REQUEST_TYPE_RELATE_VIDEO_RAW) {
                RequestManager.requestRelateVideoRaw(context, scd, action, channel, option_url, newsCount, newsPolicyListener);
            }
        }

        // SSP requests use scene data derived for the ad side, but their responses still carry the
        // scene, subscene, action and channel that ApullPolicyLinstener uses to rebuild this
        // sceneKey.
        SceneCommData apullScd = SceneCommData.createApullSceneData(scd);
        Policy.create(Policy.toJson(policy));
        // The SSP source type code is sent with the request, so the response listener can parse it
        // back into the slot type to fill.
        if (sspCount > 0) {
            ApullRequestManager.requestApull(context, apullScd, action, channel, sspCount, PolicyConst.SOURCETYPE.SSP.getTypeCode(), apullPolicyListener, remote_key_info);
        }

        if (sspSplashCount > 0) {
            ApullRequestManager.requestSspSplash(context, apullScd, action, channel, sspSplashCount, PolicyConst.SOURCETYPE.SSP_SPLASH.getTypeCode(), apullPolicyListener, remote_key_info, isPreLoad);
        }
    }

    /**
     * One candidate for a slot: the source type it expects, its policy entry, and the template
     * filled in once a response of that type arrives.
     */
    static class TypedTemplateWapper {
        public final PolicyConst.SOURCETYPE type;
        public final int priority;
        /**
         * Null until addTemplate or fixIndex assigns a response item, and non-null marks the
         * wrapper as taken.
         */
        public TemplateBase template;
        public final Policy.AdPolicy adPolicy;

        TypedTemplateWapper(PolicyConst.SOURCETYPE type, int priority, Policy.AdPolicy adPolicy) {
            this.type = type;
            this.priority = priority;
            this.adPolicy = adPolicy;
        }
    }

    /**
     * Shared state for one pending request. Listeners and ResponseCheck change it only under the
     * CONTEXT_MAP lock.
     */
    static class PolicyContext {

        final int scene;
        final int subscene;
        final int action;
        final String channel;
        /**
         * Milliseconds to wait after the first response before answering with whatever has
         * arrived.
         */
        final int timeToWait;
        /**
         * Delay in milliseconds between ResponseCheck timer passes.
         */
        final int timeToCheck;
        /**
         * Hard limit counted from requestTs, whether or not any response has come.
         */
        final int requestTimeLimit;

        final long requestTs;
        final int requestMask;
        /**
         * Stays 0 until the first response arrives, and ResponseCheck treats 0 as not started.
         */
        long firstResponseTime = 0;
        int responseMask = 0;
        final SparseArray<List<TypedTemplateWapper>> allocedTemplateWapper;
        final PolicyListener listener;
        final Policy policy;

        PolicyContext(int scene, int subscene, int action, String channel, int timeToWait, int timeToCheck, long requestTs, int requestMask, Policy policy, SparseArray<List<TypedTemplateWapper>> allocedTemplateWapper, PolicyListener listener) {
            this.scene = scene;
            this.subscene = subscene;
            this.action = action;
            this.channel = channel;
            this.timeToWait = timeToWait;
            this.timeToCheck = timeToCheck;
            // Never under 5000 ms: a timeToWait of 2000 gives max(2000, 6000) - 1000 = 5000, while
            // 8000 gives 7000.
            this.requestTimeLimit = Math.max(timeToWait, 6000) - 1000;
            this.requestTs = requestTs;
            this.requestMask = requestMask;
            this.allocedTemplateWapper = allocedTemplateWapper;
            this.listener = listener;
            this.policy = policy;
        }

        /**
         * Items go one at a time into the first free slot of their type. Items beyond the free
         * slots are dropped, and a null list adds nothing.
         */
        void addResponse(PolicyConst.SOURCETYPE type, List<TemplateBase> templates) {
            if (templates == null) {
                return;
            }
            for (TemplateBase t : templates) {
                addTemplate(type, t);
            }
        }

        /**
         * Bits are only ever OR-ed in, so a second response of the same type changes nothing. A
         * null type, from an unknown source code, sets no bit.
         */
        void addResponseMask(PolicyConst.SOURCETYPE type) {
            if (type == null) {
                return;
            }
            switch (type) {
                case NEWS:
                    responseMask |= NEWS_MASK;
                    break;
                case SSP:
                    responseMask |= SSP_MASK;
                    break;
                case MV:
                    responseMask |= MV_MASK;
                    break;
                case TT:
                    responseMask |= TT_MASK;
                    break;
                case GDT:
                    responseMask |= GDT_MASK;
                    break;
                case ADX:
                    responseMask |= ADX_MASK;
                    break;
                case SSP_SPLASH:
                    responseMask |= SSP_SPLASH_MASK;
                    break;
                case GDT_SPLASH:
                    responseMask |= GDT_SPLASH_MASK;
                    break;
                case ADX_SPLASH:
                    responseMask |= ADX_SPLASH_MASK;
                    break;
            }
        }

        /**
         * Builds the final list with at most one item per slot, in slot order. If every chosen SSP
         * slot came back empty, local default ads fill those slots first. Items are then reindexed
         * from 0.
         */
        List<TemplateBase> getResponse() {
            List<TypedTemplateWapper> allTypedWapper = new ArrayList<>();
            int emptySSPTemplateCount = 0;
            int nonEmptySSPTemplateCount = 0;
            for (int i = 0; i < allocedTemplateWapper.size(); i++) {
                List<TypedTemplateWapper> list = allocedTemplateWapper.get(i);
                TypedTemplateWapper wapper = getTypedTemplate(list);
                if (wapper != null) {
                    allTypedWapper.add(wapper);
                    if (wapper.type == PolicyConst.SOURCETYPE.SSP) {
                        if (wapper.template == null) {
                            ++emptySSPTemplateCount;
                        } else {
                            ++nonEmptySSPTemplateCount;
                        }
                    }
                }
            }

            // Defaults are used only when no SSP slot got a real ad. If even one SSP slot is
            // filled, the empty SSP slots are simply skipped below.
            if (emptySSPTemplateCount > 0 && nonEmptySSPTemplateCount == 0) {
                List<TemplateBase> defaultAdList = LocalAdManager.getLocalAds(scene, subscene, action, channel, emptySSPTemplateCount);
                Logger.d(TAG, "getResponse emptySspCount:" + emptySSPTemplateCount + " defaultAdList:" + defaultAdList.size());
                // Each default fills the next empty SSP wrapper. If fewer defaults come back than
                // there are empty slots, the last ones stay empty.
                for (TemplateBase t : defaultAdList) {
                    for (TypedTemplateWapper wapper : allTypedWapper) {
                        if (wapper.type == PolicyConst.SOURCETYPE.SSP && wapper.template == null) {
                            wapper.template = t;
                            Logger.d(TAG, "getResponse add default ad:" + t);
                            break;
                        }
                    }
                }
            }

            // Example: slots [NEWS filled, SSP empty, NEWS empty, SSP filled] give only the first
            // news item. The empty SSP slot is skipped, and the empty NEWS slot stops the loop
            // before the last SSP ad.
            List<TemplateBase> responseList = new ArrayList<>();
            for (TypedTemplateWapper wapper : allTypedWapper) {
                if (wapper.template != null) {
                    responseList.add(wapper.template);
                } else {
                    // An empty ad slot is skipped, but an empty NEWS or TT slot ends the list, so
                    // ads never follow a gap in the content.
                    if (wapper.type == PolicyConst.SOURCETYPE.NEWS || wapper.type == PolicyConst.SOURCETYPE.TT) {
                        //资讯位没有数据时停止追加后续结果
                        break;
                    }
                }
            }
            // index is rewritten to the position in the returned list, so skipped and cut slots
            // leave no gaps.
            if (responseList.size() > 0) {
                for (int i = 0; i < responseList.size(); i++) {
                    responseList.get(i).index = i;
                }
            }
            return responseList;
        }

        /**
         * Places each item in the first free slot of its type and sets the item's index to that
         * slot's position. Items that find no free slot are removed from the caller's list.
         */
        public void fixIndex(PolicyConst.SOURCETYPE type, List<TemplateBase> data) {
            if (data == null) {
                return;
            }
            Iterator<TemplateBase> dataIter = data.iterator();
            while (dataIter.hasNext()) {
                TemplateBase t = dataIter.next();
                boolean foundSlot = false;
                for (int i = 0; i < allocedTemplateWapper.size(); i++) {
                    List<TypedTemplateWapper> allocedList = allocedTemplateWapper.get(i);
                    if (allocedList != null && allocedList.size() > 0) {
                        for (TypedTemplateWapper wapper : allocedList) {
                            // Only the first free wrapper of the matching type in slot order is
                            // taken. Each later item of the same type goes to the next free one.
                            if (wapper.type == type && wapper.template == null) {
                                wapper.template = t;
                                t.index = i;
                                if(wapper.adPolicy!=null&&wapper.template!=null) {
                                    wapper.template.areaTitle = wapper.adPolicy.areaTitle;
                                }
                                foundSlot = true;
                                break;
                            }
                        }
                    }
                    if (foundSlot) {
                        break;
                    }
                }
                if (!foundSlot) {
                    dataIter.remove();
                }
            }
        }

        /**
         * Same slot search as fixIndex, but it leaves index alone and drops an unplaced item
         * silently.
         */
        private void addTemplate(PolicyConst.SOURCETYPE type, TemplateBase template) {
            for (int i = 0; i < allocedTemplateWapper.size(); i++) {
                List<TypedTemplateWapper> list = allocedTemplateWapper.get(i);
                if (list != null && list.size() > 0) {
                    for (TypedTemplateWapper wapper : list) {
                        if (wapper.type == type && wapper.template == null) {
                            wapper.template = template;
                            if(wapper.adPolicy!=null&&wapper.template!=null) {
                                wapper.template.areaTitle = wapper.adPolicy.areaTitle;
                            }
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Returns the first candidate in list order that has a template. If none has one, it
         * returns the first candidate, so that getResponse can still see the slot's type; for an
         * empty list it returns null.
         */
        private TypedTemplateWapper getTypedTemplate(List<TypedTemplateWapper> allocedList) {
            TypedTemplateWapper firstWapper = null;
            if (allocedList == null || allocedList.size() <= 0) {
                return firstWapper;
            }
            for (TypedTemplateWapper wapper : allocedList) {
                if (firstWapper == null) {
                    firstWapper = wapper;
                }
                if (wapper.template != null) {
                    return wapper;
                }
            }
            return firstWapper;
        }
    }

    private static class ApullPolicyLinstener extends ApullRequestListener {
        @Override
        public void onApullResponse(ApullRequestBase request, List<TemplateBase> apullData, int errorCode) {

            int scene = request.sceneCommData.scene;
            int subscene = request.sceneCommData.subscene;
            int action = request.action;
            String channel = request.channel;
            // The source type comes from the code sent with the request, which tells apart SSP and
            // SSP_SPLASH responses for the same scene key.
            PolicyConst.SOURCETYPE type = PolicyConst.SOURCETYPE.valueParse(request.sourceType);

            if (NewsSDK.isDebug()) {
                Logger.d(TAG, "ApullPolicyLinstener onResponse " + conventTypeToString(type) + " size:" + (apullData == null ? null : apullData.size()));
            }

            String sceneKey = SceneKeyUtil.getFullId(scene, subscene, action, channel);
            synchronized (CONTEXT_MAP) {
                PolicyContext pc = CONTEXT_MAP.get(sceneKey);
                if (pc != null) {
                    // Only the first response of any type starts the timeToWait countdown checked
                    // in ResponseCheck.
                    if (pc.firstResponseTime == 0) {
                        pc.firstResponseTime = System.currentTimeMillis();
                    }
                    // The bit is set even when the data is null, whatever the error code, so a
                    // failed source counts as answered and does not hold back completion.
                    pc.addResponseMask(type);
                    pc.addResponse(type, apullData);
                }
            }

            // Checks all pending contexts, not only this one, and it runs on the thread that
            // delivered the response.
            ResponseCheck();
        }
    }

    private static class NewsPolicyLinstener implements RequestManager.Listener {

        @Override
        public void onResponse(RequestBase request, List<TemplateBase> data, int errorCode) {
            Logger.d(TAG, "NewsPolicyLinstener onResponse");
            int scene = 0;
            int subscene = 0;
            int action = 0;
            String channel = null;
            PolicyConst.SOURCETYPE type = null;
            // Each request class maps to NEWS, the type of the content slots. For a request of any
            // other class the key is built from zeros and a null channel, and the type stays null.
            if (request instanceof RequestNews) {
                scene = ((RequestNews) request).sceneCommData.scene;
                subscene = ((RequestNews) request).sceneCommData.subscene;
                action = ((RequestNews) request).action;
                channel = ((RequestNews) request).channel;
                type = PolicyConst.SOURCETYPE.NEWS;
            } else if (request instanceof RequestRelateNews) {
                scene = ((RequestRelateNews) request).sceneCommData.scene;
                subscene = ((RequestRelateNews) request).sceneCommData.subscene;
                action = ((RequestRelateNews) request).action;
                channel = ((RequestRelateNews) request).channel;
                type = PolicyConst.SOURCETYPE.NEWS;
            } else if (request instanceof RequestRelateVideo) {
                scene = ((RequestRelateVideo) request).sceneCommData.scene;
                subscene = ((RequestRelateVideo) request).sceneCommData.subscene;
                action = ((RequestRelateVideo) request).action;
                channel = ((RequestRelateVideo) request).channel;

                type = PolicyConst.SOURCETYPE.NEWS;
            }
            if (data != null) {
                Logger.d(TAG, "NewsPolicyLinstener onResponse " + conventTypeToString(type) + " size:" + data.size());
            }

            String sceneKey = SceneKeyUtil.getFullId(scene, subscene, action, channel);
            synchronized (CONTEXT_MAP) {
                PolicyContext pc = CONTEXT_MAP.get(sceneKey);
                if (pc != null) {
                    if (pc.firstResponseTime == 0) {
                        pc.firstResponseTime = System.currentTimeMillis();
                    }
                    pc.addResponseMask(type);
                    pc.addResponse(type, data);
                }
            }

            ResponseCheck();
        }
    }

    /**
     * Each timer pass checks every pending context at once.
     */
    static class TimeCheck implements Runnable {
        @Override
        public void run() {
            ResponseCheck();
        }
    }

    /**
     * This runs only from the two response listeners and from scheduled TimeCheck passes.
     * Listeners are called while holding the CONTEXT_MAP lock, on whichever thread made the call.
     */
    private static void ResponseCheck() {
        Logger.d(TAG, "ResponseCheck");

        try {
            // The listener is called inside this lock (see ResponseByPolicy), so a listener that
            // starts another policy request here would run requestByPolicy on a pool thread, which
            // then waits for the lock.
            synchronized (CONTEXT_MAP) {
                Iterator iter = CONTEXT_MAP.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String sceneKey = (String) entry.getKey();
                    PolicyContext pc = (PolicyContext) entry.getValue();
                    long curTs = System.currentTimeMillis();

                    // First rule: the hard limit counted from the request start, even if no
                    // response has come.
                    if (Math.abs(curTs - pc.requestTs) > pc.requestTimeLimit) {
                        iter.remove();
                        ResponseByPolicy(pc);
                        Logger.d(TAG, "ResponseCheck alltimeout timeLimit==" + pc.requestTimeLimit);
                    } else if (pc.requestMask == pc.responseMask) {
                        iter.remove();
                        ResponseByPolicy(pc);
                        Logger.d(TAG, "ResponseCheck check 1  data done");
                    } else if (pc.firstResponseTime != 0 && Math.abs(curTs - pc.firstResponseTime) > pc.timeToWait) {
                        Logger.d(TAG, "ResponseCheck check 2  data timeout");
                        iter.remove();
                        ResponseByPolicy(pc);
                    } else {
                        //继续任务检测
                        Logger.d(TAG, "ResponseCheck check continue loop");
                        // Each pass that finds a context still pending schedules another check.
                        // Listener-triggered passes add timers as well, so several may be queued,
                        // and a later timer finds the entry already removed and does nothing for
                        // it.
                        sTimerScheduler.schedule(new TimeCheck(), pc.timeToCheck, TimeUnit.MILLISECONDS);
                    }
                }
            }
        } catch (ConcurrentModificationException iex) {
            Logger.d(TAG, "ResponseCheck: " + iex.toString());
        } catch (Exception e) {
            Logger.d(TAG, "ResponseCheck: " + e.toString());
        }
    }

    /**
     * Called after the entry has been removed from CONTEXT_MAP, so later responses for this key no
     * longer find the context and cannot change the delivered list.
     */
    private static void ResponseByPolicy(PolicyContext pc) {
        Logger.d(TAG, "ResponseByPolicy");
        List<TemplateBase> responseList = pc.getResponse();
        Logger.d(TAG, "ResponseByPolicy requestMask:" + pc.requestMask);
        Logger.d(TAG, "ResponseByPolicy responseMask:" + pc.responseMask);
        Logger.d(TAG, "ResponseByPolicy responseSize:" + responseList.size());
        // The caller's listener gets a non-null list here, possibly empty, unlike the null sent
        // when no policy was found.
        pc.listener.onResponse(responseList);
    }

    /**
     * Gives a printable name for log lines, where the source type can be null for an unknown
     * source code.
     */
    static String conventTypeToString(PolicyConst.SOURCETYPE type) {
        if (type != null) {
            return type.toString();
        }
        return "none";
    }

}
