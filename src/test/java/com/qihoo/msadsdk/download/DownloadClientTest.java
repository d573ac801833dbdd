package com.qihoo.msadsdk.download;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo.msadsdk.QihooGameSDK;
import com.qihoo.msadsdk.download.notify.DownloadNotifyConst;
import com.qihoo.msadsdk.download.support.TaskUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;
import standin.files.FileRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An ad app download asked through DownloadClient runs in DownloadService, fetches the app
 * from the stand-in server through the download engine, shows a notification, opens the installer
 * and records the install when the package arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadClientTest {

    @After
    public void tearDown() {
        // Undoes the SDK setup after each test so that static state does not carry into the next
        // one.
        QihooGameSDK.unInit();
    }

    @Test
    public void downloadsNotifiesAndInstalls() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Un-initialising before init makes each test start from a fresh init, even if an earlier
        // test left the SDK set up.
        QihooGameSDK.unInit();
        QihooGameSDK.init(app, false);

        Bundle params = new Bundle();
        params.putString("KEY_DOWNLOAD_APPNAME", "Ad App");
        params.putString("KEY_DOWNLOAD_PACKAGENAME", "com.example.adapp");
        params.putString("KEY_DOWNLOAD_VERSIONCODE", "3");
        params.putString("KEY_DOWNLOAD_FILEURL", "http://down.adsdk.example/apk/com.example.adapp.apk?size=40000");
        DownloadClient.startDownload(app, "ad_app_1", params);

        // the main process asks DownloadService, another process ExitDownloadService
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        // The class is read from the intent, so the test runs whichever service was asked for.
        // asSubclass throws ClassCastException if that class is not a DownloadService.
        Class<? extends DownloadService> serviceClass = Class.forName(service.getComponent().getClassName())
                .asSubclass(DownloadService.class);
        // Start ids grow with each command sent to the service: 1 here, 2 for the notification
        // tap.
        Robolectric.buildService(serviceClass, service).create().startCommand(0, 1);

        // the installer opens once the download has finished
        Intent installer = null;
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 seconds. Each pass idles the main looper and then takes the next
        // recorded activity start, stopping at the first one.
        while (installer == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            installer = Shadows.shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("installer not opened", installer);
        DownloadDetail detail = TaskUtil.getTask("ad_app_1");
        // The state is read after the installer opened and is accepted as either of the two
        // install states.
        assertTrue("state " + detail.currentState, detail.currentState == DownloadConst.STATUS_TYPE_INSTALL
                || detail.currentState == DownloadConst.STATUS_TYPE_INSTALLING);
        File apk = new File(detail.fileSavePath);
        assertTrue(apk.exists());
        // The size stored in the task must match the bytes on disk, so the file is complete.
        assertEquals(detail.fileSize, apk.length());
        assertTrue(apk.length() > 30000);

        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(Shadows.shadowOf(nm).getAllNotifications().isEmpty());

        // tapping "下载完成，点击安装" opens the installer again
        Shadows.shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        Robolectric.buildService(serviceClass, Shadows.shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        Intent again = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("installer not opened from the notification", again);
        assertEquals(installer.getData(), again.getData());

        // Plays the system's package-added broadcast for the ad's package, after which the task
        // must reach INSTALL_FINISHED and the notification must be gone.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.adapp"));
        app.sendBroadcast(added);
        detail = await("install recorded", "ad_app_1", DownloadConst.STATUS_TYPE_INSTALL_FINISHED);
        assertNotNull(detail);
        assertTrue(Shadows.shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void pausedDownloadResumesToTheServedFile() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        QihooGameSDK.unInit();
        QihooGameSDK.init(app, false);

        String name = "slow-app.apk";
        Bundle params = new Bundle();
        params.putString("KEY_DOWNLOAD_PACKAGENAME", "com.example.slowapp");
        params.putString("KEY_DOWNLOAD_FILEURL", FileRoutes.url(name));
        DownloadClient.startDownload(app, "ad_app_2", params);
        Intent first = Shadows.shadowOf(app).getNextStartedService();
        ServiceController<? extends DownloadService> service = Robolectric.buildService(
                Class.forName(first.getComponent().getClassName()).asSubclass(DownloadService.class), first).create();
        service.startCommand(0, 1);
        long end = System.currentTimeMillis() + 30000;
        DownloadDetail detail = TaskUtil.getTask("ad_app_2");
        // Waits until some bytes have arrived so that the pause lands in the middle of the
        // download. The loop gives up after 30 seconds.
        while (detail.downloadFileSize <= 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            detail = TaskUtil.getTask("ad_app_2");
        }

        // The pause goes out as another service intent. withIntent reuses the same created service
        // instance, so its in-memory tasks carry over.
        DownloadClient.executeDownload(app, "ad_app_2", params, DownloadConst.STATUS_TYPE_DOWNLOAD_PAUSED);
        service.withIntent(Shadows.shadowOf(app).getNextStartedService()).startCommand(0, 2);
        detail = await("paused", "ad_app_2", DownloadConst.STATUS_TYPE_DOWNLOAD_PAUSED);
        // Fewer bytes than the served file shows the pause stopped the transfer before the end.
        assertTrue("partial " + detail.downloadFileSize, detail.downloadFileSize < FileRoutes.size(name));

        // the paused download thread exits, then the game starts the download again
        Thread.sleep(1000);
        DownloadClient.startDownload(app, "ad_app_2", params);
        service.withIntent(Shadows.shadowOf(app).getNextStartedService()).startCommand(0, 3);
        detail = await("resumed download installed", "ad_app_2", DownloadConst.STATUS_TYPE_INSTALL);
        // The resumed download must equal the served file byte for byte, so the resumed part
        // joined up correctly.
        assertArrayEquals(FileRoutes.content(name), Files.readAllBytes(new File(detail.fileSavePath).toPath()));

        // the finished app, its file deleted, is fetched again when started again; a cancel leaves no temp file
        new File(detail.fileSavePath).delete();
        // start() is called again only to reach the running server. The request count taken here
        // lets the loop below search only requests made after this point.
        int before = StandInServer.start().requests().size();
        DownloadClient.startDownload(app, "ad_app_2", params);
        service.withIntent(Shadows.shadowOf(app).getNextStartedService()).startCommand(0, 4);
        String fetched = "";
        // Checks every 50 ms, up to 100 times, whether any new request names the file.
        for (int i = 0; i < 100 && !fetched.contains(name); i++) {
            Thread.sleep(50);
            java.util.List<String> requests = StandInServer.start().requests();
            fetched = requests.subList(before, requests.size()).toString();
        }
        assertTrue("not fetched again: " + fetched, fetched.contains(name));
        // The engine writes to the save path plus ".temp" while downloading. The cancel is sent
        // only once that file exists.
        File temp = new File(detail.fileSavePath + ".temp");
        for (int i = 0; i < 100 && !temp.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue("no temp file before the cancel", temp.exists());
        DownloadClient.executeDownload(app, "ad_app_2", params, DownloadConst.STATUS_TYPE_DOWNLOAD_CANCELED);
        service.withIntent(Shadows.shadowOf(app).getNextStartedService()).startCommand(0, 5);
        await("canceled", "ad_app_2", DownloadConst.STATUS_TYPE_DOWNLOAD_CANCELED);
        // The temp file may be removed after the state changes, so this waits up to 5 seconds for
        // it to go.
        for (int i = 0; i < 100 && temp.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse("temp file left", temp.exists());
    }

    @Test
    public void failedDownloadIsFetchedAgainOnTheNextStart() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        QihooGameSDK.unInit();
        QihooGameSDK.init(app, false);

        // an address the server answers with 404 until it has the app
        final boolean[] served = {false};
        // Served through a one-element array so the lambda can read a flag the test flips between
        // attempts.
        server.route("late.pdown.example", "/", r -> {
            if (served[0]) {
                r.send(200, "application/vnd.android.package-archive", FileRoutes.content("small.apk"));
            } else {
                r.sendText(404, "text/plain", "not yet");
            }
        });
        String late = "http://late.pdown.example/files/small.apk";
        // Pass 0 fails on an address for gone.apk and then retries on the small.apk address. Pass
        // 1 retries on the same late address, which answers 404 at first and then the file once
        // the flag is set.
        String[] retries = {FileRoutes.url("small.apk"), late};
        ServiceController<? extends DownloadService> service = null;
        for (int i = 0; i < retries.length; i++) {
            Bundle params = new Bundle();
            params.putString("KEY_DOWNLOAD_PACKAGENAME", "com.example.retry" + i);
            params.putString("KEY_DOWNLOAD_FILEURL", i == 0 ? FileRoutes.url("gone.apk") : late);
            DownloadClient.startDownload(app, "ad_retry_" + i, params);
            Intent start = Shadows.shadowOf(app).getNextStartedService();
            // One service instance is built on the first pass and reused, so the second download
            // runs beside the first's finished state.
            if (service == null) {
                service = Robolectric.buildService(Class.forName(start.getComponent().getClassName())
                        .asSubclass(DownloadService.class), start).create();
            }
            service.withIntent(start).startCommand(0, 1);
            await("failed " + i, "ad_retry_" + i, DownloadConst.STATUS_TYPE_DOWNLOAD_FAILED);

            // the failed thread exits, then the game starts the download again
            Thread.sleep(1000);
            // Set before the restart so the late address serves the file, and reset at the end of
            // the pass so pass 1 first gets a 404.
            served[0] = true;
            params.putString("KEY_DOWNLOAD_FILEURL", retries[i]);
            DownloadClient.startDownload(app, "ad_retry_" + i, params);
            service.withIntent(Shadows.shadowOf(app).getNextStartedService()).startCommand(0, 2);
            DownloadDetail detail = await("fetched again " + i, "ad_retry_" + i, DownloadConst.STATUS_TYPE_INSTALL);
            assertArrayEquals(FileRoutes.content("small.apk"), Files.readAllBytes(new File(detail.fileSavePath).toPath()));
            served[0] = false;
        }
    }

    @Test
    public void downloadDeletedAtOnceStaysDeletedAndStartsAnew() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        QihooGameSDK.unInit();
        QihooGameSDK.init(app, false);

        // deleted at once: the engine has its temp file, the download thread has not yet read the server's answer
        Bundle params = new Bundle();
        params.putString("KEY_DOWNLOAD_PACKAGENAME", "com.example.deleted");
        params.putString("KEY_DOWNLOAD_FILEURL", FileRoutes.url("slow-app.apk"));
        DownloadClient.startDownload(app, "ad_deleted", params);
        Intent first = Shadows.shadowOf(app).getNextStartedService();
        ServiceController<? extends DownloadService> service = Robolectric.buildService(
                Class.forName(first.getComponent().getClassName()).asSubclass(DownloadService.class), first).create();
        service.startCommand(0, 1);
        File temp = new File(TaskUtil.getTask("ad_deleted").fileSavePath + ".temp");
        // Waits up to 5 seconds, in 10 ms steps, for the temp file, so the delete is sent while
        // the transfer has just begun.
        for (int i = 0; i < 500 && !temp.exists(); i++) {
            Thread.sleep(10);
        }
        DownloadClient.executeDownload(app, "ad_deleted", params, DownloadConst.STATUS_TYPE_DOWNLOAD_DELETED);
        service.withIntent(Shadows.shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // The two-second sleep gives the download thread time to finish, so the check below would
        // catch it storing the task again.
        Thread.sleep(2000);
        assertNull("deleted download stored again", TaskUtil.getTask("ad_deleted"));

        // started again, it reports its states as a new download
        int sent = Shadows.shadowOf(app).getBroadcastIntents().size();
        DownloadClient.startDownload(app, "ad_deleted", params);
        service.withIntent(Shadows.shadowOf(app).getNextStartedService()).startCommand(0, 3);
        java.util.List<Intent> broadcasts = Shadows.shadowOf(app).getBroadcastIntents();
        assertTrue("no start broadcast", broadcasts.size() > sent && DownloadNotifyConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOAD
                .equals(broadcasts.get(sent).getAction()));
        // Deletes the restarted download so it does not keep running when the test ends.
        DownloadClient.executeDownload(app, "ad_deleted", params, DownloadConst.STATUS_TYPE_DOWNLOAD_DELETED);
        service.withIntent(Shadows.shadowOf(app).getNextStartedService()).startCommand(0, 4);
    }

    @Test
    public void twoAdsOfOneAppEachDownloadToItsOwnFile() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        QihooGameSDK.unInit();
        QihooGameSDK.init(app, false);

        // two ads of the same app, each with its own address
        String[] names = {"small.apk", "app.apk"};
        ServiceController<? extends DownloadService> service = null;
        for (int i = 0; i < names.length; i++) {
            Bundle params = new Bundle();
            params.putString("KEY_DOWNLOAD_PACKAGENAME", "com.example.dup");
            params.putString("KEY_DOWNLOAD_VERSIONCODE", "3");
            params.putString("KEY_DOWNLOAD_FILEURL", FileRoutes.url(names[i]));
            DownloadClient.startDownload(app, "ad_dup_" + i, params);
            Intent start = Shadows.shadowOf(app).getNextStartedService();
            if (service == null) {
                service = Robolectric.buildService(Class.forName(start.getComponent().getClassName())
                        .asSubclass(DownloadService.class), start).create();
            }
            // Both downloads are started before either is awaited, so they run at the same time.
            service.withIntent(start).startCommand(0, i + 1);
        }
        for (int i = 0; i < names.length; i++) {
            DownloadDetail detail = await("download " + i, "ad_dup_" + i, DownloadConst.STATUS_TYPE_INSTALL);
            // Each id's file must match its own served content, which fails if the two ads shared
            // one save path.
            assertArrayEquals(FileRoutes.content(names[i]), Files.readAllBytes(new File(detail.fileSavePath).toPath()));
        }
    }

    /**
     * Polls the task's state until it equals the given state or 30 seconds pass. Each pass idles
     * the main looper for 200 ms, so state changes posted there can run. On timeout it throws an
     * AssertionError that names what was awaited and the last state seen, or null if the task was
     * missing.
     */
    private static DownloadDetail await(String what, String downloadid, int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            DownloadDetail detail = TaskUtil.getTask(downloadid);
            if (detail != null && detail.currentState == state) {
                return detail;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + ", state "
                        + (detail == null ? null : detail.currentState));
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }
}
