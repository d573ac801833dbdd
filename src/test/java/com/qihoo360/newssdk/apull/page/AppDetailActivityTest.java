package com.qihoo360.newssdk.apull.page;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.page.app.comment.AppCommentData;
import com.qihoo360.newssdk.apull.page.app.view.AppInfoCommentListFragment;
import com.qihoo360.newssdk.apull.page.app.view.AppInfoGuessLikeFragment;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.control.policy.ApullRequestListener;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app detail page: an app ad from the stand-in server, opened the way its card opens it,
 * shows the detail the server holds for that package, the comment count in its tab title, the
 * brief on its intro tab with its download button offering the download, and the first page of
 * comments on its comment tab; on a package that the server does not know, it closes with its
 * toast.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    @Test
    public void detailPageShowsTheServedAppIntroAndComments() throws Exception {
        Application app = NewsTestSupport.initSdk();
        final AppDetailActivity page = openDetail(app, servedAd(app));

        // detail and comment count arrive on worker threads
        assertTrue("no detail", idleUntil(() -> page.mApp != null && page.mTotalCommentCount > 0));
        assertEquals("应用11-3-1", ((TextView) page.findViewById(R.id.app_title)).getText().toString());
        // the loading cover is gone once the detail is shown
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
        assertEquals("com.standin.apull.s11_3_1", page.mApp.resPackageName);
        assertEquals("介绍", page.mAdaptor.getPageTitle(0));
        // 10 + 3 comments per index for the server's first ad app
        assertEquals("评论(13)", page.mAdaptor.getPageTitle(1));
        TextView brief = (TextView) page.findViewById(R.id.detail_info);
        // the brief after the app's tag: 【效率】应用11-3-1，...
        assertTrue(brief.getText().toString(), brief.getText().toString().contains("】应用11-3-1，"));
        // not downloaded: the button offers the download, its cancel and pause stay hidden
        View button = page.findViewById(R.id.appinfo_progressbtn);
        java.lang.reflect.Field label = button.getClass().getDeclaredField("mProgressText");
        label.setAccessible(true);
        assertEquals("立即下载", label.get(button));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.appinfo_canceldown).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.appinfo_pausebtn).getVisibility());

        page.mViewPager.setCurrentItem(1);
        final ListView comments = commentList(page);
        // header row, the first page of ten comments, footer row
        assertTrue("no comments", idleUntil(() -> comments.getAdapter().getCount() == 12));
        AppCommentData first = (AppCommentData) comments.getAdapter().getItem(1);
        assertEquals("小林", first.userName);
        assertEquals("应用11-3-1：很好用，界面清爽", first.content);
        assertEquals(1, NewsTestSupport.countRequests("GET http://comment.mobilem.360.cn/comment/getComments?baike="
                + page.mApp.serverId + "&level=0&start=0&count=10"));

        // the guess-like tab lists the apps the server recommends for scene 1003, sub scene 6, as banner cards
        final ListView guessLike = guessLikeList(page);
        assertTrue("no recommended apps", idleUntil(() -> guessLike.getAdapter().getCount() == 6));
        for (int i = 1; i <= 4; i++) {
            TemplateApullApp item = (TemplateApullApp) guessLike.getAdapter().getItem(i);
            assertEquals("com.standin.apull.s1003_6_" + i, item.getDefaultAppItem().pkgname);
            View card = guessLike.getAdapter().getView(i, null, guessLike);
            assertEquals("应用1003-6-" + i + "，为场景 1003 推荐",
                    ((TextView) card.findViewById(R.id.tv_banner_ad_title)).getText().toString());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadBarFillDrawsAsFarAsItsLevel() throws Exception {
        Application app = NewsTestSupport.initSdk();
        // the page's own download bar at 50%
        ProgressBar bar = (ProgressBar) openDetail(app, servedAd(app)).findViewById(R.id.appinfo_progressbtn);
        bar.setProgress(50);
        assertFalse(bar.isIndeterminate());
        Drawable fill = bar.getProgressDrawable();
        assertEquals(5000, fill.getLevel());
        int w = fill.getBounds().width();
        int h = fill.getBounds().height();
        Bitmap drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        fill.draw(new Canvas(drawn));
        assertTrue(Color.alpha(drawn.getPixel(w * 45 / 100, h / 2)) > 0);
        assertEquals(0, Color.alpha(drawn.getPixel(w * 55 / 100, h / 2)));
    }

    @Test
    public void detailPageOfAPackageTheServerDoesNotKnowClosesWithItsToast() throws Exception {
        Application app = NewsTestSupport.initSdk();
        TemplateApullApp ad = servedAd(app);
        // the server knows no package without a dot (errno 1002)
        ad.getDefaultAppItem().pkgname = "unknownapp";
        final AppDetailActivity page = openDetail(app, ad);
        assertTrue("still open", idleUntil(page::isFinishing));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.text_no_app_info), ShadowToast.getTextOfLatestToast());
        assertEquals(null, page.mApp);
    }

    private static TemplateApullApp servedAd(Application app) throws Exception {
        final List<TemplateBase> ads = Collections.synchronizedList(new ArrayList<TemplateBase>());
        RequestExport.requestApull(app, 11, 3, 1, "youlike", null, new ApullRequestListener() {
            @Override
            public void onApullResponse(ApullRequestBase request, List<TemplateBase> templates, int errno) {
                ads.addAll(templates);
            }
        });
        assertTrue("no ad", NewsTestSupport.await(() -> !ads.isEmpty()));
        return (TemplateApullApp) ((TemplateApullProxy) ads.get(0)).getApullTemplate();
    }

    /** The detail page of the ad, opened the way its card opens it. */
    private static AppDetailActivity openDetail(Application app, TemplateApullApp ad) {
        ApullActionJump.actionJumpAppDetail(app, ad, false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
    }

    private static ListView guessLikeList(AppDetailActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppInfoGuessLikeFragment) {
                return ((AppInfoGuessLikeFragment) f).getListView();
            }
        }
        throw new AssertionError("no guess-like tab");
    }

    private static ListView commentList(AppDetailActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppInfoCommentListFragment) {
                return ((AppInfoCommentListFragment) f).getListView();
            }
        }
        throw new AssertionError("no comment tab");
    }

    private static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        return NewsTestSupport.await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return condition.call();
        });
    }
}
