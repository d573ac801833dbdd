/*
 * Tests news cards. Each template fetched through RequestExport.requestNews, or through
 * RequestManager for related news, is turned into a card by ContainerFactory.build, put into an
 * activity and clicked. Results are read from the Intent queued on the application's shadow, from
 * NewsStatusPersistence, from the card's views, or from StandInServer's request log through
 * reported. Cards share static click-throttling state in ContainerNewsUtil, so setUp advances the
 * main looper and resets that state before every test. Several tests rebind a card with updateView
 * and read its private mHandler by reflection, to order a late network answer against the
 * rebinding.
 */
package com.qihoo360.newssdk.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.page.NewsImagePage;
import com.qihoo360.newssdk.page.NewsVideoPage;
import com.qihoo360.newssdk.page.NewsWebViewPage;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.ZanCaiManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.utils.FavouriteUtil;
import com.qihoo360.newssdk.view.impl.ContainerNews1;
import com.qihoo360.newssdk.view.impl.ContainerNews13;
import com.qihoo360.newssdk.view.impl.ContainerNews14;
import com.qihoo360.newssdk.view.impl.ContainerNews15;
import com.qihoo360.newssdk.view.impl.ContainerNews16;
import com.qihoo360.newssdk.view.impl.ContainerNews2;
import com.qihoo360.newssdk.view.impl.ContainerNews28;
import com.qihoo360.newssdk.view.impl.ContainerNews3;
import com.qihoo360.newssdk.view.impl.ContainerNews5;
import com.qihoo360.newssdk.view.impl.ContainerNews8;
import com.qihoo360.newssdk.view.impl.ContainerRelateNews;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * ContainerFactory builds the card for each news template that RequestExport.requestNews
 * returns from the stand-in's feed (and for the related news of an article), the card shows the
 * news, and a tap opens the news page on it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedCardTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = NewsTestSupport.initSdk();
        // the cards drop taps within 500 ms of the last one, counted from uptime 0
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // that last tap is shared by all cards and kept from an earlier test, whose clock ran the same way
        Field lastClick = ContainerNewsUtil.class.getDeclaredField("mLastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    private List<TemplateBase> requestNews(String channel) throws Exception {
        // Four news by default. Tests that index past 3 ask for ten.
        return requestNews(channel, 4);
    }

    /**
     * Blocks the test thread on the latch until the listener runs, for at most ten seconds. The
     * list is handed over through an AtomicReference so the handover also holds if the listener
     * runs on another thread. The status argument is ignored.
     */
    private List<TemplateBase> requestNews(String channel, int count) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<TemplateBase>> result = new AtomicReference<List<TemplateBase>>();
        RequestExport.requestNews(app, 3, 1, 0, channel, count, new RequestManager.Listener() {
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
        // every news that the server serves gets its card, none of zero height
        for (String channel : new String[]{"youlike", "tech", "sport", "finance"}) {
            for (TemplateBase t : requestNews(channel, 10)) {
                ContainerBase card = ContainerFactory.build(host, t);
                assertNotNull(t.type + "", card);
                card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                assertTrue(t.type + "", card.getMeasuredHeight() > 0);
            }
        }
        TemplateNews news = (TemplateNews) requestNews("tech").get(0);
        ContainerBase card = ContainerFactory.build(host, news);
        // The first tech news must map to ContainerNews2, whose title and root view ids end in _2.
        assertTrue(card instanceof ContainerNews2);
        host.setContentView(card);
        TextView title = (TextView) card.findViewById(R.id.news_title_2);
        assertEquals(news.t, title.getText().toString());

        card.findViewById(R.id.news_root_layout_2).performClick();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(NewsWebViewPage.class.getName(), intent.getComponent().getClassName());
        NewsWebViewPage page = Robolectric.buildActivity(NewsWebViewPage.class, intent).setup().get();
        // Idling runs the page's posted work before the NewsWebView's WebInfoData is read for url
        // and title.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        NewsWebView web = (NewsWebView) findWebView(page.getWindow().getDecorView());
        assertEquals(news.u, web.getWebInfoData().url);
        assertEquals(news.t, web.getWebInfoData().title);
    }

    @Test
    public void newsWithoutStyleShowsAsTextCardThatOpensItsPage() throws Exception {
        TemplateNews news = (TemplateNews) requestNews("youlike").get(0);
        // show asserts the exact class with assertEquals, so a subclass of ContainerNews1 would
        // not pass.
        ContainerBase card = show(news, ContainerNews1.class);
        assertEquals(news.t, ((TextView) card.findViewById(R.id.news_title_1)).getText().toString());
        assertEquals(news.f, ((TextView) card.findViewById(R.id.news_source_1)).getText().toString());

        card.findViewById(R.id.news_root_layout_1).performClick();
        assertEquals(NewsWebViewPage.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void threePictureCardReportsTheTappedPicture() throws Exception {
        TemplateNews news = (TemplateNews) requestNews("youlike").get(2);
        ContainerBase card = show(news, ContainerNews3.class);

        // Picture C is tapped. The report must then carry image3 or image_default, and neither
        // image1 nor image2. "ext%3D" is "ext=" encoded inside an encoded parameter.
        card.findViewById(R.id.news_image_3C).performClick();
        assertEquals(NewsWebViewPage.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the third picture's position, or the default picture's when it did not load
        assertTrue(NewsTestSupport.await(() -> reported(news, "ext%3Dimage3") || reported(news, "ext%3Dimage_default")));
        assertTrue(!reported(news, "ext%3Dimage1") && !reported(news, "ext%3Dimage2"));
    }

    @Test
    public void pictureSetCardOpensThePicturePage() throws Exception {
        // Index 4 of the ten youlike news must build a ContainerNews5, whose root view id is
        // news_root_layout_26.
        TemplateNews news = (TemplateNews) requestNews("youlike", 10).get(4);
        ContainerBase card = show(news, ContainerNews5.class);

        card.findViewById(R.id.news_root_layout_26).performClick();
        assertEquals(NewsImagePage.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(NewsTestSupport.await(() -> reported(news, "ext%3Dnative")));
    }

    @Test
    public void videoCardOpensTheVideoPage() throws Exception {
        // Index 7 of the ten youlike news must build a ContainerNews8, and a tap on
        // news_display_21 must start NewsVideoPage.
        TemplateNews news = (TemplateNews) requestNews("youlike", 10).get(7);
        ContainerBase card = show(news, ContainerNews8.class);

        card.findViewById(R.id.news_display_21).performClick();
        assertEquals(NewsVideoPage.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupCardShowsItsNewsAsCardsThatOpenThem() throws Exception {
        // Index 8 is a group news whose ex_data holds a name and a data array. The card's children
        // at positions 1 and 2 must be ContainerNews1 cards, and the first of them is built from
        // data[0].
        TemplateNews news = (TemplateNews) requestNews("youlike", 10).get(8);
        ContainerBase card = show(news, ContainerNews13.class);
        assertEquals(news.ex_data.getString("name"), ((TextView) card.findViewById(R.id.card_title)).getText().toString());
        ContainerNews1 child = (ContainerNews1) card.getChildAt(1);
        assertTrue(card.getChildAt(2) instanceof ContainerNews1);
        TemplateNews first = (TemplateNews) child.getTemplate();
        assertEquals(news.ex_data.getJSONArray("data").getJSONObject(0).getString("t"), first.t);

        child.findViewById(R.id.news_root_layout_1).performClick();
        // The child's tap must start a page whose extra_key_initial_template contains the child's
        // uniqueid. Its report must carry where=intexplore_news.
        assertTrue(Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("extra_key_initial_template").contains(first.uniqueid));
        assertTrue(NewsTestSupport.await(() -> reported(first, "where=intexplore_news")));
    }

    @Test
    public void relatedNewsRowOpensTheRelatedNews() throws Exception {
        TemplateNews news = (TemplateNews) requestNews("tech").get(0);
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<TemplateBase>> related = new AtomicReference<List<TemplateBase>>();
        // Three related news are asked for with the article's scene data and relate_api. Index 1
        // of the answer is the row under test.
        RequestManager.requestRelateNews(app, news.getSceneCommData(), 0, "tech", news.relate_api, 3, (req, templates, st) -> {
            related.set(templates);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        TemplateRelateNews row = (TemplateRelateNews) related.get().get(1);
        ContainerBase card = show(row, ContainerRelateNews.class);
        assertEquals(row.t, ((TextView) card.findViewById(R.id.news_title_relate)).getText().toString());

        card.findViewById(R.id.news_root_layout_relate).performClick();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(NewsWebViewPage.class.getName(), intent.getComponent().getClassName());
        NewsWebViewPage page = Robolectric.buildActivity(NewsWebViewPage.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(row.u, ((NewsWebView) findWebView(page.getWindow().getDecorView())).getWebInfoData().url);
    }

    /** The card that ContainerFactory builds for the template, of the given class, shown in an activity. */
    private static ContainerBase show(TemplateBase template, Class<? extends ContainerBase> cardClass) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerBase card = ContainerFactory.build(host, template);
        assertEquals(cardClass, card.getClass());
        host.setContentView(card);
        return card;
    }

    /** Whether a report about the news that holds the part reached the server. */
    private static boolean reported(TemplateNews news, String part) throws Exception {
        // Matches any logged request that holds url= with the news url form-encoded as UTF-8, plus
        // the given part. Requests from earlier tests stay in the log, so the part must be
        // specific to what this test triggers.
        String url = "url=" + URLEncoder.encode(news.u, "UTF-8");
        for (String r : StandInServer.start().requests()) {
            if (r.contains(url) && r.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pictureCardLikeIsStoredAndCountedByTheServer() throws Exception {
        TemplateNews news = (TemplateNews) requestNews("sport").get(0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerBase card = ContainerFactory.build(host, news);
        assertTrue(card instanceof ContainerNews16);
        host.setContentView(card);

        // Zan status 1 must be stored at once on the tap, before the zc_add request is waited for.
        card.findViewById(R.id.action_likes_container_16).performClick();
        assertEquals(1, NewsStatusPersistence.getZanCaiStatus(news.uniqueid));
        assertTrue(NewsTestSupport.await(() -> NewsTestSupport.countRequests("GET http://user-feed.example/article/zc_add?") > 0));

        // a second tap within the click interval is dropped; a later one takes the like back
        card.findViewById(R.id.action_likes_container_16).performClick();
        // No looper time passed since the first tap, so the second tap falls within 500 ms and
        // leaves status 1. After a one-second advance, the third tap sets it back to 0.
        assertEquals(1, NewsStatusPersistence.getZanCaiStatus(news.uniqueid));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.findViewById(R.id.action_likes_container_16).performClick();
        assertEquals(0, NewsStatusPersistence.getZanCaiStatus(news.uniqueid));
    }

    @Test
    public void jokeCardOpensTheNewsAndTogglesTheFavouriteThroughTheHost() throws Exception {
        // Installs a FavouriteInterface that logs add and delete calls. It is reset to null at the
        // end because it is set through a static NewsSDK call that outlives this test.
        final List<String> host = recordingFavouriteHost();
        TemplateNews news = (TemplateNews) requestNews("finance").get(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerBase card = ContainerFactory.build(activity, news);
        assertTrue(card instanceof ContainerNews14);
        activity.setContentView(card);

        card.findViewById(R.id.news_root_layout_14).performClick();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(NewsWebViewPage.class.getName(), intent.getComponent().getClassName());

        // This advance puts the favourite tap more than 500 ms after the root tap.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.findViewById(R.id.action_favoritelayout_14).performClick();
        assertEquals(1, NewsStatusPersistence.getLikeStatus(news.rawurl));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.findViewById(R.id.action_favoritelayout_14).performClick();
        assertEquals(0, NewsStatusPersistence.getLikeStatus(news.rawurl));
        // The host receives the news url u in both calls, while the stored like status is keyed by
        // rawurl.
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

        // The two favourite taps here come with no looper advance between them, and both change
        // the stored status.
        card.findViewById(R.id.action_favoritelayout_15).performClick();
        assertEquals(1, NewsStatusPersistence.getLikeStatus(news.rawurl));
        card.findViewById(R.id.action_favoritelayout_15).performClick();
        assertEquals(0, NewsStatusPersistence.getLikeStatus(news.rawurl));
        assertEquals("[add " + news.u + ", delete " + news.u + "]", host.toString());
        NewsSDK.setFavouriteInterface(null);
    }

    @Test
    public void gifCardRowWithoutCountsTakesTheServerStatus() throws Exception {
        ContainerBase card = show(requestNews("sport").get(1), ContainerNews15.class);
        // the row is bound again to a news that has no counts; the server has no likes or buries for it
        TemplateNews news = (TemplateNews) requestNews("sport").get(1);
        // With empty zan and cai counts the rebound card asks the server for them, and the answer
        // is queued as message 1 on its private mHandler. The test waits for that message, then
        // idles so the card shows "0".
        news.zan_num = "";
        news.cai_num = "";
        card.updateView(news, false);
        Field handler = ContainerNews15.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        assertTrue(NewsTestSupport.await(() -> ((android.os.Handler) handler.get(card)).hasMessages(1)));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", ((TextView) card.findViewById(R.id.likes_num_15)).getText().toString());
    }

    @Test
    public void pictureCardHeightFollowsTheBitmapWhenTheNextNewsTellsNoSize() throws Exception {
        ContainerBase card = show(requestNews("sport").get(0), ContainerNews16.class);
        // the row is bound again to a news whose picture url tells its size, then to one whose url tells none
        TemplateNews sized = (TemplateNews) requestNews("sport").get(0);
        // A bimg whose query is size=600x800 makes beauty_image_16A get a fixed positive height.
        // Rebinding to a news whose bimg tells no size must reset the height to WRAP_CONTENT.
        sized.bimg = "http://127.0.0.1/sport/1_big.jpg?size=600x800";
        card.updateView(sized, false);
        android.view.View image = card.findViewById(R.id.beauty_image_16A);
        assertTrue(image.getLayoutParams().height > 0);
        card.updateView(requestNews("sport").get(0), false);
        assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, image.getLayoutParams().height);
    }

    @Test
    public void rowsKeepTheCountsOfTheNewsTheyShowWhenAnEarlierCountAnswersLate() throws Exception {
        // The same late-answer check runs for three row classes, each with its own channel, index
        // and likes view id.
        countsOfTheEarlierNewsAreDropped("sport", 0, ContainerNews16.class, R.id.likes_num_16);
        countsOfTheEarlierNewsAreDropped("sport", 1, ContainerNews15.class, R.id.likes_num_15);
        countsOfTheEarlierNewsAreDropped("finance", 0, ContainerNews14.class, R.id.likes_num_14);
    }

    @Test
    public void jokeRowKeepsTheCountsOfTheNewsItShowsWhenAnEarlierLikeAnswersLate() throws Exception {
        ContainerBase card = show(requestNews("finance").get(0), ContainerNews14.class);
        TemplateNews liked = (TemplateNews) requestNews("finance").get(0);
        // Separate rawurl values keep the like status of this news apart from that of the news
        // bound next.
        liked.rawurl = "http://news-site.example/late/liked.html";
        card.updateView(liked, false);
        card.findViewById(R.id.action_likes_container_14).performClick();
        Field handler = ContainerNews14.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        // Waits until the like's answer, message 0 on mHandler, is queued. The row is then rebound
        // to other, whose zan_num is 7, before the looper runs that answer. After idling, both the
        // template and the text must still read 7.
        assertTrue(NewsTestSupport.await(() -> ((android.os.Handler) handler.get(card)).hasMessages(0)));

        // the row is bound to another news before the like's answer is taken
        TemplateNews other = (TemplateNews) requestNews("finance").get(0);
        other.rawurl = "http://news-site.example/late/not-liked.html";
        other.zan_num = "7";
        card.updateView(other, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", other.zan_num);
        assertEquals("7", ((TextView) card.findViewById(R.id.likes_num_14)).getText().toString());
    }

    /** The row is bound again to a news that the server counts one like for, and once more to another news before that count answers. */
    private void countsOfTheEarlierNewsAreDropped(String channel, int index, Class<? extends ContainerBase> cardClass, int likesId) throws Exception {
        // A like is added on the server for a fresh rawurl, and the row is rebound to that news so
        // it asks for counts, which arrive as message 1 on mHandler. Before that message runs, the
        // row is rebound to other with zan_num 7. After idling, 7 must remain in the template and
        // in likesId's text.
        ContainerBase card = show(requestNews(channel).get(index), cardClass);
        TemplateNews liked = (TemplateNews) requestNews(channel).get(index);
        liked.rawurl = "http://news-site.example/late/" + cardClass.getSimpleName() + ".html";
        final CountDownLatch done = new CountDownLatch(1);
        ZanCaiManager.addZanCai(app, liked.rawurl, liked.t, "list", ZanCaiManager.DO_ZAN, (req, resp) -> done.countDown());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        card.updateView(liked, false);
        Field handler = cardClass.getDeclaredField("mHandler");
        handler.setAccessible(true);
        assertTrue(NewsTestSupport.await(() -> ((android.os.Handler) handler.get(card)).hasMessages(1)));

        TemplateNews other = (TemplateNews) requestNews(channel).get(index);
        other.rawurl = "http://news-site.example/late/" + cardClass.getSimpleName() + "-other.html";
        other.zan_num = "7";
        card.updateView(other, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", other.zan_num);
        assertEquals("7", ((TextView) card.findViewById(likesId)).getText().toString());
    }

    @Test
    public void cardTextsStayVisibleUnderAThemeThatSetsNoNewsColours() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final Resources base = host.getResources();
        // obtainTypedArray is overridden to return the host theme's NewsSDKTheme attributes. The
        // wrapper context hands these Resources to every card built on it, so any typed array the
        // cards ask for comes from those attributes.
        final Resources themeWithoutColours = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public TypedArray obtainTypedArray(int id) {
                return host.getTheme().obtainStyledAttributes(R.styleable.NewsSDKTheme);
            }
        };
        Context context = new ContextWrapper(host) {
            @Override
            public Resources getResources() {
                return themeWithoutColours;
            }
        };
        TemplateNews live = (TemplateNews) requestNews("tech").get(0);
        // Setting type TYPE_NEWS_28 and a user_info with hjnum makes ContainerFactory build a
        // ContainerNews28 from a tech news.
        live.type = ContainerConst.TYPE_NEWS_28;
        live.user_info = new JSONObject().put("hjnum", "12");
        ContainerBase card = ContainerFactory.build(context, live);
        assertTrue(card instanceof ContainerNews28);
        assertTextsVisible(card);
        // the nick name and the watch count of a news already read
        live.native_text_style = 1;
        // With native_text_style set to 1, onThemeChanged applies the read style to the texts.
        // They must still not be fully transparent.
        card.onThemeChanged();
        assertTextsVisible(card);

        assertTextsVisible(ContainerFactory.build(context, requestNews("sport").get(0)));
        assertTextsVisible(ContainerFactory.build(context, requestNews("sport").get(1)));
        assertTextsVisible(ContainerFactory.build(context, requestNews("finance").get(0)));
        // Index 1 of the tech news builds the video card. onThemeChanged runs on it before its
        // texts are checked.
        ContainerBase video = ContainerFactory.build(context, requestNews("tech").get(1));
        video.onThemeChanged();
        assertTextsVisible(video);
    }

    /** No text of the card is drawn fully transparent. */
    private static void assertTextsVisible(android.view.View v) {
        if (v instanceof TextView) {
            // Only an alpha of 0 is rejected. The message names the view's class and text so the
            // failing view can be found.
            assertTrue(v.getClass().getSimpleName() + " " + ((TextView) v).getText(), Color.alpha(((TextView) v).getCurrentTextColor()) != 0);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                assertTextsVisible(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
    }

    @Test
    public void thumbnailOptionsHandEachCallersPictureToItsOwnListener() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Bitmap> first = new java.util.concurrent.CopyOnWriteArrayList<Bitmap>();
        final List<Bitmap> second = new java.util.concurrent.CopyOnWriteArrayList<Bitmap>();
        ImageView firstView = new ImageView(host);
        // Each displayImage call gets options built with its own listener. The second load must
        // reach only second, so first must still hold exactly one bitmap. CopyOnWriteArrayList
        // keeps the adds sound if the listeners run off the test thread.
        ImageLoader.getInstance().displayImage("http://img.news-site.example/thumb/first.jpg", firstView,
                ImageDownloaderConfig.getThumbViewIconOptions(host, first::add));
        assertTrue(NewsTestSupport.await(() -> first.size() == 1));
        // a second caller asks for the options with its own listener
        ImageView secondView = new ImageView(host);
        ImageLoader.getInstance().displayImage("http://img.news-site.example/thumb/second.jpg", secondView,
                ImageDownloaderConfig.getThumbViewIconOptions(host, second::add));
        assertTrue(NewsTestSupport.await(() -> second.size() == 1));
        assertEquals(1, first.size());
    }

    /**
     * Depth-first search that returns the first WebView in the tree, root included, or null when
     * none is found.
     */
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
        // CopyOnWriteArrayList keeps the log consistent if the SDK calls the host from another
        // thread.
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
                // check answers at once, on the calling thread, with an empty Bundle and no other
                // reply.
                listener.onSuccess(new Bundle());
            }
        });
        return host;
    }
}
