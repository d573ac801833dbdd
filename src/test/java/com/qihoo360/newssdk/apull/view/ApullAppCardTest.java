/*
 * Drives apull app cards from a real ad request to the result of a tap. requestAppAd asks the
 * server for an app ad for a given sub scene, showCard puts the card the factory builds into a
 * plain Activity, and each test taps a button, the card body or a long press, then checks the
 * started activity, the download events, the host notice or the lack of a toast. Download progress
 * is watched by registering a RecordingCard with DownloadSatusManager. The main looper is advanced
 * by hand so work posted to it runs, and each test that registers a listener unregisters it before
 * asserting.
 */
package com.qihoo360.newssdk.apull.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.page.AppDetailActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.action.ApullActionNotify;
import com.qihoo360.newssdk.apull.view.impl.ContainerApullAppVideoAd;
import com.qihoo360.newssdk.apull.view.impl.ContainerBannerAdApp;
import com.qihoo360.newssdk.control.policy.ApullRequestListener;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An apull app card built from the stand-in server's ad opens the app detail page
 * on a tap, and (with a download banner) a tap starts the app's download through ApullDownloadUtil
 * into the download engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ApullAppCardTest {

    private Application app;

    @Before
    public void setUp() {
        app = NewsTestSupport.initSdk();
        // the cards drop taps within their click interval, counted from uptime 0
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Waits up to 20 seconds and unwraps the first template; a null or empty list, or a first ad
     * that is not an app template, makes this throw and fails the test.
     */
    private TemplateApullApp requestAppAd(int subscene) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // AtomicReference hands the list from the listener to the test thread, which may not be
        // the thread the callback runs on.
        final AtomicReference<List<TemplateBase>> got = new AtomicReference<List<TemplateBase>>();
        RequestExport.requestApull(app, 11, subscene, 1, "youlike", null, new ApullRequestListener() {
            @Override
            public void onApullResponse(ApullRequestBase request, List<TemplateBase> templateList, int errno) {
                got.set(templateList);
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return (TemplateApullApp) ((TemplateApullProxy) got.get().get(0)).getApullTemplate();
    }

    /**
     * Fails unless ApullContainerFactory picks ContainerBannerAdApp for this template;
     * setContentView attaches the card so clicks reach its views.
     */
    private ContainerBannerAdApp showCard(TemplateApullApp template) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ApullContainerBase card = ApullContainerFactory.build(host, template);
        assertTrue(card instanceof ContainerBannerAdApp);
        host.setContentView(card);
        return (ContainerBannerAdApp) card;
    }

    @Test
    public void detailBannerTapOpensTheAppDetailPage() throws Exception {
        TemplateApullApp template = requestAppAd(4);
        ApullAppItem item = template.getDefaultAppItem();
        // banner_click is set on the parsed item by hand: 2 here for the detail page, 1 in the
        // download test.
        item.banner_click = 2;
        showCard(template).findViewById(R.id.tv_banner_btn).performClick();

        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
        AppDetailActivity page = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        // Advancing the main looper one second runs work the page has posted before its title is
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(item.app_name, ((TextView) page.findViewById(R.id.app_title)).getText().toString());
    }

    @Test
    public void downloadBannerTapStartsTheDownload() throws Exception {
        TemplateApullApp template = requestAppAd(5);
        template.getDefaultAppItem().banner_click = 1;
        // on Wi-Fi the download starts without the mobile-data prompt
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final List<String> events = new CopyOnWriteArrayList<String>();
        DownloadSyncInterface card = new RecordingCard(events);
        // Registered before the tap, so the start event cannot be missed.
        DownloadSatusManager.register(card);

        showCard(template).findViewById(R.id.tv_banner_btn).performClick();
        // Up to 30 seconds of wall time, each round advancing the main looper 200 ms and sleeping
        // 20 ms so work on other threads can go on, until the finished event arrives.
        long end = System.currentTimeMillis() + 30000;
        while (!events.contains("finished:" + template.downloadid) && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // Unregistering before the assertions means a failed assertion does not leave this
        // listener registered for later tests.
        DownloadSatusManager.unregister(card);
        assertTrue(events.toString(), events.contains("start:" + template.downloadid));
        assertTrue(events.toString(), events.contains("finished:" + template.downloadid));
        // the begin-download report went to the app's own tracking link
        String track = "GET http://material.apull.example/track?id=" + template.getDefaultAppItem().unique_id + "&type=4";
        // The tracking request can arrive after the finished event, so it is polled with
        // NewsTestSupport.await instead of checked once.
        assertTrue(NewsTestSupport.await(() -> NewsTestSupport.countRequests(track) > 0));
    }

    @Test
    public void videoAdAppCardTapNotifiesTheHostAndStartsTheDownload() throws Exception {
        // Both video card tests ask for sub scene 6; no banner_click is set because the tap goes
        // to the card body.
        TemplateApullApp template = requestAppAd(6);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final List<String> events = new CopyOnWriteArrayList<String>();
        DownloadSyncInterface recorder = new RecordingCard(events);
        DownloadSatusManager.register(recorder);
        // the host's receiver for the SDK's action notices
        final List<String> notified = new CopyOnWriteArrayList<String>();
        // Each notice is recorded as action type and unique id joined by a colon, with 0 when the
        // type extra is missing, in the form the assertion below compares.
        BroadcastReceiver host = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notified.add(intent.getIntExtra(ApullActionNotify.EXTRA_KEY_ACTION_TYPE, 0) + ":"
                        + intent.getStringExtra(ApullActionNotify.EXTRA_KEY_UNIQUEID));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(host,
                new IntentFilter(ApullActionNotify.APULL_SDK_ACTION_NOTIFY));

        // the video ad page puts this card under its player; a tap on the card body downloads
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Built directly, not through ApullContainerFactory, so this test does not depend on which
        // container the factory would choose.
        ContainerApullAppVideoAd card = new ContainerApullAppVideoAd(page, template);
        page.setContentView(card);
        card.performClick();
        long end = System.currentTimeMillis() + 30000;
        while (!events.contains("finished:" + template.downloadid) && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        DownloadSatusManager.unregister(recorder);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(host);
        // The host notice carries template.uniqueid, while the download events carry
        // template.downloadid.
        assertTrue(notified.toString(), notified.contains(ApullActionNotify.ACTION_START_DOWNLOAD + ":" + template.uniqueid));
        assertTrue(events.toString(), events.contains("start:" + template.downloadid));
        assertTrue(events.toString(), events.contains("finished:" + template.downloadid));
    }

    @Test
    public void videoAdAppCardLongPressOnARunningDownloadDoesNotPauseIt() throws Exception {
        TemplateApullApp template = requestAppAd(6);
        template.getDefaultAppItem().status = 3; // downloading
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerApullAppVideoAd card = new ContainerApullAppVideoAd(page, template);
        page.setContentView(card);
        // Touch events go straight to the progress button instead of through performClick, so the
        // long press can be timed.
        View button = card.findViewById(R.id.app_progress_vad);

        // held past the long-press timeout: the cancel dialog is offered, and the release is no tap
        long down = SystemClock.uptimeMillis();
        // Down and up share the same down time and point (1, 1), so the view treats them as one
        // gesture.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling past ViewConfiguration's long-press timeout plus 200 ms lets the view's posted
        // long-press check fire while the finger is still down.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // No toast after the release is taken as the sign that the release was not handled as a
        // tap.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Listens to DownloadSatusManager for the test and keeps only start, finished and failed, as
     * "kind:downloadId" strings; the other callbacks do nothing. The callbacks may come from other
     * threads, which is why the tests pass it a CopyOnWriteArrayList.
     */
    private static class RecordingCard implements DownloadSyncInterface {
        final List<String> events;

        RecordingCard(List<String> events) {
            this.events = events;
        }

        @Override
        public void onDownloadFinished(String downloadId, String path) {
            events.add("finished:" + downloadId);
        }

        @Override
        public void onDownload(String downloadId) {
            events.add("start:" + downloadId);
        }

        @Override
        public void onProgressUpdate(String downloadId, int progress, String path) {
        }

        /**
         * Failures are recorded so the assertion message, which prints the whole list, shows a
         * failed download instead of only a missing finish.
         */
        @Override
        public void onDownloadFailed(String downloadId, int errorCode) {
            events.add("failed:" + downloadId);
        }

        @Override
        public void onDownloadPaused(String downloadId) {
        }

        @Override
        public void onDownloadResumed(String downloadId) {
        }

        @Override
        public void onDownloadCanceled(String downloadId) {
        }

        @Override
        public void onStartInstallApk(String downloadId) {
        }

        @Override
        public void onInstallingApk(String downloadId) {
        }

        @Override
        public void onApkInstalled(String downloadId, int installType) {
        }

        @Override
        public void onApkInstallFailed(String downloadId) {
        }
    }
}
