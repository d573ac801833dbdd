package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.action.ActionBuilder;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.ui.channel.NewsChannelEditGroup;
import com.qihoo360.newssdk.view.action.ActionJump;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 15: the news pages open from the intent that the SDK's own jump code builds and show what
 * it carries (and, where they fetch, what the stand-in server holds).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPagesTest {

    private Application app;

    @Before
    public void setUp() {
        app = NewsTestSupport.initSdk();
    }

    private static TemplateNews news(String title, String url) {
        TemplateNews t = new TemplateNews();
        t.t = title;
        t.u = url;
        t.rawurl = url;
        t.uniqueid = "id_" + url.hashCode();
        t.scene = 3;
        t.subscene = 1;
        t.tt = 3;
        return t;
    }

    private Intent nextStarted(Class<?> page) {
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Bundle sceneExtras() {
        SceneCommData scd = new SceneCommData();
        scd.scene = 3;
        scd.subscene = 1;
        Bundle b = new Bundle();
        b.putString("extra_key_scene_comm_data", scd.toJsonString());
        return b;
    }

    @Test
    public void cityListShowsTheCitiesAndStoresThePickedOne() {
        ActionJump.actionJumpCityListPage(app, sceneExtras());
        Activity page = Robolectric.buildActivity(CityListActivity.class, nextStarted(CityListActivity.class)).setup().get();
        TextView title = (TextView) page.findViewById(R.id.tv_city_list_title);
        assertEquals(page.getString(R.string.newssdk_local_city_list), title.getText().toString());
        ListView list = (ListView) page.findViewById(R.id.pinnedListView);
        assertTrue(list.getAdapter().getCount() > 1);

        // row 0 is the first section's header, row 1 its first city
        list.performItemClick(null, 1, 1);
        assertNotNull(LocalPrefHelper.getSelectCity(page));
        assertNotNull(LocalPrefHelper.getShowCity(page).name);
        assertTrue(page.isFinishing());
    }

    @Test
    public void channelEditorShowsTheShownChannels() {
        Bundle b = sceneExtras();
        b.putInt("news_portal_present_channel", 0);
        b.putString("news_portal_present_channel_list",
                TemplateChannel.listToJson(TemplateChannel.createList(new String[]{"推荐", "科技"}, new String[]{"youlike", "tech"})).toString());
        ActionJump.actionJumpChannelEditorPage(app, b);
        ChannelEditorPage page = Robolectric.buildActivity(ChannelEditorPage.class, nextStarted(ChannelEditorPage.class)).setup().get();
        NewsChannelEditGroup shown = (NewsChannelEditGroup) page.findViewById(R.id.news_channel_edit_channelGroupEdit);
        assertTrue(shown.getChildCount() > 0);
        assertFalse(page.isFinishing());
    }

    @Test
    public void commentPageOpensForTheCardsNews() {
        TemplateNews t = news("评论的新闻", "http://news-site.example/tech/2.html");
        assertTrue(ActionBuilder.runActionComment(app, t, null));
        Intent intent = nextStarted(CommentInfoPage.class);
        assertEquals(t.rawurl, intent.getStringExtra("comment_info_page_rawurl"));
        CommentInfoPage page = Robolectric.buildActivity(CommentInfoPage.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
    }

    @Test
    public void imagePageOpensFromTheTemplate() {
        TemplateNews t = news("图集", "http://news-site.example/tech/3.html");
        ActionJump.actionJumpImagePageByTemplate(app, t);
        NewsImagePage page = Robolectric.buildActivity(NewsImagePage.class, nextStarted(NewsImagePage.class)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
    }

    @Test
    public void videoPageOpensFromTheTemplate() {
        TemplateNews t = news("视频", "http://news-site.example/tech/4.html");
        ActionJump.actionJumpVideoPageByTemplate(app, t, 0);
        NewsVideoPage page = Robolectric.buildActivity(NewsVideoPage.class, nextStarted(NewsVideoPage.class)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
        assertEquals(t.t, ((TextView) page.findViewById(R.id.vinfo_titlev)).getText().toString());
    }
}
