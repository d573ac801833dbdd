/*
 * Drives a sub channel page end to end under Robolectric. A SecondLevelHeader tab click yields an
 * Intent for SubChannelActivity, and the activity is then built from that Intent. The
 * NewsPortalSingleView found in its view tree is polled through titles, which reads the adapter's
 * TemplateNews titles. Every wait goes through awaitMain, which advances the paused main looper
 * before checking so that posted answers get delivered. Requests the page sent are checked
 * afterwards by scanning StandInServer's request log in refreshes.
 */
package com.qihoo360.newssdk.page.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.SubChannelActivity;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.channel.SubChannel;
import com.qihoo360.newssdk.ui.common.SecondLevelHeader;
import com.qihoo360.newssdk.view.ContainerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A sub channel page (opened from the second level header) lists the channel's news from
 * the stand-in feed, appends the next page on load-more and a refresh brings what is newer.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPortalSingleViewTest {

    @Test
    public void subChannelListShowsPagesAndRefreshes() throws Exception {
        // The returned Application is kept because its shadow records started activities, which is
        // how the header's Intent is caught below.
        Application app = NewsTestSupport.initSdk();
        SceneCommData scd = new SceneCommData();
        scd.scene = 1;
        scd.subscene = 1;
        SubChannel tech = new SubChannel();
        tech.c = "tech";
        tech.name = "科技";
        tech.status = "show";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SecondLevelHeader header = new SecondLevelHeader(host, Collections.singletonList(tech), scd,
                ThemeManager.getThemeRStyleWithScene(scd.scene, scd.subscene));
        // The header's first child is clicked as the tab of the only channel passed in. The click
        // is expected to start an activity, not to change this host.
        header.getChildAt(0).performClick();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SubChannelActivity.class.getName(), intent.getComponent().getClassName());

        SubChannelActivity page = Robolectric.buildActivity(SubChannelActivity.class, intent).setup().get();
        NewsPortalSingleView view = find(page.getWindow().getDecorView(), NewsPortalSingleView.class);
        assertNotNull(view);
        // first page: the channel's newest news (as many as the policy's news slots), shown as cards
        assertTrue(awaitMain(() -> titles(view).size() == 4));
        assertServedInOrder(titles(view));
        assertNotNull(find(view, ContainerBase.class));

        // load more: the channel's eight older news are appended after them
        view.manualLoadMore();
        // 12 is the 4 already shown plus 8 more. assertServedInOrder then checks indices 0 to 11,
        // so the new news must follow the first four, not replace them.
        assertTrue(awaitMain(() -> titles(view).size() == 12));
        assertServedInOrder(titles(view));

        // a load-more past the channel's last news brings none: the footer stops loading
        TextView tip = (TextView) view.findViewById(R.id.tv_listview_load_tip);
        // Scrolling to the last row brings in the footer that holds tv_listview_load_tip. The wait
        // then checks that the tip's parent is itself attached before load-more is asked again.
        view.mListView.setSelection(view.mListView.getCount() - 1);
        assertTrue(awaitMain(() -> ((View) tip.getParent()).getParent() != null));
        view.manualLoadMore();
        assertTrue(awaitMain(() -> app.getString(R.string.news_portal_title_bar_foot_text_no_more).equals(tip.getText().toString())));

        // a refresh asks for news newer than the newest shown (第1条): the server has none
        view.manualRefresh();
        // Waits until exactly one matching refresh request is logged, then idles another second in
        // ten steps so a late answer would have time to change the list; 12 titles afterwards
        // means nothing was added.
        assertTrue(awaitMain(() -> refreshes() == 1));
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(12, titles(view).size());
    }

    /**
     * Counts logged GET requests to the list endpoint for channel tech with action=1 and
     * newest=1765872000. The & around each value keeps it from matching as the prefix of a longer
     * value.
     */
    private static int refreshes() {
        int n = 0;
        for (String r : StandInServer.start().requests()) {
            if (r.startsWith("GET http://feed.example/sdkv2/list") && r.contains("&c=tech&") && r.contains("&action=1&newest=1765872000&")) {
                n++;
            }
        }
        return n;
    }

    /** The stand-in's tech news, newest first: 第1条, 第2条, ... */
    private static void assertServedInOrder(List<String> titles) {
        // Title k, counted from 0, must be "科技：" + words[k % 3] + " 第(k+1)条". For example k = 4
        // gives words[1] and 第5条, so both the three-topic cycle and the running number must match.
        String[] words = {"新手机发布", "芯片产能", "开源项目进展"};
        for (int k = 0; k < titles.size(); k++) {
            assertEquals("科技：" + words[k % 3] + " 第" + (k + 1) + "条", titles.get(k));
        }
    }

    /**
     * Templates that are not TemplateNews are skipped, so only news are counted. A null adapter or
     * list gives an empty list, which lets the waits poll before the first load.
     */
    private static List<String> titles(NewsPortalSingleView view) {
        List<String> out = new ArrayList<String>();
        if (view.mAdapter != null && view.mAdapter.getList() != null) {
            for (TemplateBase t : view.mAdapter.getList()) {
                if (t instanceof TemplateNews) {
                    out.add(((TemplateNews) t).t);
                }
            }
        }
        return out;
    }

    /**
     * Each poll first runs main-looper tasks due within 100 ms of shadow time, then evaluates the
     * condition, so shadow time moves only while a test waits.
     */
    private static boolean awaitMain(Callable<Boolean> condition) throws Exception {
        return NewsTestSupport.await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, root included,
     * or null when none is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
