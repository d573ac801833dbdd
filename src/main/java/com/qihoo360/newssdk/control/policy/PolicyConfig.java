/*
 * Chooses which Policy applies to a scene id and keeps the cloud policy set current. queryNetwork
 * fetches cloud policies, and refreshPolicy filters them through the white and black scene maps,
 * keeps them in memory and persists them through PolicyPref. On the first getSupportedPolicy call,
 * initPolicy reloads them from PolicyPref with the same filter. Lookup tries cloud policies, then
 * those from addLocalPolicy, then built-in defaults, matching keys as prefixes of the id. All
 * state is static, and white and black scenes only affect policies loaded after they are added.
 */
package com.qihoo360.newssdk.control.policy;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.policy.support.PolicyPref;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.utils.ByteConvertor;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class PolicyConfig {

    private static final String TAG = "PolicyConfig";

    private final static boolean DEBUG = NewsSDK.isDebug();
    /**
     * Cloud policies keyed by SceneKeyUtil.getFullId; each refresh or restore replaces the whole
     * set.
     */
    private static Map<String, Policy> coludPolicys = new ConcurrentHashMap<String, Policy>();
    private static Map<String, Policy> localPolicys = new ConcurrentHashMap<String, Policy>();

    /**
     * Keyed by action id; only the keys matter, and every value is 0. A non-empty white map
     * overrides the black map entirely.
     */
    private static Map<String, Integer> whiteSceneMap = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> blackSceneMap = new ConcurrentHashMap<String, Integer>();

    private static final Policy.AdPolicy AD_POLICY ;
    private static final Policy  DEFAULT_POLICY;
    private static final Policy  DEFAULT_TEST_POLICY;
    private static final Policy  DEFAULT_LARGE_POLICY;


    static {
        // One shared AdPolicy with a single NEWS source of weight 0 and no request info. Every
        // default policy repeats this same instance, so changing it changes every slot of all
        // three defaults.
        AD_POLICY=  new Policy.AdPolicy();
        AD_POLICY.policy_type = PolicyConst.POLICY_TYPE_FIXED;
        Policy.Source source = new Policy.Source();
        source.source_type = PolicyConst.SOURCETYPE.NEWS;
        AD_POLICY.sources = new ArrayList<Policy.Source>();
        AD_POLICY.sources.add(source);


        // The defaults differ only in slot count: 10 for general use, 50 for demo mode and 100 for
        // the video info page scene.
        DEFAULT_POLICY = new Policy();
        DEFAULT_POLICY.mix_ad_policy = new ArrayList<Policy.AdPolicy>();
        for(int i = 0; i < 10; i++) {
            DEFAULT_POLICY.mix_ad_policy.add(AD_POLICY);
        }

        DEFAULT_TEST_POLICY = new Policy();
        DEFAULT_TEST_POLICY.mix_ad_policy = new ArrayList<Policy.AdPolicy>();
        for(int i = 0; i < 50; i++) {
            DEFAULT_TEST_POLICY.mix_ad_policy.add(AD_POLICY);
        }

        DEFAULT_LARGE_POLICY = new Policy();
        DEFAULT_LARGE_POLICY.mix_ad_policy = new ArrayList<Policy.AdPolicy>();
        for(int i = 0; i < 100; i++) {
            DEFAULT_LARGE_POLICY.mix_ad_policy.add(AD_POLICY);
        }
    }

    /**
     * Set after the first restore, so PolicyPref is read only on the first lookup; later cloud
     * updates go through refreshPolicy.
     */
    private static boolean bPolicyRestore = false;
    /**
     * -1 means not yet resolved; getBuketKey replaces it with a value computed modulo 100.
     */
    private static int buketKey = -1;

    public static void init(final Context context) {
        Logger.d(TAG, "init");
        // Queries only if at least 21600000 ms have passed since the last recorded query.
        queryNetwork(21600000l);
    }

    public static void uninit(final Context context) {
    }

    public static void handleScreenOn() {
        queryNetwork(21600000l);
    }


    /**
     * Local policies are consulted after cloud ones, so a cloud key matching the same id wins. A
     * later call with the same id replaces the earlier policy.
     */
    public static void addLocalPolicy(String id, Policy policy) {
        localPolicys.put(id, policy);
    }

    /**
     * 插入白名单
     * */
    public static void addWhiteScene(String id) {
        whiteSceneMap.put(id, 0);
    }

    /**
     * 插入黑名单
     * */
    public static void addBlackScene(String id) {
        blackSceneMap.put(id, 0);
    }

    /**
     * 获取策略:
     * 1、如果启动demo模式且需要默认策略，直接返回 test 策略
     * 2、如果没有恢复本地策略，先恢复本地策略。
     * 3、如果启用线上策略，则先查询匹配线上策略并返回 (启用本地策略 开关则返回本地策略);
     * 4、查询匹配本地策略
     * 5、如果需要默认策略，则返回（默认大策略/默认策略）
     * */
    public static Policy getSupportedPolicy(String id, boolean bDefaultPolicy) {
        if(NewsSDK.isDemoMode() && bDefaultPolicy) {
            return DEFAULT_TEST_POLICY;
        }

        // Persisted cloud policies are restored lazily on the first lookup, so white and black
        // scenes added before this call apply to the restored set.
        if(!bPolicyRestore){
            initPolicy();
            bPolicyRestore = true;
        }

        if(!NewsSDK.disableCloudPolicy()){
            // A key matches when id starts with it. When several keys are prefixes of the same id,
            // the one returned depends on the map's iteration order.
            for (Map.Entry<String, Policy> entry : coludPolicys.entrySet()) {
                String keyId = entry.getKey();
                if (!TextUtils.isEmpty(keyId) && id.startsWith(keyId)) {
                    return entry.getValue();
                }
            }
        }

        for (Map.Entry<String, Policy> entry : localPolicys.entrySet()) {
            String keyId = entry.getKey();
            if (!TextUtils.isEmpty(keyId) && id.startsWith(keyId)) {
                return entry.getValue();
            }
        }

        if (bDefaultPolicy) {
            // Ids under the video info page scene get the 100-slot default, and other ids get the
            // 10-slot one.
            String top_key = SceneKeyUtil.getSceneId(NewsSDK.getVideoInfoPageScene(), NewsSDK.getVideoInfoPageSubsceneNews());
            if(!TextUtils.isEmpty(top_key)&&id.startsWith(top_key)){
                return DEFAULT_LARGE_POLICY;
            }
            return DEFAULT_POLICY;
        }
        // Null means no policy applies, which only happens when no default was requested.
        return null;
    }

    public static int getBuketKey() {
        // Resolution order: the in-memory value, then PolicyStatus's value, then one derived from
        // the mid, then a random one. A newly derived value is passed to PolicyStatus.setBuketKey.
        if(buketKey < 0) {
            buketKey = PolicyStatus.getBuketKey(NewsSDK.getContext());
            if(buketKey < 0) {
                String mid = NewsSDK.getMid();
                if (!TextUtils.isEmpty(mid)) {
                    byte[] did = ByteConvertor.hexStringToBytes(mid);
                    long base = ByteConvertor.toLong(did);
                    // The mid's bytes, read as a long, are reduced with abs and modulo 100; a long
                    // of -1234 gives 34.
                    base = Math.abs(base) % 100;
                    buketKey = (int) base;
                }else{
                    Random r = new Random();
                    // Without a mid, the bucket is random in 0 to 99.
                    buketKey = r.nextInt(100);
                }
                PolicyStatus.setBuketKey(NewsSDK.getContext(), buketKey);
            }
        }
        return buketKey;
    }

    /**
     * 恢复策略
     * */
    private static void initPolicy() {
        // Cleared first, so a restore replaces the set rather than merging into it.
        coludPolicys.clear();
        List<String> policys = PolicyPref.getAllPolicys(NewsSDK.getContext());
        if(null != policys && policys.size() > 0) {
            for(String policyString :policys){
                Policy policy = Policy.create(policyString);
                if(null != policy) {
                    String id = SceneKeyUtil.getFullId(policy.scene, policy.subscene, policy.action, policy.channel);
                    String actionId = SceneKeyUtil.getActionId(policy.scene, policy.subscene, policy.action);

                    // Same rule as refreshPolicy: with any white scenes, only listed action ids
                    // pass; otherwise every action id not in the black map passes.
                    if (whiteSceneMap.size() > 0) {
                        if (whiteSceneMap.containsKey(actionId)) {
                            coludPolicys.put(id, policy);
                        }
                    } else {
                        if (!blackSceneMap.containsKey(actionId)) {
                            coludPolicys.put(id, policy);
                        }
                    }
                }
            }
        }
    }


    /**
     * 存储新的策略
     * */
    static void refreshPolicy(List<Policy> list) {
        // Cleared before the empty check, so an empty successful response leaves no cloud policies
        // in memory. Entries persisted earlier are not removed here.
        coludPolicys.clear();
        if(null == list || list.size() < 1) {
            return;
        }

        for(Policy policy : list) {
            if(null != policy) {
                String id = SceneKeyUtil.getFullId(policy.scene, policy.subscene, policy.action, policy.channel);
                String actionId = SceneKeyUtil.getActionId(policy.scene, policy.subscene, policy.action);

                if (whiteSceneMap.size() > 0) {
                    if (whiteSceneMap.containsKey(actionId)) {
                        coludPolicys.put(id, policy);
                        // Each accepted policy is persisted under its full id, so initPolicy can
                        // restore it.
                        PolicyPref.setPolicy(NewsSDK.getContext(),id, Policy.toJsonString(policy));
                    }
                } else {
                    if (!blackSceneMap.containsKey(actionId)) {
                        coludPolicys.put(id, policy);
                        PolicyPref.setPolicy(NewsSDK.getContext(),id,Policy.toJsonString(policy));
                    }                }

            }
        }

    }




    /**
     * 联网查询策略
     * */
    public static void queryNetwork(long elapseTime) {
        long current = System.currentTimeMillis();
        // abs lets a clock set backwards by at least the interval also trigger a query.
        if (Math.abs(current - PolicyStatus.getLastQueryTime(NewsSDK.getContext())) >= elapseTime) {
            // The time is recorded before the request, so a failed request still waits out the
            // full interval before the next try.
            PolicyStatus.setLastQueryTime(NewsSDK.getContext(), current);
            PolicyManager.requestPolicy(NewsSDK.getContext(), new PolicyManager.Listener() {

                @Override
                public void onResponse(List<Policy> policys, int errno) {
                    // Any errno other than HTTP_SUCCESS leaves the current cloud policies
                    // untouched.
                    if (errno == NetworkPerformance.NetworkPerf.HTTP_SUCCESS) {
                        // 成功了才能刷新策略
                        refreshPolicy(policys);
                    }
                }
            });
        }
    }

}
