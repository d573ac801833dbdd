package com.qihoo360.newssdk.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.page.NewsWebViewPage;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.utils.FavouriteUtil;
import com.qihoo360.newssdk.view.impl.ContainerNews14;
import com.qihoo360.newssdk.view.impl.ContainerNews15;
import com.qihoo360.newssdk.view.impl.ContainerNews16;
import com.qihoo360.newssdk.view.impl.ContainerNews2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 14: ContainerFactory builds the card for each news template that RequestExport.requestNews
 * returns from the stand-in's feed, the card shows the news, and a tap opens the news page on it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedCardTest {

    private Application app;

    @Before
    public void setUp() {
        app = NewsTestSupport.initSdk();
        // the cards drop taps within 500 ms of the last one, counted from uptime 0
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<TemplateBase> requestNews(String channel) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<TemplateBase>> result = new AtomicReference<List<TemplateBase>>();
        RequestExport.requestNews(app, 3, 1, 0, channel, 4, new RequestManager.Listener() {
            @Override
            public void onResponse(RequestBase req, List<TemplateBase> templates, int st) {
                result.set(templates);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void newsCardShowsTheNewsAndOpensItsPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // every news that the server serves gets its card
        for (String channel : new String[]{"youlike", "tech", "sport", "finance"}) {
            for (TemplateBase t : requestNews(channel)) {
                assertNotNull(t.type + "", ContainerFactory.build(host, t));
            }
        }
        TemplateNews news = (TemplateNews) requestNews("tech").get(0);
        ContainerBase card = ContainerFactory.build(host, news);
        assertTrue(card instanceof ContainerNews2);
        host.setContentView(card);
        TextView title = (TextView) card.findViewById(R.id.news_title_2);
        assertEquals(news.t, title.getText().toString());

        card.findViewById(R.id.news_root_layout_2).performClick();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(NewsWebViewPage.class.getName(), intent.getComponent().getClassName());
        NewsWebViewPage page = Robolectric.buildActivity(NewsWebViewPage.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        NewsWebView web = (NewsWebView) findWebView(page.getWindow().getDecorView());
        assertEquals(news.u, web.getWebInfoData().url);
        assertEquals(news.t, web.getWebInfoData().title);
    }

    @Test
    public void pictureCardLikeIsStoredAndCountedByTheServer() throws Exception {
        TemplateNews news = (TemplateNews) requestNews("sport").get(0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerBase card = ContainerFactory.build(host, news);
        assertTrue(card instanceof ContainerNews16);
        host.setContentView(card);

        card.findViewById(R.id.action_likes_container_16).performClick();
        assertEquals(1, NewsStatusPersistence.getZanCaiStatus(news.uniqueid));
        assertTrue(NewsTestSupport.await(() -> NewsTestSupport.countRequests("GET http://user-feed.example/article/zc_add?") > 0));

        // a second tap within the click interval is dropped; a later one takes the like back
        card.findViewById(R.id.action_likes_container_16).performClick();
        assertEquals(1, NewsStatusPersistence.getZanCaiStatus(news.uniqueid));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.findViewById(R.id.action_likes_container_16).performClick();
        assertEquals(0, NewsStatusPersistence.getZanCaiStatus(news.uniqueid));
    }

    @Test
    public void jokeCardOpensTheNewsAndTogglesTheFavouriteThroughTheHost() throws Exception {
        final List<String> host = recordingFavouriteHost();
        TemplateNews news = (TemplateNews) requestNews("finance").get(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerBase card = ContainerFactory.build(activity, news);
        assertTrue(card instanceof ContainerNews14);
        activity.setContentView(card);

        card.findViewById(R.id.news_root_layout_14).performClick();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(NewsWebViewPage.class.getName(), intent.getComponent().getClassName());

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.findViewById(R.id.action_favoritelayout_14).performClick();
        assertEquals(1, NewsStatusPersistence.getLikeStatus(news.rawurl));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.findViewById(R.id.action_favoritelayout_14).performClick();
        assertEquals(0, NewsStatusPersistence.getLikeStatus(news.rawurl));
        assertEquals("[add " + news.u + ", delete " + news.u + "]", host.toString());
        NewsSDK.setFavouriteInterface(null);
    }

    @Test
    public void gifCardFavouriteIsStoredWhenTheHostAcceptsIt() throws Exception {
        final List<String> host = recordingFavouriteHost();
        TemplateNews news = (TemplateNews) requestNews("sport").get(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerBase card = ContainerFactory.build(activity, news);
        assertTrue(card instanceof ContainerNews15);
        activity.setContentView(card);

        card.findViewById(R.id.action_favoritelayout_15).performClick();
        assertEquals(1, NewsStatusPersistence.getLikeStatus(news.rawurl));
        card.findViewById(R.id.action_favoritelayout_15).performClick();
        assertEquals(0, NewsStatusPersistence.getLikeStatus(news.rawurl));
        assertEquals("[add " + news.u + ", delete " + news.u + "]", host.toString());
        NewsSDK.setFavouriteInterface(null);
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** A host favourite service that records what it is asked and answers "not favourite". */
    private static List<String> recordingFavouriteHost() {
        final List<String> host = new java.util.concurrent.CopyOnWriteArrayList<String>();
        NewsSDK.setFavouriteInterface(new FavouriteInterface() {
            @Override
            public void add(Bundle args) {
                host.add("add " + args.getString(FavouriteUtil.KEY_URL));
            }

            @Override
            public void delete(Bundle args) {
                host.add("delete " + args.getString(FavouriteUtil.KEY_URL));
            }

            @Override
            public void check(Bundle args, Listener listener) {
                listener.onSuccess(new Bundle());
            }
        });
        return host;
    }
}
