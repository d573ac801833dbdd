/*
 * Exercises the Torch ad views and DownloadHelper. Tests build splash, exit and icon ad views
 * directly with a recording AdListener and wait with MsAdTestSupport.await for the first callback.
 * They then click a child view or a view read from a field by reflection, and check
 * DownloadAppInfoDb, the saved APK, the server's request log and the started activities.
 * recordNotified parses each DownloadHelper broadcast into JSON. Several tests reset the static
 * DownloadHelper.ins so it binds to the current Application, and reportThreads counts live
 * Report_Thread threads.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.msadsdk.MsAdTestSupport;
import com.qihoo.msadsdk.QihooGameSDK;
import com.qihoo.msadsdk.ads.CommAdSplashView;
import com.qihoo.msadsdk.ads.adfactorys.ADStatusListener;
import com.qihoo.msadsdk.ads.adfactorys.torch.TorchNativeADBuilder;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.downloadapp.DownloadAppInfo;
import com.qihoo.msadsdk.downloadapp.DownloadAppInfoDb;
import com.qihoo.msadsdk.downloadapp.DownloadHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Torch download ads: a click on a Torch download ad in the native splash, on Wi-Fi, downloads the app
 * from the stand-in server, and DownloadHelper records and broadcasts the task until it is downloaded.
 * A Torch splash that the user skips is dismissed once.
 */
@RunWith(RobolectricTestRunner.class)
public class TorchDownloadAdTest {

    @After
    public void tearDown() {
        QihooGameSDK.unInit();
    }

    @Test
    public void clickOnDownloadAdDownloadsAppAndReports() throws Exception {
        Application app = MsAdTestSupport.initSdk();
        // Wi-Fi: the splash downloads at once instead of asking first
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the helper keeps the first context it is given; statics outlive each test's Application
        DownloadHelper.ins = null;
        // Registered before the click, so the first broadcast, state 1, is caught.
        final List<JSONObject> notified = recordNotified(app);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        final List<String> calls = new ArrayList<String>();
        new CommTorchNativeSplashAd(activity, container, new View(activity), "torch_splash", null, new MSSPVI.AdListener() {
            public void onAdPresent(MSSource source) { calls.add("present " + source); }
            public void onNoAd(int errcode) { calls.add("noad " + errcode); }
            public void onAdClicked() { calls.add("click"); }
            public void onAdDismissed() { calls.add("dismiss"); }
            public void onAdTick(long millisUntilFinished) { }
        }, 10000);
        MsAdTestSupport.await("splash ad", () -> !calls.isEmpty());
        assertEquals("present " + MSSource.TORCH_NATIVE, calls.get(0));

        // the first ad of a space is a download ad; the click goes to the ad image
        CommTorchNativeSplashAd ad = (CommTorchNativeSplashAd) container.getChildAt(0);
        // The click must reach the game's listener right away, before the download runs.
        ad.getChildAt(0).performClick();
        assertTrue(calls.contains("click"));
        // Tasks are keyed by the Torch app id and the ad's key joined with "|", and that key finds
        // the task record in DownloadAppInfoDb.
        String taskKey = MSAdConfig.TORCH_NATIVE.getAppId() + "|" + ad.mNativeAd.getKey();
        // The wait ends when the stored task reaches state 4, the same state the last broadcast
        // carries.
        MsAdTestSupport.await("download end", () -> {
            DownloadAppInfo task = DownloadAppInfoDb.getTask(app, taskKey);
            return task != null && task.state == 4;
        });

        DownloadAppInfo task = DownloadAppInfoDb.getTask(app, taskKey);
        // The APK is saved in files/torch_download as the package name plus .apk, and its length
        // must equal app_size in the task record.
        File apk = new File(new File(app.getFilesDir(), "torch_download"), task.app_pkg + ".apk");
        assertEquals(task.app_size.longValue(), apk.length());
        // The server log must show a GET of the task's path, so the bytes came from the download
        // URL.
        assertTrue(StandInServer.start().requests().contains("GET " + task.path));
        // DownloadHelper broadcast the start and the end of the task
        assertEquals(1, notified.get(0).getInt("state"));
        assertEquals(4, notified.get(notified.size() - 1).getInt("state"));
        // Once the download ends, an installer intent with the APK MIME type is started.
        Intent installer = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(installer);
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void failedDownloadIsBroadcastUnlessRetried() throws Exception {
        // No initSdk: DownloadHelper is driven directly with a task built from JSON, so no ad is
        // loaded.
        Application app = RuntimeEnvironment.getApplication();
        DownloadHelper.ins = null;
        final List<JSONObject> notified = recordNotified(app);
        // an ad key that the Torch SDK does not know: each start fails at once
        DownloadAppInfo info = DownloadAppInfo.create("{\"path\":\"http://down.adsdk.example/apk/com.example.gone.apk\","
                + "\"app_pkg\":\"com.example.gone\",\"app_name\":\"Gone\",\"app_md5\":\"0\",\"app_vc\":1,\"app_size\":1000}");
        // appId and appkey are not in the JSON and are set by hand. Together they make up the
        // task's identity.
        info.appId = "torch_app";
        info.appkey = "gone_ad";

        // connected: the first failure is retried once, the retry's failure is broadcast
        DownloadHelper.getIns(app).download(app, info);
        // idle runs the queued main-looper work, where the failure and its retry happen, before
        // the broadcasts are counted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Two broadcasts. Index 1 is the final failure, state 7 with retrytime 1. The first entry
        // is not checked.
        assertEquals(notified.toString(), 2, notified.size());
        assertEquals(7, notified.get(1).getInt("state"));
        assertEquals(1, notified.get(1).getInt("retrytime"));

        // no network: the failure is not retried and is broadcast
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        // Cleared so the counts below cover only the second download.
        notified.clear();
        DownloadHelper.getIns(app).download(app, info);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notified.toString(), 1, notified.size());
        assertEquals(7, notified.get(0).getInt("state"));
        // retrytime 0 shows the failure was broadcast without any retry.
        assertEquals(0, notified.get(0).getInt("retrytime"));
    }

    @Test
    public void torchAdItemsShareOneReportThread() {
        MsAdTestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counted before the loads, so threads left over from earlier tests are not counted as
        // new.
        int before = reportThreads();
        // three banner loads, as a banner refresh makes them
        for (int i = 0; i < 3; i++) {
            new TorchNativeADBuilder().loadAD(activity, ADStyle.STYLE_BANNER, new FrameLayout(activity), new ADStatusListener() {
                public void onTimeTick(long remainTime) { }
                public void onAdClicked() { }
                public void onAdClosed() { }
                public void onAdded() { }
                public void onDismiss() { }
                public void onError() { }
                public void onNoAD() { }
            });
        }
        // Runs the queued loads and their reports before counting.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Three loads may add at most one live Report_Thread, so the items share one thread rather
        // than starting one each.
        assertTrue("report threads " + before + " -> " + reportThreads(), reportThreads() - before <= 1);
    }

    private static int reportThreads() {
        int n = 0;
        // getAllStackTraces gives a snapshot of the live threads, and only those named exactly
        // Report_Thread and still alive are counted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Report_Thread") && thread.isAlive()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void downloadAdsOffWifiFromNonActivityAskForTheOverlayPermission() throws Exception {
        Application app = MsAdTestSupport.initSdk();
        final List<String> calls = new ArrayList<String>();
        MSSPVI.AdListener listener = new MSSPVI.AdListener() {
            public void onAdPresent(MSSource source) { calls.add("present " + source); }
            public void onNoAd(int errcode) { calls.add("noad " + errcode); }
            public void onAdClicked() { calls.add("click"); }
            public void onAdDismissed() { calls.add("dismiss"); }
            public void onAdTick(long millisUntilFinished) { }
        };
        // The icon ads take this TORCH_ICON app id from the loaded config, while the native ones
        // are built without an app id argument.
        String appId = MSAdConfig.TORCH_ICON.getAppId();
        // the mobile network (not Wi-Fi), and the application as each ad's context
        for (int i = 0; i < 5; i++) {
            calls.clear();
            FrameLayout container = new FrameLayout(app);
            View skip = new View(app);
            View ad;
            String clickField;
            // Each case names the field that holds the view taking the click: mParentView, adView
            // or mBigIV.
            if (i == 0) {
                ad = new TorchIconSplashAd(app, container, skip, appId, "torch_icon_splash", null, listener, 10000);
                clickField = "mParentView";
            } else if (i == 1) {
                ad = new CommTorchIconSplashAd(app, container, skip, appId, "torch_icon_splash", null, listener, 10000);
                clickField = "adView";
            } else if (i == 2) {
                ad = new CommTorchIconExitAd(app, container, skip, appId, "torch_icon_exit", null, listener, 10000);
                clickField = "adView";
            } else if (i == 3) {
                ad = new CommTorchNativeSplashAd(app, container, skip, "torch_splash", null, listener, 10000);
                clickField = "mBigIV";
            } else {
                ad = new CommTorchNativeExitAd(app, container, skip, "torch_exit", null, listener, 10000);
                clickField = "mBigIV";
            }
            MsAdTestSupport.await("ad " + i, () -> !calls.isEmpty());
            assertTrue(calls.toString(), calls.get(0).startsWith("present "));
            // The clickable view is read from the named field by reflection. A CommAdSplashView is
            // clicked through its getmParentView view.
            java.lang.reflect.Field field = ad.getClass().getDeclaredField(clickField);
            field.setAccessible(true);
            Object target = field.get(ad);
            // the first ad of a space is a download ad
            (target instanceof CommAdSplashView ? ((CommAdSplashView) target).getmParentView() : (View) target).performClick();
            assertTrue(calls.toString(), calls.contains("click"));
            // From a non-Activity context off Wi-Fi, the click shows no dialog and instead opens
            // the overlay permission settings.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            Intent settings = Shadows.shadowOf(app).getNextStartedActivity();
            assertNotNull("ad " + i, settings);
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        }
    }

    @Test
    public void skippedSplashIsDismissedOnce() {
        MsAdTestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        View skip = new View(activity);
        final List<String> calls = new ArrayList<String>();
        // the 3 s that a game gives its splash, less than the 5 s countdown
        new CommTorchNativeSplashAd(activity, container, skip, "torch_splash", null, new MSSPVI.AdListener() {
            public void onAdPresent(MSSource source) { calls.add("present " + source); }
            public void onNoAd(int errcode) { calls.add("noad " + errcode); }
            public void onAdClicked() { calls.add("click"); }
            public void onAdDismissed() { calls.add("dismiss"); }
            public void onAdTick(long millisUntilFinished) { }
        }, 3000);
        MsAdTestSupport.await("splash ad", () -> !calls.isEmpty());
        assertEquals("present " + MSSource.TORCH_NATIVE, calls.get(0));

        // At 4 s the 3 s timeout has passed but the 5 s countdown has not, and no dismiss may have
        // come yet.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(calls.toString(), calls.contains("dismiss"));
        // The skip must dismiss. Idling 5 s more lets the countdown run out, and that must not
        // dismiss a second time.
        skip.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Exactly one dismiss entry, counted with Collections.frequency.
        assertEquals(calls.toString(), 1, Collections.frequency(calls, "dismiss"));
    }

    /** Records each task state that DownloadHelper broadcasts. */
    private static List<JSONObject> recordNotified(Application app) {
        List<JSONObject> notified = new ArrayList<JSONObject>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Each broadcast's EXTRA_DOWNLOAD_NOTIFY string is parsed as JSON, and a parse
                    // error fails the test from inside the receiver.
                    notified.add(new JSONObject(intent.getStringExtra(DownloadHelper.EXTRA_DOWNLOAD_NOTIFY)));
                } catch (org.json.JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }, new IntentFilter(DownloadHelper.DOWNLOAD_NOTIFY_ACTION));
        // The list fills as broadcasts are delivered on the main looper, so callers idle or await
        // the looper before reading it.
        return notified;
    }
}
