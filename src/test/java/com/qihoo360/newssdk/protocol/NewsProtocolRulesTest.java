package com.qihoo360.newssdk.protocol;

import android.app.Application;

import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.TemplateFactory;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateWeather;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.protocol.request.RequestFactory;
import com.qihoo360.newssdk.protocol.request.impl.RequestNews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the news requests rest on: parsing of empty, broken and refused answers, paging,
 * the status of an answer without news, the policy's cut at the first empty news slot, and the
 * weather answer (one object, made a one-card list) for a known and an unknown city.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsProtocolRulesTest {

    /** Publish time of the newest news of every stand-in channel; the others follow ten minutes apart. */
    private static final long NEWEST = 1765872000L;

    private Application app;

    @Before
    public void setUp() {
        app = NewsTestSupport.initSdk();
    }

    private static SceneCommData scene(int scene, int subscene) {
        SceneCommData scd = new SceneCommData();
        scd.scene = scene;
        scd.subscene = subscene;
        scd.stype = "";
        return scd;
    }

    @Test
    public void emptyBrokenAndRefusedAnswersGiveNoTemplates() {
        RequestNews req = (RequestNews) RequestFactory.buildNewsReq("wifi", scene(3, 1), 0, "tech", 3, 0, 0);
        assertNull(TemplateFactory.buildNewsTemplate(app, 1, 2, req, null));
        assertNull(TemplateFactory.buildNewsTemplate(app, 1, 2, req, ""));
        assertNull(TemplateFactory.buildNewsTemplate(app, 1, 2, req, "{\"errno\":0,\"data\":{\"res\":[{\"t\""));
        assertNull(TemplateFactory.buildNewsTemplate(app, 1, 2, req, "{\"errno\":1001,\"errmsg\":\"unknown channel\"}"));
        assertNull(TemplateFactory.buildNewsTemplate(app, 1, 2, req, "{\"errno\":0}"));
        // an item without a title or a url cannot be shown and is left out; the others keep their place
        List<TemplateBase> list = TemplateFactory.buildNewsTemplate(app, 1, 2, req,
                "{\"errno\":0,\"sid\":\"s1\",\"data\":{\"res\":[{\"t\":\"a\"},{\"t\":\"b\",\"u\":\"http://x.example/b\",\"style\":3}]}}");
        assertEquals(1, list.size());
        TemplateNews news = (TemplateNews) list.get(0);
        assertEquals(1, news.index);
        assertEquals(1203, news.type);
        assertEquals("s1", news.sid);
        // what a template writes is what it reads back
        TemplateNews back = (TemplateNews) TemplateBase.createFromJsonString(news.toJsonString());
        assertEquals(news.u, back.u);
        assertEquals(news.uniqueid, back.uniqueid);
        assertEquals(news.scene, back.scene);
    }

    private int[] requestNews(int action, String channel, long newest, long oldest, AtomicReference<List<TemplateBase>> out) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger status = new AtomicInteger(-1);
        RequestManager.requestNews(app, scene(3, 1), action, channel, 5, newest, oldest, (req, templates, st) -> {
            out.set(templates);
            status.set(st);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return new int[]{status.get()};
    }

    @Test
    public void pagingAndAnswersWithoutNews() throws Exception {
        AtomicReference<List<TemplateBase>> out = new AtomicReference<List<TemplateBase>>();
        // next page: the five news older than the fourth
        assertEquals(NetworkPerformance.NetworkPerf.HTTP_SUCCESS, requestNews(2, "tech", 0, NEWEST - 3 * 600, out)[0]);
        assertEquals(5, out.get().size());
        assertEquals("http://news-site.example/tech/5.html", ((TemplateNews) out.get().get(0)).u);
        // a refresh with nothing newer, and a page past the last news: success without data
        assertEquals(NetworkPerformance.NetworkPerf.HTTP_SUCCESS_NODATA, requestNews(1, "tech", NEWEST, 0, out)[0]);
        assertEquals(0, out.get().size());
        assertEquals(NetworkPerformance.NetworkPerf.HTTP_SUCCESS_NODATA, requestNews(2, "tech", 0, NEWEST - 11 * 600, out)[0]);
        // a channel the server refuses
        assertEquals(NetworkPerformance.NetworkPerf.HTTP_SUCCESS_NODATA, requestNews(0, "nosuch", 0, 0, out)[0]);
        assertNull(out.get());
    }

    @Test
    public void failedRequestPassesFailureAndNoTemplates() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger status = new AtomicInteger(-1);
        final AtomicReference<List<TemplateBase>> out = new AtomicReference<List<TemplateBase>>();
        RequestManager.requestRelateImage(app, "http://nowhere.example/images", (req, templates, st) -> {
            out.set(templates);
            status.set(st);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(NetworkPerformance.NetworkPerf.HTTP_FAIL, status.get());
        assertNull(out.get());
    }

    @Test
    public void policyListEndsAtTheFirstEmptyNewsSlot() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<TemplateBase>> out = new AtomicReference<List<TemplateBase>>();
        // ten default news slots, but only the last two news are older than the tenth
        PolicyApply.requestNewsByPolicy(app, scene(6, 1), 2, "youlike", 0L, NEWEST - 9 * 600, data -> {
            out.set(data);
            done.countDown();
        });
        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertEquals(2, out.get().size());
        assertEquals("http://news-site.example/youlike/11.html", ((TemplateNews) out.get().get(0)).u);
        assertEquals(1, out.get().get(1).index);
    }

    private List<TemplateBase> requestWeather(String town) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<TemplateBase>> out = new AtomicReference<List<TemplateBase>>();
        RequestManager.requestWeather(app, town, scene(3, 2), (req, templates, st) -> {
            out.set(templates);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return out.get();
    }

    @Test
    public void weatherOfAKnownCityAndOfAnUnknownOne() throws Exception {
        List<TemplateBase> list = requestWeather("上海");
        assertEquals(1, list.size());
        TemplateWeather w = (TemplateWeather) list.get(0);
        assertEquals("上海", w.city);
        assertEquals("多云", w.realtime.text);
        assertEquals(3, w.weatherList.size());
        assertEquals(3, w.scene);
        assertNull(requestWeather("nowhere"));
    }
}
