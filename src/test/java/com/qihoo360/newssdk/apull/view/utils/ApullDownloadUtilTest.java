/*
 * Drives ApullDownloadUtil against the local StandInServer and watches the results through a
 * RecordingCard registered with DownloadSatusManager. Each test starts the server, inits NewsSDK
 * and registers a card. It then starts a download for a template built by appTemplate and polls
 * with awaitEvent, which runs the main looper until the expected event string appears. Events are
 * keyed by the template's downloadid, so each test uses its own id and events from earlier tests
 * cannot satisfy its waits. The cases are a finish, an install, a fetch again after the file is
 * deleted, progress, cancel, refused starts, a failed download then retried, a redirect, and a
 * listener that unregisters inside its own callback.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;
import standin.files.FileRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An apull app ad's download runs in the download engine, and its status broadcasts come
 * back through DownloadSatusManager to the cards by the template's downloadid.
 */
@RunWith(RobolectricTestRunner.class)
public class ApullDownloadUtilTest {

    /**
     * Builds a template with one app item. The file URL ends in the package name, so each package
     * asks for its own path. downloadid is the key that every status callback carries.
     */
    private static TemplateApullApp appTemplate(String downloadid, String pkg) {
        TemplateApullApp template = new TemplateApullApp();
        template.downloadid = downloadid;
        ApullAppItem item = new ApullAppItem();
        item.app_name = "Ad App";
        item.pkgname = pkg;
        item.version_code = "3";
        item.file_url = "http://material.apull.example/apk/" + pkg + ".apk";
        // The tests pass app_list.get(0) to startDownloadApp, so the list holds just this one
        // item.
        template.app_list = new ArrayList<ApullAppItem>();
        template.app_list.add(item);
        return template;
    }

    @Test
    public void appDownloadRunsInTheEngineAndReportsToCardsByDownloadId() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is inited with no options before any download is started.
        NewsSDK.init(app, new Bundle());
        RecordingCard card = new RecordingCard();
        // Registration is what routes status broadcasts to the card; the unregister at the end
        // stops this card from hearing later tests.
        DownloadSatusManager.register(card);

        TemplateApullApp template = appTemplate("apull_dl_1", "com.example.apullapp");
        // Every first start in these tests passes false as the last argument; the three-argument
        // form is used for the repeat starts.
        ApullDownloadUtil.startDownloadApp(app, template, template.app_list.get(0), false);

        // The test waits for the finish before it checks for the start, because only the finish
        // shows that both events were recorded.
        awaitEvent(card, "finished:apull_dl_1");
        assertTrue(card.events.contains("start:apull_dl_1"));
        String path = card.finishedPaths.get("apull_dl_1");
        // A non-empty file at the reported path shows the bytes were saved where the callback
        // said.
        assertTrue(new File(path).length() > 0);

        // a finished download started again goes to the installer
        ApullDownloadUtil.startDownloadApp(app, template, template.app_list.get(0));
        awaitEvent(card, "install:apull_dl_1");
        Intent installer = Shadows.shadowOf(app).getNextStartedActivity();
        // The installer intent is recognised by its APK MIME type, not by its component.
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // its file deleted, the card's button tapped again fetches it again
        byte[] served = Files.readAllBytes(new File(path).toPath());
        assertTrue(new File(path).delete());
        // The request count is taken before the retry; only entries after it can prove a new GET
        // for the file URL.
        int before = StandInServer.start().requests().size();
        // Without the clear, the first start and finish would satisfy awaitEvent at once.
        card.events.clear();
        ApullDownloadUtil.startDownloadApp(app, template, template.app_list.get(0));
        awaitEvent(card, "finished:apull_dl_1");
        assertTrue(card.events.toString(), card.events.contains("start:apull_dl_1"));
        List<String> requests = StandInServer.start().requests();
        assertTrue(requests.subList(before, requests.size()).toString(),
                requests.subList(before, requests.size()).contains("GET " + template.app_list.get(0).file_url));
        // The same bytes as before show the file was fetched whole again.
        assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
        DownloadSatusManager.unregister(card);
    }

    @Test
    public void progressRisesTo100DuringTheDownload() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NewsSDK.init(app, new Bundle());
        RecordingCard card = new RecordingCard();
        DownloadSatusManager.register(card);

        // a file sent at a limited rate, so the engine sees it part way
        TemplateApullApp template = appTemplate("apull_dl_4", "com.example.slow");
        template.app_list.get(0).file_url = FileRoutes.url("slow-app.apk");
        ApullDownloadUtil.startDownloadApp(app, template, template.app_list.get(0), false);
        awaitEvent(card, "finished:apull_dl_4");
        // The card is unregistered before the progress list is read, so no more values arrive
        // while it is checked.
        DownloadSatusManager.unregister(card);

        List<Integer> seen = card.progress;
        // The last value reported must be exactly 100.
        assertEquals(seen.toString(), 100, (int) seen.get(seen.size() - 1));
        boolean partWay = false;
        // Starting at index 1 compares each value with the one before it. Values must strictly
        // rise, so a repeated percentage fails, and at least one must be below 100. For example,
        // 37, 80, 100 passes, but a single 100 does not.
        for (int i = 1; i < seen.size(); i++) {
            assertTrue(seen.toString(), seen.get(i) > seen.get(i - 1));
            partWay |= seen.get(i) < 100;
        }
        assertTrue(seen.toString(), partWay);
    }

    @Test
    public void cancelRemovesTheFinishedFileAndReportsCanceled() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NewsSDK.init(app, new Bundle());
        RecordingCard card = new RecordingCard();
        DownloadSatusManager.register(card);

        TemplateApullApp template = appTemplate("apull_dl_2", "com.example.other");
        ApullAppItem item = template.app_list.get(0);
        ApullDownloadUtil.startDownloadApp(app, template, item, false);
        awaitEvent(card, "finished:apull_dl_2");
        File file = new File(card.finishedPaths.get("apull_dl_2"));
        assertTrue(file.exists());

        // Cancel after a finish must delete the saved file and send canceled to the card.
        ApullDownloadUtil.cancelDownloadApp(app, template, item);
        awaitEvent(card, "canceled:apull_dl_2");
        assertFalse(file.exists());

        // without an id or an address nothing starts
        TemplateApullApp noUrl = appTemplate("apull_dl_3", "com.example.third");
        noUrl.app_list.get(0).file_url = "";
        // First case: a valid id with an empty file_url.
        ApullDownloadUtil.startDownloadApp(app, noUrl, noUrl.app_list.get(0));
        noUrl.downloadid = "";
        // Second case: an empty downloadid with the earlier item, whose file_url is still set, so
        // only the missing id can keep it from starting.
        ApullDownloadUtil.startDownloadApp(app, noUrl, item);
        // Neither case sends an event to wait for, so the looper runs for a fixed half second
        // instead of using awaitEvent.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(card.events.contains("start:apull_dl_3"));
        // A start with an empty id would be recorded as exactly "start:".
        assertFalse(card.events.contains("start:"));
        DownloadSatusManager.unregister(card);
    }

    @Test
    public void failedDownloadStartedOnAnotherUrlFetchesThatWholeFile() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NewsSDK.init(app, new Bundle());
        RecordingCard card = new RecordingCard();
        DownloadSatusManager.register(card);

        // a link whose file hash does not match: it fails once the bytes are in its temp file
        TemplateApullApp template = appTemplate("apull_dl_5", "com.example.failed");
        ApullAppItem item = template.app_list.get(0);
        // The pdown address joins fields with '|': a forty-character first field, the file's real
        // size, a number, and the real file URL. The size matches, so the bytes all arrive and the
        // download fails only afterwards.
        item.file_url = "pdown://" + new String(new char[40]).replace('\0', '0') + "|" + FileRoutes.size("small.apk")
                + "|5|" + FileRoutes.url("small.apk");
        ApullDownloadUtil.startDownloadApp(app, template, item, false);
        awaitEvent(card, "failed:apull_dl_5");

        // the failed thread exits, then the card's button is tapped again on another url
        Thread.sleep(1000);
        item.file_url = FileRoutes.url("app.apk");
        // Same downloadid, new URL: the result must be the whole of app.apk.
        ApullDownloadUtil.startDownloadApp(app, template, item, false);
        awaitEvent(card, "finished:apull_dl_5");
        // Comparing the full contents catches a file that kept data from the failed attempt.
        assertArrayEquals(FileRoutes.content("app.apk"), Files.readAllBytes(new File(card.finishedPaths.get("apull_dl_5")).toPath()));
        DownloadSatusManager.unregister(card);
    }

    @Test
    public void redirectedDownloadFetchesTheFileItPointsTo() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NewsSDK.init(app, new Bundle());
        RecordingCard card = new RecordingCard();
        DownloadSatusManager.register(card);

        // a 307 with a small page, its Location a path on the same host
        TemplateApullApp template = appTemplate("apull_dl_6", "com.example.moved");
        // The moved/ path answers with the redirect; the saved file must match small.apk, not the
        // body of the redirect page.
        template.app_list.get(0).file_url = FileRoutes.url("moved/small.apk");
        ApullDownloadUtil.startDownloadApp(app, template, template.app_list.get(0), false);
        awaitEvent(card, "finished:apull_dl_6");
        assertArrayEquals(FileRoutes.content("small.apk"), Files.readAllBytes(new File(card.finishedPaths.get("apull_dl_6")).toPath()));
        DownloadSatusManager.unregister(card);
    }

    @Test
    public void aCardThatLeavesOnItsFinishDoesNotKeepTheNextCardFromHearingIt() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NewsSDK.init(app, new Bundle());
        // This listener unregisters itself inside onDownloadFinished, while the manager is still
        // dispatching that event.
        RecordingCard leaving = new RecordingCard() {
            @Override
            public void onDownloadFinished(String downloadId, String path) {
                super.onDownloadFinished(downloadId, path);
                DownloadSatusManager.unregister(this);
            }
        };
        RecordingCard card = new RecordingCard();
        // leaving is registered ahead of card; the test passes only if card still hears the finish
        // after leaving removes itself during the same event.
        DownloadSatusManager.register(leaving);
        DownloadSatusManager.register(card);

        TemplateApullApp template = appTemplate("apull_dl_7", "com.example.leaving");
        template.app_list.get(0).file_url = FileRoutes.url("small.apk");
        ApullDownloadUtil.startDownloadApp(app, template, template.app_list.get(0), false);
        awaitEvent(card, "finished:apull_dl_7");
        // Both listeners got the event, so the removal did not skip card or cut short leaving's
        // own call.
        assertTrue(leaving.events.contains("finished:apull_dl_7"));
        DownloadSatusManager.unregister(card);
    }

    /**
     * Polls for up to 30 seconds. Each round runs the main looper for 200 ms of simulated time so
     * posted callbacks run, then sleeps 20 ms of real time so worker threads can move on. On
     * timeout the error lists the events that were seen.
     */
    private static void awaitEvent(RecordingCard card, String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!card.events.contains(event)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + event + ", got " + card.events);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /**
     * Records the callbacks from DownloadSatusManager. Its lists are copy-on-write and its map is
     * concurrent, so the polling test can read them while callbacks add to them.
     */
    private static class RecordingCard implements DownloadSyncInterface {
        final List<String> events = new CopyOnWriteArrayList<String>();
        final Map<String, String> finishedPaths = new ConcurrentHashMap<String, String>();
        final List<Integer> progress = new CopyOnWriteArrayList<Integer>();

        @Override
        public void onDownloadFinished(String downloadId, String path) {
            // The path is stored before the event is added, so once awaitEvent sees finished the
            // path can already be read.
            finishedPaths.put(downloadId, path);
            events.add("finished:" + downloadId);
        }

        @Override
        public void onDownload(String downloadId) {
            events.add("start:" + downloadId);
        }

        @Override
        public void onProgressUpdate(String downloadId, int progress, String path) {
            // Progress values are stored without their id, so a test that reads them should have
            // only one download in flight.
            this.progress.add(progress);
        }

        @Override
        public void onDownloadFailed(String downloadId, int errorCode) {
            events.add("failed:" + downloadId);
        }

        /**
         * Pause, resume and install-state callbacks are ignored; no test here waits for them.
         */
        @Override
        public void onDownloadPaused(String downloadId) {
        }

        @Override
        public void onDownloadResumed(String downloadId) {
        }

        @Override
        public void onDownloadCanceled(String downloadId) {
            events.add("canceled:" + downloadId);
        }

        @Override
        public void onStartInstallApk(String downloadId) {
            events.add("install:" + downloadId);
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
