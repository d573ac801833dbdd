/*
 * Runs one round trip of in-view news under Robolectric. A receiver records the SDK's answers, and
 * a host activity registers an InViewNewsInterface that shows news through PushNewsUtil. A
 * broadcast with id 42 and a JSON title and body is then sent. After the main looper idles, the
 * test checks the popup's texts and a single answer carrying the id and a true result. Then it
 * clicks the middle button and checks that the popup closed and that an OK answer with the same id
 * followed.
 */
package com.qihoo360.newssdk.control;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.push.PushNewsUtil;
import com.qihoo360.newssdk.control.sync.NewsActionConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * In-view news and push: the host broadcasts a news item; the SDK offers it to the views
 * registered for it, one of them shows it in the push popup, the SDK answers that it was shown,
 * and the user's tap on the popup is broadcast back with the item's id.
 */
@RunWith(RobolectricTestRunner.class)
public class InViewNewsManagerTest {

    @Test
    public void broadcastNewsIsShownInThePushPopupAndTheTapIsReported() {
        Application app = NewsTestSupport.initSdk();
        // The news broadcast is sent with this permission, built from the app's package name.
        String permission = app.getPackageName() + ".permission.NEWS_SDK_BROADCAST";
        final List<Intent> answers = new CopyOnWriteArrayList<Intent>();
        IntentFilter filter = new IntentFilter(NewsActionConst.ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_SHOW);
        filter.addAction(NewsActionConst.ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_OK);
        // The receiver takes both answer actions, so answers holds them in the order they arrive.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, filter);

        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InViewNewsInterface view = new InViewNewsInterface() {
            @Override
            public boolean showNews(long taskId, String jsonStr) {
                // The view's result is PushNewsUtil's: whether the popup was shown over the
                // activity's decor view.
                return PushNewsUtil.showNews(host, host.getWindow().getDecorView(), taskId, jsonStr);
            }
        };
        InViewNewsManager.registerView(view);

        Intent news = new Intent(NewsActionConst.ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW);
        news.putExtra(NewsActionConst.KEY_NEWS_ID, 42L);
        news.putExtra(NewsActionConst.KEY_NEWS_JSON_STR, "{\"title\":\"今日要闻\",\"body\":\"城市天气转晴\"}");
        app.sendBroadcast(news, permission);
        // Broadcast delivery and the popup both run on the main looper, so nothing can be seen
        // until it idles.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = Shadows.shadowOf(app).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        assertEquals("今日要闻", ((TextView) popup.getContentView().findViewById(R.id.common_txt_title)).getText().toString());
        assertEquals("城市天气转晴", ((TextView) popup.getContentView().findViewById(R.id.common_txt_content)).getText().toString());
        // Exactly one answer means the show was reported once, before any tap.
        assertEquals(1, answers.size());
        assertEquals(42L, answers.get(0).getLongExtra(NewsActionConst.KEY_NEWS_ID, 0));
        assertTrue(answers.get(0).getBooleanExtra(NewsActionConst.KEY_NEWS_RET, false));

        // Clicking the middle button must both dismiss the popup and send the OK broadcast, as the
        // checks below require.
        popup.getContentView().findViewById(R.id.common_btn_middle).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!popup.isShowing());
        assertEquals(2, answers.size());
        assertEquals(NewsActionConst.ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_OK, answers.get(1).getAction());
        assertEquals(42L, answers.get(1).getLongExtra(NewsActionConst.KEY_NEWS_ID, 0));
    }
}
