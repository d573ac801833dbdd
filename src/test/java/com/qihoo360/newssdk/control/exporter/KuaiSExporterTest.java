package com.qihoo360.newssdk.control.exporter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.qihoo.msadsdk.QihooGameSDK;
import com.qihoo.msadsdk.download.DownloadService;
import com.qihoo.msadsdk.utils.WHKPHelper;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.page.NewsVideoPage;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.view.action.ActionJump;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The exporter: with the guide enabled and on Wi-Fi, the video page asks the host to
 * download the exporter app from its configured address; once it is there, the video page's guide
 * bar shows, and a tap on it opens the installer for the downloaded package.
 */
@RunWith(RobolectricTestRunner.class)
public class KuaiSExporterTest {

    private Application app;

    @After
    public void tearDown() throws Exception {
        // the guide switch and the host's download hook are the SDK's static settings
        NewsSDK.kuaispGuideEnable = false;
        NewsSDK.setDownloadInterface(null);
        forgetExporterSettings();
    }

    /**
     * The exporter reads the SDK's settings once a process (its first init); the tests share one
     * process, so each start of this test and its end make the next init read them again.
     */
    private static void forgetExporterSettings() throws Exception {
        Field sync = KuaiSExporter.class.getDeclaredField("downloadSync");
        sync.setAccessible(true);
        DownloadSatusManager.unregister((KuaiSExporter.KSExportDownloadSync) sync.get(null));
        sync.set(null, null);
    }

    private NewsVideoPage openVideoPage() {
        TemplateNews t = new TemplateNews();
        t.t = "视频";
        t.u = "http://news-site.example/tech/4.html";
        t.rawurl = t.u;
        t.uniqueid = "id_video_4";
        t.scene = 3;
        t.subscene = 1;
        t.tt = 3;
        ActionJump.actionJumpVideoPageByTemplate(app, t, 0);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(NewsVideoPage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewsVideoPage.class, intent).setup().get();
    }

    @Test
    public void videoPageDownloadsTheExporterAppThenItsGuideInstallsIt() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        forgetExporterSettings();
        Bundle bundle = new Bundle();
        bundle.putBoolean(NewsSDK.KEY_IS_DEBUG, true);
        bundle.putString(NewsSDK.KEY_PRODUCT, "demo_game");
        bundle.putBoolean(NewsSDK.KEY_KUAISP_GUIDE_ENABLE, true);
        NewsSDK.init(app, bundle);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the host hands app downloads to the SDK's own downloader, which reports the file it saved
        final List<Bundle> asked = new CopyOnWriteArrayList<Bundle>();
        NewsSDK.setDownloadInterface((context, downloadId, options) -> {
            asked.add(options);
            ApullDownloadUtil.startDownload(context, downloadId, null, options.getString("KEY_DOWNLOAD_FILEURL"));
        });

        openVideoPage();
        // the page asks for the download five seconds after it opened
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, asked.size());
        assertEquals("http://downloads.example/video/video_app.apk", asked.get(0).getString("KEY_DOWNLOAD_FILEURL"));
        assertEquals(KuaiSConfig.PKG_NAME, asked.get(0).getString("KEY_DOWNLOAD_PACKAGENAME"));
        assertTrue("not downloaded", idleUntil(() -> KuaiSExporter.shouldShowGuideView()));
        File apk = new File(KuaiSExporter.getExportApkFilePath());
        assertTrue(apk.length() > 40000);
        Shadows.shadowOf(app).clearNextStartedActivities();

        KuaiSExportView guide = showGuide();
        // the bar shows its tip (and its close button) until the tap
        assertTrue(guide.findViewById(R.id.export_downloadTip).isShown());
        assertTrue(guide.findViewById(R.id.export_close).isShown());
        guide.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent installer = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("installer not opened", installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
        assertEquals(View.GONE, guide.getVisibility());
    }

    /**
     * With the game ad SDK as the download host (WHKPHelper hands app downloads to DownloadClient),
     * its download service reports the finish, and the exporter learns the file it saved.
     */
    @Test
    public void adSdkDownloadHostHandsTheExporterItsFile() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        forgetExporterSettings();
        QihooGameSDK.init(app, false);
        Field init = WHKPHelper.class.getDeclaredField("sInit");
        init.setAccessible(true);
        init.set(null, false);
        NewsSDK.kuaispGuideEnable = true;
        WHKPHelper.init(app, "demo_game");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        KuaiSExporter.init();
        KuaiSExporter.startKuaiSDownload(app);
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);

        assertTrue("no file path", idleUntil(() -> KuaiSExporter.shouldShowGuideView()));
        assertTrue(new File(KuaiSExporter.getExportApkFilePath()).length() > 40000);
        showGuide();
        QihooGameSDK.unInit();
    }

    /**
     * The guide bar of the video page's layout, given the video's address as the page gives it
     * once the video's info has loaded: it shows.
     */
    private static KuaiSExportView showGuide() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(R.layout.newssdk_activity_videoinfo);
        KuaiSExportView guide = (KuaiSExportView) host.findViewById(R.id.vinfo_export_view);
        guide.setVideoUrl("http://mobile-feed.example/detail/0123456789ab");
        assertTrue(guide.checkShow());
        assertEquals(View.VISIBLE, guide.getVisibility());
        return guide;
    }

    private static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }
}
