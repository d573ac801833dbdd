/*
 * Exercises ActionBuilder's static actions against an SDK that NewsTestSupport.initSdk sets up
 * before each test. Like and bury states are read back from NewsStatusPersistence by uniqueid, and
 * the server calls are counted through NewsTestSupport. Favourites are read by rawurl and through
 * a recording FavouriteInterface. Opened pages are read from the started-activity intent, and
 * shares are caught by a recording ShareInterface. Host interfaces set in a test are set back to
 * null so later tests run without them.
 */
package com.qihoo360.newssdk.control.action;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.export.ShareInterface;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateWeather;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The card actions the picture card runs: like/bury switch and cancel, the favourite toggle, the
 * news page it opens, and the share it hands to the host.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionBuilderTest {

    private Application app;

    @Before
    public void setUp() {
        // Each test gets a freshly inited app; stored states are kept per news item, so each test
        // uses its own URL.
        app = NewsTestSupport.initSdk();
    }

    /**
     * Builds a news template whose u and rawurl are the same URL and whose uniqueid comes from the
     * URL's hash, so tech/5 and tech/6 get different ids and separate like states.
     */
    private static TemplateNews news(String url) {
        TemplateNews t = new TemplateNews();
        t.tt = 3;
        t.t = "标题";
        t.u = url;
        t.rawurl = url;
        t.uniqueid = "uid_" + url.hashCode();
        return t;
    }

    @Test
    public void likeAndBurySwitchAndCancelAndReachTheServer() throws Exception {
        TemplateNews t = news("http://news-site.example/tech/5.html");
        assertTrue(ActionBuilder.runActionCai(app, t, null, null));
        // A bury stores status 2; the checks below show 1 for liked and 0 for neither.
        assertEquals(2, NewsStatusPersistence.getZanCaiStatus(t.uniqueid));
        // a like on a buried news switches it to liked
        assertTrue(ActionBuilder.runActionZan(app, t, null, null));
        assertEquals(1, NewsStatusPersistence.getZanCaiStatus(t.uniqueid));
        // a second like takes it back (cancel, type 3)
        assertTrue(ActionBuilder.runActionZan(app, t, null, null));
        assertEquals(0, NewsStatusPersistence.getZanCaiStatus(t.uniqueid));
        // Three actions ran, so at least three zc_add requests must reach the server; await polls
        // because they may arrive after the actions return.
        assertTrue(NewsTestSupport.await(() -> NewsTestSupport.countRequests("GET http://user-feed.example/article/zc_add?") >= 3));
        // a template without an id is refused
        TemplateNews noId = news("http://news-site.example/tech/6.html");
        noId.uniqueid = null;
        // A template with a null uniqueid makes the like return false.
        assertFalse(ActionBuilder.runActionZan(app, noId, null, null));
    }

    @Test
    public void favouriteIsAddedAndTheNextTapCancelsIt() {
        final List<String> host = new ArrayList<String>();
        // The recording interface shows which host call each tap made.
        NewsSDK.setFavouriteInterface(new FavouriteInterface() {
            @Override
            public void add(Bundle args) {
                host.add("add");
            }

            @Override
            public void delete(Bundle args) {
                host.add("delete");
            }

            @Override
            public void check(Bundle args, Listener listener) {
            }
        });
        TemplateNews t = news("http://news-site.example/tech/8.html");
        assertTrue(ActionBuilder.runActionFavorite(app, t, null));
        // Favourite state is stored under rawurl, not uniqueid; it is 1 after the first tap.
        assertEquals(1, NewsStatusPersistence.getLikeStatus(t.rawurl));
        assertTrue(ActionBuilder.runActionFavorite(app, t, null));
        // Cleared at once so no other test calls this recorder.
        NewsSDK.setFavouriteInterface(null);
        assertEquals(0, NewsStatusPersistence.getLikeStatus(t.rawurl));
        // One add then one delete, in tap order, shows the second tap cancels rather than adding
        // again.
        assertEquals("[add, delete]", host.toString());
    }

    @Test
    public void onlyNewsTemplatesOpenAndTheStyleChoosesThePage() {
        // Refused cases: a template that is not news, and an unknown action type, 99.
        assertFalse(ActionBuilder.runAction(app, new TemplateWeather(), ActionBuilder.ACTION_TYPE_FORM_TOUTIAO));
        assertFalse(ActionBuilder.runAction(app, news("http://news-site.example/a.html"), 99));

        assertTrue(ActionBuilder.runAction(app, news("http://news-site.example/a.html?relatestyle=1"), ActionBuilder.ACTION_TYPE_FORM_TOUTIAO));
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        // native web is on by default: relate style 1 or 2 opens the native page
        assertEquals("com.qihoo360.newssdk.page.NewsNativeWebPage", intent.getComponent().getClassName());
        // The template reaches the page as a string extra that includes its URL.
        assertTrue(intent.getStringExtra("extra_key_initial_template").contains("relatestyle=1"));

        // relatestyle=0 opens the web view page instead.
        assertTrue(ActionBuilder.runAction(app, news("http://news-site.example/a.html?relatestyle=0"), ActionBuilder.ACTION_TYPE_FORM_TOUTIAO));
        intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.qihoo360.newssdk.page.NewsWebViewPage", intent.getComponent().getClassName());
    }

    @Test
    public void shareHandsTheHostTheNewsWithItsSource() {
        TemplateNews t = news("http://news-site.example/tech/7.html");
        t.share_source = "2";
        // With no share interface set, share returns false.
        assertFalse(ActionBuilder.runActionShare(app, t));

        final List<Bundle> shared = new ArrayList<Bundle>();
        NewsSDK.setShareInterface(new RecordingShare(shared));
        assertTrue(ActionBuilder.runActionShare(app, t));
        NewsSDK.setShareInterface(null);
        assertEquals(1, shared.size());
        assertEquals(t.u, shared.get(0).getString(ShareInterface.KEY_SHARE_URL));
        assertEquals(t.t, shared.get(0).getString(ShareInterface.KEY_SHARE_DESCRIPTION));
        assertEquals("2", shared.get(0).getString(ShareInterface.KEY_SHARE_FROM));
        // The template has no image set, so the big-image key is absent.
        assertNull(shared.get(0).getString(ShareInterface.KEY_SHARE_BIGIMAGEURL));
    }

    /**
     * Only doShare records anything; the test checks runActionShare through the bundle it hands to
     * doShare.
     */
    private static class RecordingShare implements ShareInterface {
        final List<Bundle> shared;

        RecordingShare(List<Bundle> shared) {
            this.shared = shared;
        }

        @Override
        public void doShareToWhatsapp(Context context, String mSharetitle, String mShareurl) {
        }

        @Override
        public void doShareToTimeline(Context context, String mSharetitle, String mShareDesc, String mShareurl) {
        }

        @Override
        public void doShareToWechat(Context context, String mSharetitle, String mShareDesc, String mShareurl, String mSharebigImageurl) {
        }

        @Override
        public void doShareToWeibo(Context context, String mSharetitle, String mShareurl) {
        }

        @Override
        public void doShareToQQ(Context context, String mSharetitle, String mShareDesc, String mShareurl, String mSharebigImageurl) {
        }

        @Override
        public void doShareToQZone(Context context, String mSharetitle, String mShareDesc, String mShareurl, String mSharebigImageurl) {
        }

        @Override
        public void doShare(Context context, Bundle bundle) {
            shared.add(bundle);
        }
    }
}
