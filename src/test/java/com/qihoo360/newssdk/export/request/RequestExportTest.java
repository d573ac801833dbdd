/*
 * Drives RequestExport's two entry points and checks what their listeners get back. requestNews
 * should return exactly the requested count of news for one channel and scene. requestByPolicy
 * should lay the results out by policy: the default policy's ten news, an empty answer when a
 * slot's only source is never requested, or news around an app ad from the cloud policy. Each
 * request hands its answer to a callback, and the test waits for it on a latch. A last test
 * reaches the private refreshLocalAd by reflection and checks which fallback ads stay stored.
 */
package com.qihoo360.newssdk.export.request;

import android.app.Application;

import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.apull.control.defaultad.LocalAdManager;
import com.qihoo360.newssdk.apull.control.defaultad.model.LocalAd;
import com.qihoo360.newssdk.apull.control.defaultad.support.LocalAdPref;
import com.qihoo360.newssdk.control.policy.Policy;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * RequestExport.requestNews and requestByPolicy hand their listeners the news the stand-in
 * server holds, parsed into templates; with the cloud policy, the app ad takes its slot among them.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestExportTest {

    /**
     * Set again before each test from the SDK start-up, so every test starts from a freshly
     * initialised SDK.
     */
    private Application app;

    @Before
    public void setUp() {
        app = NewsTestSupport.initSdk();
    }

    @Test
    public void requestNewsReturnsTheChannelsNews() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<TemplateBase>> result = new AtomicReference<List<TemplateBase>>();
        // Starts at -1 so that a status never written by the listener cannot equal HTTP_SUCCESS.
        final AtomicInteger status = new AtomicInteger(-1);
        // Scene 3, subscene 1 and channel "tech", which later show up as first.scene and
        // first.channel; 4 is the number of news asked for, checked by the size assertion below.
        RequestExport.requestNews(app, 3, 1, 0, "tech", 4, new RequestManager.Listener() {
            @Override
            public void onResponse(RequestBase req, List<TemplateBase> templates, int st) {
                result.set(templates);
                status.set(st);
                done.countDown();
            }
        });
        // The listener may be called later than this line, so the test blocks on the latch. A
        // false return means there was no answer within 10 seconds, and the test fails here rather
        // than on a null list.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(NetworkPerformance.NetworkPerf.HTTP_SUCCESS, status.get());
        List<TemplateBase> list = result.get();
        // Exactly four items come back, matching the count passed to requestNews.
        assertEquals(4, list.size());
        TemplateNews first = (TemplateNews) list.get(0);
        assertEquals("科技：新手机发布 第1条", first.t);
        assertEquals("http://news-site.example/tech/1.html", first.u);
        assertEquals("tech", first.channel);
        assertEquals(3, first.scene);
        assertEquals(3, first.tt);
        // index is the item's position in the answer, so the second item carries 1.
        assertEquals(1, list.get(1).index);
        // At least one GET to the feed's list endpoint was recorded, so the news did come from a
        // request to that endpoint.
        assertTrue(NewsTestSupport.countRequests("GET http://feed.example/sdkv2/list?") > 0);
    }

    @Test
    public void requestByPolicyFillsTheDefaultPolicysNewsSlots() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<TemplateBase>> result = new AtomicReference<List<TemplateBase>>();
        // scene 5 has no cloud policy: the default policy asks for ten news
        RequestExport.requestByPolicy(app, 5, 2, 0, "sport", data -> {
            result.set(data);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        List<TemplateBase> list = result.get();
        // Ten items is the default policy's news count for a scene without a cloud policy.
        assertEquals(10, list.size());
        for (int i = 0; i < list.size(); i++) {
            TemplateNews news = (TemplateNews) list.get(i);
            // Every item holds its own position as index (0 to 9), the channel "sport" in c, and
            // the request's scene 5 as rootScene.
            assertEquals(i, news.index);
            assertEquals("sport", news.c);
            assertEquals(5, news.rootScene);
        }
    }

    @Test
    public void requestByPolicyAnswersAPolicyWhoseOnlySourceIsNeverRequested() throws Exception {
        // scene 6/1: one slot whose only source (MV) is one that no request is sent to
        Policy.AdPolicy slot = Policy.AdPolicy.buildSspPolicy();
        // Replaces the first source of the built SSP slot with an MV source.
        slot.sources.set(0, Policy.Source.buildMvSource("mv", null));
        Policy policy = new Policy();
        policy.mix_ad_policy = new ArrayList<Policy.AdPolicy>();
        policy.mix_ad_policy.add(slot);
        // Stores the policy under the same full key that requestByPolicy builds from scene 6,
        // subscene 1, 0 and "tech" below, so the request finds this policy and not the default
        // one.
        PolicyConfig.addLocalPolicy(SceneKeyUtil.getFullId(6, 1, 0, "tech"), policy);
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<TemplateBase>> result = new AtomicReference<List<TemplateBase>>();
        RequestExport.requestByPolicy(app, 6, 1, 0, "tech", data -> {
            result.set(data);
            done.countDown();
        });
        // Only four seconds: the answer must come without waiting on any request, since the slot's
        // source is never requested.
        assertTrue(done.await(4, TimeUnit.SECONDS));
        // The slot yields nothing, so the list is empty rather than null or filled with news.
        assertEquals(0, result.get().size());
    }

    @Test
    public void requestByPolicyMixesTheCloudPolicysAppAdIntoTheNews() throws Exception {
        // the stand-in's cloud policy for scene 1/1 first load: news, news, app ad, news, news
        String sceneKey = SceneKeyUtil.getFullId(1, 1, 0, "tech");
        // The cloud policy for this key becomes available only after start-up. The test polls
        // until it holds five slots; otherwise requestByPolicy would fall back to the default
        // policy and return ten news.
        assertTrue(NewsTestSupport.await(() -> {
            Policy p = PolicyConfig.getSupportedPolicy(sceneKey, false);
            return p != null && p.mix_ad_policy.size() == 5;
        }));
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<TemplateBase>> result = new AtomicReference<List<TemplateBase>>();
        RequestExport.requestByPolicy(app, 1, 1, 0, "tech", data -> {
            result.set(data);
            done.countDown();
        });
        // The longest wait in this class, because this answer holds both the news and the app ad.
        assertTrue(done.await(15, TimeUnit.SECONDS));
        List<TemplateBase> list = result.get();
        assertEquals(5, list.size());
        assertTrue(list.get(0) instanceof TemplateNews);
        assertTrue(list.get(1) instanceof TemplateNews);
        // The third slot holds the ad, recognised by a non-null getApullTemplateBase.
        assertTrue(list.get(2).getApullTemplateBase() != null);
        // The fourth slot carries the third news (tech/3.html), so the ad takes a slot without
        // using up a news.
        assertEquals("http://news-site.example/tech/3.html", ((TemplateNews) list.get(3)).u);
        // index counts the ad slot as well, so the last item carries 4, its place in the list.
        assertEquals(4, list.get(4).index);
    }

    @Test
    public void aSceneThatTheLocalAdAnswerNoLongerHoldsIsNotStoredForTheNextLaunch() throws Exception {
        // the fallback ads of the last answer are what initLocalAd restores at the next launch
        LocalAd gone = LocalAd.create("{\"scene\":7,\"subscene\":1,\"channel\":\"tech\",\"policy_type\":2}");
        LocalAd kept = LocalAd.create("{\"scene\":8,\"subscene\":1,\"channel\":\"tech\",\"policy_type\":2}");
        // refreshLocalAd is private, so it is reached by reflection; it is invoked with a null
        // target, which works only for a static method.
        Method refresh = LocalAdManager.class.getDeclaredMethod("refreshLocalAd", List.class);
        refresh.setAccessible(true);
        // The first answer holds both ads and the second holds only "kept", so the stored set must
        // lose scene 7 rather than keep everything it has seen.
        refresh.invoke(null, Arrays.asList(gone, kept));
        refresh.invoke(null, Collections.singletonList(kept));
        List<String> stored = LocalAdPref.getAllLocalAds(app);
        // A single stored entry proves that "gone" was dropped, and its JSON parses back to scene
        // 8.
        assertEquals(1, stored.size());
        assertEquals(8, LocalAd.create(stored.get(0)).scene);
    }
}
