/*
 * Fetches one finance news through RequestExport.requestNews and reports a click on it with
 * ReportManager.reportClick. It then polls StandInServer's request log until that click request
 * appears. The latch makes the request finish before the click is reported, because the report
 * needs the first returned template.
 */
package com.qihoo360.newssdk.protocol;

import android.app.Application;

import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;

/**
 * A click on a news item is reported to the news report server with the item's url.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    @Test
    public void newsClickReachesTheReportServer() throws Exception {
        Application app = NewsTestSupport.initSdk();
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<TemplateBase>> result = new AtomicReference<List<TemplateBase>>();
        RequestExport.requestNews(app, 3, 1, 0, "finance", 1, (req, templates, status) -> {
            result.set(templates);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // A null or empty result throws here, so the wait below is reached only with a news item
        // in hand.
        ReportManager.reportClick(app, result.get().get(0), "list");

        // other tests' clicks reach the same server: wait for this one's
        assertTrue(NewsTestSupport.await(() -> {
            // The news url is matched URL-encoded, as it appears in the query. It must appear
            // together with type=click and with from=list, the source passed to reportClick.
            for (String r : standin.StandInServer.start().requests()) {
                if (r.startsWith("GET http://report.example/srv/c?") && r.contains("type=click")
                        && r.contains("url=http%3A%2F%2Fnews-site.example%2Ffinance%2F1.html") && r.contains("from=list")) {
                    return true;
                }
            }
            return false;
        }));
    }
}
