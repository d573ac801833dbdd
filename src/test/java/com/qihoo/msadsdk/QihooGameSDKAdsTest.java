/*
 * Drives each ad entry point of QihooGameSDK as a game calls it, then checks the callbacks and the
 * screens it starts. setUp runs the shared init helper, builds a plain Activity as the game's
 * screen, and drains the activities started so far. Each test passes a Calls recorder and polls
 * with MsAdTestSupport.await, which idles the main looper, until a callback or a started activity
 * shows up. The last two tests build GDT ad views directly and feed them empty results through the
 * record listener. tearDown stops any banner before unInit.
 */
package com.qihoo.msadsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.msadplugin.MainService;
import com.qihoo.msadsdk.ads.insertscreen.ExitScreenProcessActivity;
import com.qihoo.msadsdk.ads.insertscreen.InsertScreenActivity;
import com.qihoo.msadsdk.ads.insertscreen.SSPRewardVideoActivity;
import com.qihoo.msadsdk.ads.insertscreen.SSPRewardVideoEndActivity;
import com.qihoo.msadsdk.ads.insertscreen.SplashAdActivity;
import com.qihoo.msadsdk.ads.nativeadstyles.nativebanner.CommGDTBannerAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommGDTNativeExitAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommGDTNativeInsertScreenAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommGDTNativeSplashAd;
import com.qihoo.msadsdk.ads.video.PreRewardVideoAd;
import com.qihoo.msadsdk.ads.video.CommGDTFullScreenVideoActivity;
import com.qihoo.msadsdk.ads.video.PreVideoInterstitial;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qq.e.ads.nativ.NativeADDataRef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The ad calls, each started through QihooGameSDK as a game starts it, with the ad config from the
 * stand-in server and the ads from the ad SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class QihooGameSDKAdsTest {

    private Application app;
    private Activity activity;
    private final MsAdTestSupport.Calls calls = new MsAdTestSupport.Calls();

    @Before
    public void setUp() {
        app = MsAdTestSupport.initSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Discards the starts made during init and activity setup, so the later startedActivities
        // calls list only this test's own screens.
        MsAdTestSupport.startedActivities(app);
    }

    @After
    public void tearDown() {
        // The banner is stopped before unInit, so a test that fails midway leaves no banner in the
        // static MSAdPlugin.adView for the next test.
        QihooGameSDK.stopShowBanner();
        QihooGameSDK.unInit();
    }

    @Test
    public void bannerShowsAtTheBottomAndStops() {
        QihooGameSDK.showBanner(activity, QihooGameSDK.BANNER_STYLE_BIG, QihooGameSDK.BANNER_BOTTOM, calls);
        // Any callback ends the wait, not only show, so an error stops it at once and the
        // assertion below prints what was recorded.
        MsAdTestSupport.await("banner shown", () -> calls.has("show") || !calls.calls.isEmpty());
        assertTrue(calls.calls.toString(), calls.has("show"));
        View banner = MSAdPlugin.adView;
        assertEquals(View.VISIBLE, banner.getVisibility());
        // BANNER_STYLE_BIG ends up stored in the plugin as style 2.
        assertEquals(2, MSAdPlugin.sBanner_style);

        // The local banner reference is kept so the test can still check the view's visibility
        // after stopping has cleared adView.
        QihooGameSDK.stopShowBanner();
        assertNull(MSAdPlugin.adView);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void splashShowsInSplashScreen() {
        QihooGameSDK.showSplash(activity, calls, 3000);
        MsAdTestSupport.await("splash callback", () -> !calls.calls.isEmpty());
        assertTrue(calls.calls.toString(), calls.has("show"));
        // The splash opens its own SplashAdActivity from the app rather than drawing into the
        // game's activity.
        assertTrue(MsAdTestSupport.startedActivities(app).contains(SplashAdActivity.class.getName()));
    }

    @Test
    public void interstitialShowsNowAndPreRequested() {
        QihooGameSDK.showInterstitial(calls);
        MsAdTestSupport.await("interstitial callback", () -> !calls.calls.isEmpty());
        assertTrue(calls.calls.toString(), calls.has("show"));
        assertTrue(MsAdTestSupport.startedActivities(app).contains(InsertScreenActivity.class.getName()));
        // Set up here as the screen that showInterstitial started, so that a second screen can
        // later open over it.
        ActivityController<InsertScreenActivity> first = Robolectric.buildActivity(InsertScreenActivity.class).setup();

        // The pre-requested ad loads in the background: hasAd turns true when it is ready and
        // false again once showAd has used it.
        QihooGameSDK.PreInterstitialAd pre = QihooGameSDK.preRequestInterstitial(activity);
        MsAdTestSupport.await("pre-requested interstitial", pre::hasAd);
        MsAdTestSupport.Calls preCalls = new MsAdTestSupport.Calls();
        pre.showAd(preCalls);
        assertTrue(preCalls.has("show"));
        assertFalse(pre.hasAd());
        assertTrue(MsAdTestSupport.startedActivities(app).contains(InsertScreenActivity.class.getName()));
        // the first screen is destroyed after the second one has opened
        InsertScreenActivity second = Robolectric.buildActivity(InsertScreenActivity.class).setup().get();
        // Destroying the first screen after the second one has been created must not clear the
        // static InsertScreenActivity.activity, which has to keep the newer screen.
        first.pause().stop().destroy();
        assertSame(second, InsertScreenActivity.activity);
    }

    @Test
    public void videoInterstitialShowsNowAndPreRequested() {
        QihooGameSDK.showVideoInterstitial(activity, calls);
        // The drained starts build up across polls because each startedActivities call removes
        // what it returns.
        final List<String> started = new java.util.ArrayList<String>();
        // Evaluated as (addAll && contains) || callback seen: addAll is false when nothing new was
        // drained, so either the video screen appearing or any callback ends the wait.
        MsAdTestSupport.await("video screen", () -> started.addAll(MsAdTestSupport.startedActivities(app))
                && started.contains(CommGDTFullScreenVideoActivity.class.getName()) || !calls.calls.isEmpty());
        // Only the absence of an error is asserted, since the wait may end on the screen start
        // before any callback.
        assertFalse(calls.calls.toString(), calls.calls.toString().contains("err"));
        assertTrue(started.toString(), started.contains(CommGDTFullScreenVideoActivity.class.getName()));

        PreVideoInterstitial pre = QihooGameSDK.preRequestVideoInterstitial(activity);
        MsAdTestSupport.await("pre-requested video", pre::hasVideo);
        MsAdTestSupport.Calls preCalls = new MsAdTestSupport.Calls();
        pre.showAd(activity, preCalls);
        assertTrue(MsAdTestSupport.startedActivities(app).contains(CommGDTFullScreenVideoActivity.class.getName()));
    }

    @Test
    public void rewardVideoRewardsTheGame() throws Exception {
        // The reward is first pre-requested and then shown. launchStarted creates the started
        // screens so they can run and pay the reward.
        PreRewardVideoAd pre = QihooGameSDK.preRequestReward(activity);
        MsAdTestSupport.await("pre-requested reward", pre::hasVideo);
        pre.showAd(activity, calls);
        MsAdTestSupport.launchStarted(app);
        MsAdTestSupport.await("reward", () -> calls.has("reward") || calls.calls.toString().contains("err"));
        assertTrue(calls.calls.toString(), calls.has("reward"));

        MsAdTestSupport.Calls direct = new MsAdTestSupport.Calls();
        QihooGameSDK.showReward(activity, direct);
        // launchStarted runs inside the condition so that screens started during the wait are
        // created as soon as they appear.
        MsAdTestSupport.await("reward screen", () -> {
            MsAdTestSupport.launchStarted(app);
            return direct.has("reward") || direct.calls.toString().contains("err");
        });
        assertTrue(direct.calls.toString(), direct.has("reward"));

        // Found by name and invoked with a null receiver, so it is static. Each invoke sets the
        // given JSON as the ad config used by the next reward requests.
        java.lang.reflect.Method config = Class.forName("com.qihoo.msadsdk.config.MSCloudAdConfig").getDeclaredMethod("setCloudConfigInfo", String.class);
        config.setAccessible(true);
        // a reward that fails (no reward slot) is not paid by the next one
        config.invoke(null, "{\"v\":9,\"keys\":{},\"styles\":{}}");
        MsAdTestSupport.Calls failed = new MsAdTestSupport.Calls();
        QihooGameSDK.showReward(activity, failed);

        // each reward reaches only the callback of its own ad: the reward slot now goes to the SSP
        // source, pre-requested, played to its end and closed
        config.invoke(null, "{\"v\":9,\"keys\":{\"SSP_REWARD_V\":\"ssp_app\"},\"styles\":{\"REWARD_VIDEO\":{\"stubs\":{\"SSP_REWARD_V\":"
                + "[{\"id\":\"21004\",\"c\":10,\"s\":\"00:00\",\"e\":\"24:00\"}]}}}}");
        // The config above gives REWARD_VIDEO a single SSP_REWARD_V stub, id 21004, active from
        // 00:00 to 24:00, so this pre-request loads from the SSP source.
        PreRewardVideoAd ssp = QihooGameSDK.preRequestReward(activity);
        MsAdTestSupport.await("pre-requested SSP reward", ssp::hasVideo);
        MsAdTestSupport.Calls sspCalls = new MsAdTestSupport.Calls();
        ssp.showAd(activity, sspCalls);
        // The order matters. The video screen is built from the next started intent and completed,
        // then the following intent builds the end screen, whose close button ends the ad.
        Robolectric.buildActivity(SSPRewardVideoActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get().onCompletion(null);
        Robolectric.buildActivity(SSPRewardVideoEndActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get()
                .findViewById(R.id.iv_video_ad_end_close).performClick();
        assertTrue(sspCalls.calls.toString(), sspCalls.has("reward"));
        // The first and last index of reward are equal, so the direct callback was paid once and
        // received nothing from the failed ad or the SSP ad.
        assertEquals(direct.calls.indexOf("reward"), direct.calls.lastIndexOf("reward"));
        // The failed ad's callback holds only its error and no reward from the SSP ad that came
        // after it.
        assertEquals("[err RewardAd错误码 -404]", failed.calls.toString());
    }

    @Test
    public void exitAdShowsThroughMainService() {
        QihooGameSDK.showExit(activity);
        // showExit starts MainService with the showExit extra set to true, not an activity.
        Intent service = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("showExit", false));

        // Robolectric records started services without running them, so the service is created and
        // given its start command here, after which it should start the exit screen.
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        MsAdTestSupport.await("exit screen", () -> MsAdTestSupport.startedActivities(app)
                .contains(ExitScreenProcessActivity.class.getName()));
    }

    /** Records the callbacks of one ad view. */
    private static MSSPVI.AdListener record(final List<String> got) {
        // Each callback is appended as text in arrival order so a test can compare the whole
        // sequence as one string. Ticks are ignored.
        return new MSSPVI.AdListener() {
            public void onAdPresent(MSSource source) { got.add("present " + source); }
            public void onNoAd(int errcode) { got.add("noad " + errcode); }
            public void onAdClicked() { got.add("click"); }
            public void onAdDismissed() { got.add("dismiss"); }
            public void onAdTick(long millisUntilFinished) { }
        };
    }

    @Test
    public void gdtNativeAdsAnsweredWithoutAdsReportNoAd() {
        // the GDT SDK answers the splash, interstitial and exit loads with an empty list
        List<String> got = new ArrayList<String>();
        FrameLayout container = new FrameLayout(activity);
        CommGDTNativeSplashAd splash = new CommGDTNativeSplashAd(activity, container, new View(activity), "gdt_app", "gdt_splash", record(got), 3000);
        CommGDTNativeInsertScreenAd insert = new CommGDTNativeInsertScreenAd(activity, container, new View(activity), "gdt_app", "gdt_insert", record(got), 3000);
        CommGDTNativeExitAd exit = new CommGDTNativeExitAd(activity, container, new View(activity), "gdt_app", "gdt_exit", record(got), 3000);
        // Each view given an empty list must call onNoAd(-1), and none of them may count as loaded
        // afterwards.
        splash.onADLoaded(new ArrayList<NativeADDataRef>());
        insert.onADLoaded(new ArrayList<NativeADDataRef>());
        exit.onADLoaded(new ArrayList<NativeADDataRef>());

        assertEquals("[noad -1, noad -1, noad -1]", got.toString());
        assertFalse(splash.isAdLoaded() || insert.isAdLoaded() || exit.isAdLoaded());
    }

    @Test
    public void gdtBannerOnTheApplicationContextReportsNoAd() {
        List<String> got = new ArrayList<String>();
        // No looper is idled after the constructor, so the -1 no-ad answer for a banner on the
        // Application context must come synchronously inside it.
        new CommGDTBannerAd(app, new FrameLayout(app), new View(app), "gdt_app", "gdt_banner", record(got), 0);
        assertEquals("[noad -1]", got.toString());
    }
}
