/*
 * Exercises the apull request path end to end against StandInServer. RequestExport.requestApull
 * and ApullRequestManager.requestSspSplash send requests, and RequestNetworkSsp fetches an unknown
 * path. Answers arrive through callbacks that the test waits for with a CountDownLatch, and
 * ApullReportManager sends a page-view report that the test polls for. setUp starts the server and
 * initialises NewsSDK with product game_demo before every test.
 */
package com.qihoo360.newssdk.apull.protocol;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateFactory;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.network.impl.RequestNetworkSsp;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.control.policy.ApullRequestListener;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.news.ApullRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * RequestExport.requestApull as a game calls it, answered by the stand-in
 * server through the cloud protocol, parsed into templates; a page view of one of them reaches the
 * server as an apull report.
 */
@RunWith(RobolectricTestRunner.class)
public class ApullRequestTest {

    private Application app;
    /**
     * Kept so the first test can read back every request the server has seen.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putString(NewsSDK.KEY_PRODUCT, "game_demo");
        NewsSDK.init(app, bundle);
    }

    @Test
    public void requestApullReturnsTheServersAdsAndAPageViewIsReported() throws Exception {
        final List<TemplateBase> got = new ArrayList<TemplateBase>();
        // A one-element array lets the anonymous listener write the code back; -1 shows that no
        // callback has run.
        final int[] code = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        // The unique id checked below, 11_3_youlike_1, is scene 11, sub scene 3, the channel, then
        // the fourth argument 1, so changing any argument changes the expected ids.
        RequestExport.requestApull(app, 11, 3, 1, "youlike", null, new ApullRequestListener() {
            @Override
            public void onApullResponse(ApullRequestBase request, List<TemplateBase> templateList, int errno) {
                got.addAll(templateList);
                code[0] = errno;
                done.countDown();
            }
        });
        // await returns false after 20 seconds with no callback, which fails with "no answer"
        // instead of hanging the run.
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS));

        assertEquals(NetworkPerformance.NetworkPerf.HTTP_SUCCESS, code[0]);
        assertEquals(1, got.size());
        // The returned list holds TemplateApullProxy wrappers; getApullTemplate unwraps the apull
        // template that carries scene, sub scene and channel.
        ApullTemplateBase template = ((TemplateApullProxy) got.get(0)).getApullTemplate();
        assertTrue(template instanceof TemplateApullApp);
        ApullAppItem app0 = ((TemplateApullApp) template).getDefaultAppItem();
        // built by the server from the request's scene, sub scene and channel
        assertEquals("11_3_youlike_1", app0.unique_id);
        assertEquals("com.standin.apull.s11_3_1", app0.pkgname);
        assertEquals(11, template.scene);
        assertEquals(3, template.subscene);
        assertEquals("youlike", template.channel);

        // The count is taken before reporting, so awaitReport returns the first report added by
        // this call, at index before.
        int before = ApullRoutes.reports().size();
        assertTrue(ApullReportManager.reportApullPvAll(app, template));
        JSONObject report = awaitReport(before);
        assertEquals("/CommercialDoting", report.getString("report_path"));
        assertEquals("pv", report.optString("dot_type"));
        assertTrue(report.toString(), report.toString().contains("11_3_youlike_1"));
        // server.requests() records each call as method and URL, so this checks that the report
        // went out as a POST to that URL.
        assertTrue(server.requests().toString(), server.requests().contains("POST http://commercial.adsdk.example/CommercialDoting"));
    }

    @Test
    public void splashRequestGetsOnlyVideoAds() throws Exception {
        final List<ApullTemplateBase> got = new ArrayList<ApullTemplateBase>();
        final CountDownLatch done = new CountDownLatch(1);
        // Here scene 5 and sub scene 1 travel in a SceneCommData instead of as separate arguments.
        SceneCommData scd = new SceneCommData();
        scd.scene = 5;
        scd.subscene = 1;
        // The listener counts down even when templates is null, so a failed request ends the wait
        // and fails on the size check instead of timing out.
        ApullRequestManager.requestSspSplash(app, scd, 0, "splash", 1, 7, new ApullRequestManager.Listener() {
            @Override
            public void onResponse(ApullRequestBase request, List<ApullTemplateBase> templates, int errno) {
                if (templates != null) {
                    got.addAll(templates);
                }
                done.countDown();
            }
        }, null, true);
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS));

        assertEquals(1, got.size());
        TemplateApullMv mv = (TemplateApullMv) got.get(0);
        // The splash request must bring back only this kind of item, checked by adm_type 3 and a
        // non-null image URL.
        assertEquals(3, mv.getDefaultItem().adm_type);
        assertNotNull(mv.getDefaultItem().getImageUrl());
    }

    @Test
    public void anAdServerWithoutAnswerGivesNoTemplates() throws Exception {
        // Overriding getURI points this request at a path the server does not serve, so the fetch
        // ends with an error status and no ad answer.
        final RequestApull request = new RequestApull() {
            @Override
            public String getURI() {
                return "http://commercial.adsdk.example/NoSuchService";
            }
        };
        request.sceneCommData = new SceneCommData();
        request.channel = "youlike";
        // "unset" starts in the result slot, so assertNull proves the callback wrote null rather
        // than never running; the second slot holds the parsed templates.
        final Object[] got = {"unset", null};
        final CountDownLatch done = new CountDownLatch(1);
        // fetch builds the request through the creator; the listener parses the raw result itself
        // with ApullTemplateFactory, passing the start and end times it was given.
        new RequestNetworkSsp(app, new RequestNetworkSsp.IRequestCreater() {
            @Override
            public ApullRequestBase createRequest() {
                return request;
            }
        }, new RequestNetworkSsp.Listener() {
            @Override
            public void onResponse(Context context, long startTime, long endTime, ApullRequestBase req, String result, int resultCode) {
                got[0] = result;
                got[1] = ApullTemplateFactory.buildApullTemplate(context, startTime, endTime, req, result);
                done.countDown();
            }
        }).fetch();
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
        // the 404 leaves no promotion result: nothing to parse, no templates
        assertNull(got[0]);
        assertNull(got[1]);
    }

    /**
     * Polls ApullRoutes.reports() every 50 ms up to 200 times, about 10 seconds, and returns the
     * report at index before, the first one added since the count was taken; otherwise the test
     * fails.
     */
    private static JSONObject awaitReport(int before) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            List<JSONObject> reports = ApullRoutes.reports();
            if (reports.size() > before) {
                return reports.get(before);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no report reached the server");
    }
}
