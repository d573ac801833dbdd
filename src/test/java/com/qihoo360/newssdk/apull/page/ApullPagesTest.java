/*
 * Opens the pages that an app's detail page leads to, each by the tap a user would make, and
 * checks which activity is started and what it shows. openDetail requests an app ad for a sub
 * scene from StandInServer. It opens the detail page through ApullActionJump, builds the activity
 * Robolectric reports as next started, and waits until its app detail has loaded. nextStarted then
 * takes each following page's intent in turn. Before each test the main looper is advanced one
 * second so the pages' tap interval lets the first tap through.
 */
package com.qihoo360.newssdk.apull.page;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.page.app.utils.ApkHistoryVersionResInfo;
import com.qihoo360.newssdk.apull.page.app.view.AppInfoIntroduceFragment;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The pages an app's detail page opens: its history versions, its screenshots in the ad
 * image page and its feedback link in the ad web page; from another process the card opens the
 * exit variants of the detail and web pages. Each is started by the tap the user makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ApullPagesTest {

    /**
     * Set anew before each test by setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        app = NewsTestSupport.initSdk();
        // the pages drop taps within their click interval, counted from uptime 0
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The stand-in's first app ad for the sub scene, opened the way its card opens it. */
    private AppDetailActivity openDetail(int subscene, Class<? extends AppDetailActivity> expected) throws Exception {
        // Synchronized because the listener may fill the list on a worker thread while await polls
        // it from the test thread.
        final List<TemplateBase> ads = Collections.synchronizedList(new ArrayList<TemplateBase>());
        RequestExport.requestApull(app, 11, subscene, 1, "youlike", null, new ApullRequestListener() {
            @Override
            public void onApullResponse(ApullRequestBase request, List<TemplateBase> templates, int errno) {
                ads.addAll(templates);
            }
        });
        assertTrue("no ad", NewsTestSupport.await(() -> !ads.isEmpty()));
        // The served template is a proxy; the app ad is its wrapped apull template.
        TemplateApullApp ad = (TemplateApullApp) ((TemplateApullProxy) ads.get(0)).getApullTemplate();
        ApullActionJump.actionJumpAppDetail(app, ad, false);
        // The caller names the page class it expects, since the process the card runs in decides
        // whether the plain or the exit detail page is started.
        final AppDetailActivity page = Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
        // mApp is set only once the detail request has answered, so every page returned here
        // already shows its app.
        assertTrue("no detail", idleUntil(() -> page.mApp != null));
        return page;
    }

    /**
     * getNextStartedActivity consumes the intent, so successive calls return successive started
     * pages; this fails at once if a different activity was started.
     */
    private Intent nextStarted(Class<?> page) {
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void historyVersionsListTheServedOlderVersions() throws Exception {
        // Sub scene 6's app is the one the server holds older versions for.
        openDetail(6, AppDetailActivity.class).findViewById(R.id.app_info_history).performClick();

        final AppHistoryVersionActivity page = Robolectric.buildActivity(AppHistoryVersionActivity.class,
                nextStarted(AppHistoryVersionActivity.class)).setup().get();
        assertEquals("应用11-6-1", ((TextView) page.findViewById(R.id.app_title)).getText().toString());
        final ListView list = (ListView) page.findViewById(R.id.app_history_list);
        // current version 101; the server holds four older ones, newest first
        assertTrue("no versions", idleUntil(() -> list.getAdapter().getCount() == 4));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1.0.0 (100)", ((TextView) first.findViewById(R.id.app_version)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.app_info_desc)).getText().toString().startsWith("2026/11/01 "));
        assertEquals(View.GONE, page.findViewById(R.id.common_retry_layout).getVisibility());
    }

    @Test
    public void historyPageClosesWithoutItsAppOrForAnAppTheServerDoesNotKnow() throws Exception {
        // Without APK_RES_INFO in the extras the history page has no app and finishes during
        // setup.
        AppHistoryVersionActivity.launchAppHistoryPage(app, new Bundle());
        assertTrue(Robolectric.buildActivity(AppHistoryVersionActivity.class,
                nextStarted(AppHistoryVersionActivity.class)).setup().get().isFinishing());

        // An app the server returns no versions for, so the page closes with the no-info toast
        // once the reply arrives.
        ApkHistoryVersionResInfo unknown = new ApkHistoryVersionResInfo();
        unknown.setServerId("1");
        unknown.setVersionCode("3");
        unknown.setVersionName("0.0.3");
        unknown.setResName("unknown");
        Bundle extras = new Bundle();
        extras.putParcelable(AppHistoryVersionActivity.APK_RES_INFO, unknown);
        AppHistoryVersionActivity.launchAppHistoryPage(app, extras);
        final AppHistoryVersionActivity page = Robolectric.buildActivity(AppHistoryVersionActivity.class,
                nextStarted(AppHistoryVersionActivity.class)).setup().get();
        // Finishing waits for the server's reply, so the looper is idled until it happens.
        assertTrue("still open", idleUntil(page::isFinishing));
        assertEquals(app.getString(R.string.text_no_app_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenshotTapOpensTheImagePageAtThatShot() throws Exception {
        AppDetailActivity detail = openDetail(7, AppDetailActivity.class);
        // The first child of the thumb view holds one view per screenshot; sub scene 7's app has
        // three.
        ViewGroup strip = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.thumb_view)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        strip.getChildAt(1).performClick();

        ApullImagePage page = Robolectric.buildActivity(ApullImagePage.class, nextStarted(ApullImagePage.class)).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(R.id.news_image_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Tapping the second shot opens the pager at index 1, not at the first image.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void feedbackTapOpensTheAdWebPage() throws Exception {
        openDetail(8, AppDetailActivity.class).findViewById(R.id.app_info_feedback).performClick();

        ApullAdWebViewPage page = Robolectric.buildActivity(ApullAdWebViewPage.class,
                nextStarted(ApullAdWebViewPage.class)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.adwebviewpage_newswebview);
        // The feedback tap loads the fixed feedback URL, not a URL taken from the ad.
        assertEquals(AppInfoIntroduceFragment.APP_FEEDBACK_URL, Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void outsideTheMainProcessTheExitPagesOpen() throws Exception {
        // A process named with the ":exit" suffix and this pid makes the code that looks up the
        // current process see a non-main process.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":exit", android.os.Process.myPid(), null);
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(other));

        // In that process the card starts AppDetialExitActivity, spelled as the class is named.
        AppDetailActivity detail = openDetail(9, AppDetialExitActivity.class);
        assertEquals("应用11-9-1", ((TextView) detail.findViewById(R.id.app_title)).getText().toString());
        detail.findViewById(R.id.app_info_feedback).performClick();
        // From the exit detail page, feedback opens the exit variant of the web page.
        ApullAdWebViewExitPage page = Robolectric.buildActivity(ApullAdWebViewExitPage.class,
                nextStarted(ApullAdWebViewExitPage.class)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.adwebviewpage_newswebview);
        assertEquals(AppInfoIntroduceFragment.APP_FEEDBACK_URL, Shadows.shadowOf(web).getLastLoadedUrl());
    }

    private static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        return NewsTestSupport.await(() -> {
            // Idling inside each poll runs the UI work that worker threads post to the main looper
            // before the condition is checked.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return condition.call();
        });
    }
}
