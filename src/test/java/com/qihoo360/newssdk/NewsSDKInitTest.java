/*
 * Checks how NewsSDK.init treats its Bundle. The first call with the game's settings fills the
 * SDK's getters and starts a fetch of the cloud ad policy. Later calls, with other settings or
 * with null, leave those settings unchanged. A repeated init still leaves each news-in-view
 * broadcast with a single answer. Policy loading happens on worker threads, so the tests poll with
 * NewsTestSupport.await.
 */
package com.qihoo360.newssdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo360.newssdk.control.sync.NewsActionConst;

import com.qihoo360.newssdk.control.policy.Policy;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * NewsSDK.init with a game's bundle takes its settings and fetches the cloud ad policy,
 * which then decides the slots of its scene.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsSDKInitTest {

    @Test
    public void initTakesTheBundleAndLoadsTheCloudPolicy() throws Exception {
        Application app = NewsTestSupport.initSdk();

        assertTrue(NewsSDK.isDebug());
        assertEquals("demo_game", NewsSDK.getProduct());
        assertEquals("1000", NewsSDK.getMarket());
        assertEquals(app.getPackageName(), NewsSDK.getPkgName());
        // Only the length of the mid is fixed; its value is not checked.
        assertEquals(32, NewsSDK.getMid().length());
        assertFalse(NewsSDK.isOpenSdkMode());

        // Polls the server's request log until the policy request for placements has been sent.
        assertTrue(NewsTestSupport.await(() -> NewsTestSupport.countRequests("GET http://feed.example/sdkv2/place?") > 0));
        // the stand-in's policy for scene 1/1 first load: news, news, app ad, news, news
        String sceneKey = SceneKeyUtil.getFullId(1, 1, 0, "tech");
        assertTrue(NewsTestSupport.await(() -> {
            Policy p = PolicyConfig.getSupportedPolicy(sceneKey, false);
            return p != null && p.mix_ad_policy.size() == 5;
        }));
    }

    @Test
    public void secondInitAnswersEachInViewNewsOnce() {
        // the game calls init, then the game SDK's WHKPHelper calls it again
        Application app = NewsTestSupport.initSdk();
        // A second init on the same application; a receiver registered twice would make the count
        // below 2.
        NewsSDK.init(app, new Bundle());
        final AtomicInteger answers = new AtomicInteger();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.incrementAndGet();
            }
        }, new IntentFilter(NewsActionConst.ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_SHOW));

        Intent news = new Intent(NewsActionConst.ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW);
        news.putExtra(NewsActionConst.KEY_NEWS_ID, 7L);
        app.sendBroadcast(news, app.getPackageName() + ".permission.NEWS_SDK_BROADCAST");
        // Broadcasts are delivered on the main looper, so it must be idled before counting
        // answers.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.get());
    }

    @Test
    public void laterInitsKeepTheFirstCallsSettings() {
        // the game's init, then the game SDK's WHKPHelper (debug, product and market only), then a null bundle
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Bundle game = new Bundle();
        game.putString(NewsSDK.KEY_PRODUCT, "demo_game");
        game.putString(NewsSDK.KEY_MARKET, "2000");
        game.putString(NewsSDK.KEY_APPKEY, "appkey_demo");
        game.putString(NewsSDK.KEY_VERSION, "3.2.1");
        game.putBoolean(NewsSDK.KEY_SUPPORT_NATIVE_WEB, false);
        game.putBoolean(NewsSDK.KEY_SUPPORT_DETAIL_V1, true);
        game.putBoolean(NewsSDK.KEY_SUPPORT_FOCUS, true);
        NewsSDK.init(app, game);
        Bundle whkp = new Bundle();
        // These keys are literal strings, not the NewsSDK constants, and set debug true. isDebug
        // stays false below because the first call's settings win.
        whkp.putBoolean("KEY_IS_DEBUG", true);
        whkp.putString("KEY_PRODUCT", "bars_wskp");
        whkp.putString("KEY_MARKET", "1000");
        NewsSDK.init(app, whkp);
        // A null bundle must be accepted without clearing what the first call set.
        NewsSDK.init(app, null);

        assertFalse(NewsSDK.isDebug());
        assertEquals("demo_game", NewsSDK.getProduct());
        assertEquals("2000", NewsSDK.getMarket());
        assertEquals("appkey_demo", NewsSDK.getAppKey());
        assertEquals("3.2.1", NewsSDK.getVersion());
        assertFalse(NewsSDK.isSupportNativeWeb());
        assertTrue(NewsSDK.isSupportDetailV1());
        assertTrue(NewsSDK.isSupportFocus());
    }
}
