package com.qihoo360.newssdk.apull.page.app.comment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The app detail page's comment tab: the answer of the comment service gives the tab's total and
 * its rows; a page fetched again adds no row twice.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCommentJsonParserTest {

    @Test
    public void commentAnswerGivesTotalAndRowsAndPagesDoNotRepeatRows() throws Exception {
        JSONObject answer = new JSONObject("{\"errno\":0,\"data\":{\"totalCount\":12,\"messages\":["
                + "{\"msgid\":\"m1\",\"username\":\"u1\",\"content\":\"好用\",\"create_time\":\"2026-12-01\",\"score\":5},"
                + "{\"msgid\":\"m2\",\"username\":\"u2\",\"content\":\"一般\",\"create_time\":\"2026-12-02\",\"score\":3}]}}");
        assertEquals(12, AppCommentJsonParser.parseCommTotalSize(answer));
        List<AppCommentData> rows = AppCommentJsonParser.parseCommList("Ad App", answer);
        assertEquals(2, rows.size());
        assertEquals("好用", rows.get(0).content);
        assertEquals(3, rows.get(1).score);

        AppCommentAdapter adapter = new AppCommentAdapter(RuntimeEnvironment.getApplication(), null, null);
        adapter.addCommentAdapterList(rows);
        adapter.addCommentAdapterList(AppCommentJsonParser.parseCommList("Ad App", answer));
        assertEquals(2, adapter.getCount());

        JSONObject failed = new JSONObject("{\"errno\":1,\"data\":{\"totalCount\":12}}");
        assertEquals(0, AppCommentJsonParser.parseCommTotalSize(failed));
        assertNull(AppCommentJsonParser.parseCommList("Ad App", failed));
        assertEquals(0, AppCommentJsonParser.parseCommTotalSize(null));
    }
}
