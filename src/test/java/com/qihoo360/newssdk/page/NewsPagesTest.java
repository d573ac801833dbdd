/*
 * Opens each news page from the intent the SDK's own jump and action code starts, builds that
 * activity with Robolectric, and checks what it shows: the local city list and weather card, the
 * channel editor, the comment page, image pages, the video page and the native web page.
 * nextStarted takes the next intent that the application started, so each page must be built right
 * after the call that started it. Pages that fetch data are first given a news list from the
 * served helper. They are then polled with awaitMain, which lets the main looper run posted work
 * until the condition holds. The find, rowOf, rowsOf and indexOf helpers search view trees and
 * list adapters.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.action.ActionBuilder;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.helper.NewsPortalLocalView;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;
import com.qihoo360.newssdk.protocol.model.impl.TemplateWeather;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.ui.channel.NewsChannelEditGroup;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.ui.photowall.DragUpDownLayout;
import com.qihoo360.newssdk.ui.photowall.ImageWallItemView;
import com.qihoo360.newssdk.ui.photowall.NewsImageInfo;
import com.qihoo360.newssdk.ui.photowall.PhotoView;
import com.qihoo360.newssdk.view.ContainerWeather;
import com.qihoo360.newssdk.view.action.ActionJump;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The news pages open from the intent that the SDK's own jump code builds and show what
 * it carries (and, where they fetch, what the stand-in server holds).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPagesTest {

    /**
     * Set again before every test from the SDK start-up, and used both to start pages and to read
     * the started intents.
     */
    private Application app;

    @Before
    public void setUp() {
        app = NewsTestSupport.initSdk();
    }

    /**
     * Takes, and thereby removes, the next intent the application started, then asserts that it
     * targets the given activity class. A test that starts several pages must therefore build them
     * in the same order.
     */
    private Intent nextStarted(Class<?> page) {
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Puts SceneCommData for scene 3, subscene 1 as a JSON string under extra_key_scene_comm_data,
     * the same scene that served requests news for.
     */
    private static Bundle sceneExtras() {
        SceneCommData scd = new SceneCommData();
        scd.scene = 3;
        scd.subscene = 1;
        Bundle b = new Bundle();
        b.putString("extra_key_scene_comm_data", scd.toJsonString());
        return b;
    }

    @Test
    public void cityPickedInTheListBringsThatCitysWeatherCard() throws Exception {
        SceneCommData scd = new SceneCommData();
        scd.scene = 3;
        scd.subscene = 1;
        // A plain activity set up by Robolectric to host the portal view, which needs an activity
        // context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateChannel local = TemplateChannel.createList(new String[]{"本地"}, new String[]{"local"}).get(0);
        // The local channel is the only tab; start must be called before the view is shown and a
        // tab selected.
        NewsPortalLocalView view = new NewsPortalLocalView(host, scd, local);
        view.start();
        host.setContentView(view);
        // no city picked and none located: the page offers the city list
        view.onTabSelected(0, "local");
        // The "no location" panel's click starts CityListActivity, whose intent nextStarted then
        // takes.
        view.findViewById(R.id.rl_select_city_no_location).performClick();
        Activity page = Robolectric.buildActivity(CityListActivity.class, nextStarted(CityListActivity.class)).setup().get();
        // Each city row follows its own section header, so the rows are: header, 北京, header, 上海,
        // header, 广州.
        ListView list = (ListView) page.findViewById(R.id.pinnedListView);
        // rows: a section header before each city, in the server's order (北京, 上海, 广州)
        list.performItemClick(null, 3, 3);
        // Position 3 in that layout (0 header, 1 北京, 2 header, 3 上海) is 上海, and picking it stores
        // that city as the selected one.
        assertEquals("上海", LocalPrefHelper.getSelectCity(page).name);
        // Picking a city also finishes the list page.
        assertTrue(page.isFinishing());

        // back from the city list, the portal shows the local page again
        view.backFromCiryList();
        // show makes the local page load again; the weather card arrives later, so it is polled
        // for below.
        view.show();
        // Polls until a ContainerWeather appears anywhere under the portal view; the card's
        // template then carries the picked city.
        assertTrue(awaitMain(() -> find(view, ContainerWeather.class, null) != null));
        TemplateWeather weather = (TemplateWeather) ((ContainerWeather) find(view, ContainerWeather.class, null)).getTemplate();
        assertEquals("上海", weather.city);
    }

    @Test
    public void weatherCardOfADayWithoutTomorrowIsBuilt() {
        // a weather answer that holds only today's forecast
        TemplateWeather weather = TemplateWeather.createFromJsonString(
                "{\"city\":\"上海\",\"weather\":[{\"day\":{\"text\":\"晴\",\"centigrade\":\"12\"}}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A forecast array with only one day must still build a card, and the card must return the
        // very template it was built from.
        assertEquals(weather, ContainerWeather.create(host, weather).getTemplate());
    }

    @Test
    public void channelEditorReordersAddsAndRemovesChannelsAndKeepsThem() throws Exception {
        // the server's channel list: five shown (the local channel last), the others offered
        // (the manager outlives each test's Application: read this test's cache again)
        assertTrue(awaitMain(() -> NewsChannelManager.getInstance().getShowChannelInfoList(app, true).size() == 5
                && NewsChannelManager.getInstance().getOptionalChannelInfoList(app).size() == 2));
        // Only two channels are passed in the intent, but five are shown below, so the groups are
        // filled from the channel manager's lists.
        ChannelEditorPage page = openChannelEditor();
        NewsChannelEditGroup shown = (NewsChannelEditGroup) page.findViewById(R.id.news_channel_edit_channelGroupEdit);
        NewsChannelEditGroup offered = (NewsChannelEditGroup) page.findViewById(R.id.news_channel_edit_channelGroupUnedit);
        assertEquals("[推荐, 科技, 体育, 财经, 本地]", shown.getStringList().toString());
        assertEquals("[娱乐, 汽车]", offered.getStringList().toString());

        // The first click on this text enters edit mode; the second click below leaves it, and the
        // order shown then is what gets kept.
        page.findViewById(R.id.news_channel_edit_textview_edit).performClick();
        // drag 科技 onto 体育
        View from = shown.getChildAt(1);
        // After the drag, 科技 and 体育 swap places.
        View to = shown.getChildAt(2);
        // DOWN on the second child, MOVE to the third and UP there: the drag gesture the group
        // reads from its own touch events.
        touch(shown, MotionEvent.ACTION_DOWN, from);
        touch(shown, MotionEvent.ACTION_MOVE, to);
        touch(shown, MotionEvent.ACTION_UP, to);
        assertEquals("[推荐, 体育, 科技, 财经, 本地]", shown.getStringList().toString());
        // tap 财经 to remove it, 汽车 to add it
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the swap, child 3 is 财经; tapping it in edit mode moves it out of the shown group.
        shown.getChildAt(3).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The last offered child is 汽车, and tapping it adds it to the end of the shown group.
        offered.getChildAt(offered.getChildCount() - 1).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.news_channel_edit_textview_edit).performClick();
        assertEquals("[推荐, 体育, 科技, 本地, 汽车]", shown.getStringList().toString());

        // A new editor reads the stored lists: the new order is kept, and 财经 now sits at the end
        // of the offered group.
        ChannelEditorPage again = openChannelEditor();
        assertEquals("[推荐, 体育, 科技, 本地, 汽车]", ((NewsChannelEditGroup) again.findViewById(R.id.news_channel_edit_channelGroupEdit)).getStringList().toString());
        assertEquals("[娱乐, 财经]", ((NewsChannelEditGroup) again.findViewById(R.id.news_channel_edit_channelGroupUnedit)).getStringList().toString());
    }

    private ChannelEditorPage openChannelEditor() {
        Bundle b = sceneExtras();
        // The channel at index 0 of the JSON list below is the one marked as present.
        b.putInt("news_portal_present_channel", 0);
        b.putString("news_portal_present_channel_list",
                TemplateChannel.listToJson(TemplateChannel.createList(new String[]{"推荐", "科技"}, new String[]{"youlike", "tech"})).toString());
        // Starts the editor through the SDK's own jump code, so the intent tested is the one the
        // SDK builds.
        ActionJump.actionJumpChannelEditorPage(app, b);
        return Robolectric.buildActivity(ChannelEditorPage.class, nextStarted(ChannelEditorPage.class)).setup().get();
    }

    /** A touch on the group at the centre of the child. */
    private static void touch(ViewGroup group, int action, View child) {
        // Child left and top are in the group's coordinates, so this is the child's centre in the
        // frame in which the group receives touches.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        // downTime 0 and no meta state; each call makes a separate event, and the events are not
        // chained into one gesture by timestamps.
        MotionEvent e = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        group.dispatchTouchEvent(e);
        // Obtained events come from a pool and are handed back after dispatch.
        e.recycle();
    }

    @Test
    public void commentPagePostsACommentThatTheReopenedListReadsFromTheServer() throws Exception {
        // getLoginInfo always returns qid 10001 and q q10001, so the comment page sees a logged-in
        // user; doLogin does nothing, since no login is ever requested.
        NewsSDK.setLoginInterface(new LoginInterface() {
            @Override
            public void doLogin(Context context, Bundle args) {
            }

            @Override
            public Bundle getLoginInfo(Context context, Bundle args) {
                Bundle b = new Bundle();
                b.putString(KEY_LOGININFO_QID, "10001");
                b.putString(KEY_LOGININFO_Q, "q10001");
                return b;
            }
        });
        // The third news of the tech channel is the article being commented on.
        TemplateNews t = (TemplateNews) served("tech").get(2);
        // runActionComment returns true when it starts the comment page, whose intent is taken on
        // the next line.
        assertTrue(ActionBuilder.runActionComment(app, t, null));
        Intent intent = nextStarted(CommentInfoPage.class);
        // The intent is kept so that the same page can be built a second time below.
        CommentInfoPage page = Robolectric.buildActivity(CommentInfoPage.class, intent).setup().get();
        // the news has no comment yet: the list shows its empty row
        assertTrue(awaitMain(() -> list(page).getAdapter() != null && list(page).getAdapter().getCount() > 0));

        // Tapping the input hint opens the input dialog, which ShadowDialog returns as the latest
        // dialog.
        page.findViewById(R.id.commentlist_inputhinttext).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) find(input.getWindow().getDecorView(), EditText.class, null)).setText("说得好");
        // The send button is found by its text "发送" anywhere in the dialog's view tree.
        find(input.getWindow().getDecorView(), TextView.class, "发送").performClick();
        // The posted comment shows up as an InfoCommentData row once the send has finished.
        assertTrue(awaitMain(() -> rowOf(list(page), InfoCommentData.class) != null));
        assertEquals("说得好", rowOf(list(page), InfoCommentData.class).message);

        // reopened, the page reads the comment from the server's list
        CommentInfoPage again = Robolectric.buildActivity(CommentInfoPage.class, intent).setup().get();
        // The second page is built from the same intent and reads the list again, so finding the
        // comment there shows it was posted, not only added locally.
        assertTrue(awaitMain(() -> rowOf(list(again), InfoCommentData.class) != null));
        InfoCommentData read = rowOf(list(again), InfoCommentData.class);
        assertEquals("说得好", read.message);
        // The user name read back carries the q value from getLoginInfo, showing that the post
        // sent that login info.
        assertEquals("用户q10001", read.userInfo.user_name);
        // Clears the login interface so later tests start without a user; this step is skipped if
        // an assertion above fails.
        NewsSDK.setLoginInterface(null);
    }

    /**
     * The comment list inside the page, looked up by its id.
     */
    private static ListView list(CommentInfoPage page) {
        return (ListView) page.findViewById(R.id.commentlist_refreshlist);
    }

    /** The first view under root of that type (and text, when given). */
    private static View find(View root, Class<? extends View> type, String text) {
        // A search in pre-order, depth first, that returns the first match. When text is given,
        // the matched view is cast to TextView, so text may only be passed with a TextView type.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), type, text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Test
    public void imagePageShowsTheServedPicturesOfTheNews() throws Exception {
        // the first news of the sport channel is a picture card
        TemplateNews t = (TemplateNews) served("sport").get(0);
        // Starts the image page for the sport news through the SDK's jump code.
        ActionJump.actionJumpImagePageByTemplate(app, t);
        NewsImagePage page = Robolectric.buildActivity(NewsImagePage.class, nextStarted(NewsImagePage.class)).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(R.id.news_image_pager);
        // The picture count comes from a fetch, so the test waits until the pager's adapter holds
        // three pages.
        assertTrue(awaitMain(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        // The description is "position/count", two spaces, the news' s field, then the picture's
        // own caption; here position 1 of 3.
        assertEquals("1/3  " + t.s + "：图1", ((TextView) page.findViewById(R.id.news_image_description)).getText().toString());
        assertNotNull(find(pager, ImageWallItemView.class, null));
        // Each wall item is tagged with the URL of its picture, the first picture of news 1 in the
        // sport channel.
        assertEquals("http://img.news-site.example/sport/1_1.jpg", find(pager, ImageWallItemView.class, null).getTag());
        // the picture that the server serves is shown
        PhotoView picture = (PhotoView) find(pager, PhotoView.class, null);
        // A BitmapDrawable appears only once the picture has been fetched and decoded, so this
        // waits for the download.
        assertTrue(awaitMain(() -> picture.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void imagePageOpenedAgainShowsThePictureLoadedBefore() throws Exception {
        // a picture opened with its thumbnail; the second time its loaded picture is in the cache
        ArrayList<String> thumbs = new ArrayList<String>(Arrays.asList("http://img.news-site.example/sport/2_1_thumb.jpg"));
        // One picture, shown at index 0 and given with its thumbnail, in parallel lists.
        ArrayList<String> pictures = new ArrayList<String>(Arrays.asList("http://img.news-site.example/sport/2_1.jpg"));
        // Two openings: the first loads the picture, and the second must show it again on a fresh
        // activity.
        for (int open = 0; open < 2; open++) {
            NewsImagePage.startPageSimpleType(app, thumbs, pictures, 0);
            NewsImagePage page = Robolectric.buildActivity(NewsImagePage.class, nextStarted(NewsImagePage.class)).setup().get();
            PhotoView picture = (PhotoView) find(page.findViewById(R.id.news_image_pager), PhotoView.class, null);
            // The "open 0" or "open 1" message tells which of the two openings failed.
            assertTrue("open " + open, awaitMain(() -> picture.getDrawable() instanceof BitmapDrawable));
        }
    }

    @Test
    public void imageWallPageReusedAfterAGifShowsTheNextPicture() {
        // one page of a long picture set, which the pager reuses for later pictures: a still, a gif, a still
        NewsImageInfo set = new NewsImageInfo();
        // Three pictures with a gif in the middle, so the same item is reused first after a still
        // and then after a gif.
        set.imageList = new ArrayList<NewsImageInfo.ImageSingleData>();
        for (String name : new String[]{"1.jpg", "2.gif", "3.jpg"}) {
            NewsImageInfo.ImageSingleData picture = new NewsImageInfo.ImageSingleData();
            picture.url = "http://img.news-site.example/set/" + name;
            set.imageList.add(picture);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageWallItemView page = new ImageWallItemView(host);
        host.setContentView(page);
        for (int i = 0; i < set.imageList.size(); i++) {
            // The same view is bound to indexes 0, 1 and 2 in turn, as a pager does when it
            // recycles a page.
            page.initView(set, i);
        }
        // After the gif at index 1, the still at index 2 must bring the PhotoView back to visible.
        assertEquals(View.VISIBLE, find(page, PhotoView.class, null).getVisibility());
    }

    @Test
    public void imagePageStaysWhenThePictureFlungAwayIsCaughtAgain() throws Exception {
        TemplateNews t = (TemplateNews) served("sport").get(0);
        ActionJump.actionJumpImagePageByTemplate(app, t);
        NewsImagePage page = Robolectric.buildActivity(NewsImagePage.class, nextStarted(NewsImagePage.class)).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(R.id.news_image_pager);
        // The draggable layout appears only after the adapter is filled, so the test polls for it.
        assertTrue(awaitMain(() -> find(pager, DragUpDownLayout.class, null) != null));
        View picture = find(pager, DragUpDownLayout.class, null);
        // a quick drag down far enough sends the picture off the screen ...
        long down = android.os.SystemClock.uptimeMillis();
        // Eleven events 10 ms apart: DOWN at y=100, then MOVEs in 40-pixel steps up to y=500 (100
        // + 10 × 40) at +100 ms, which makes a fast, long drag down.
        for (int i = 0; i <= 10; i++) {
            drag(picture, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, down, down + i * 10, 100 + i * 40);
        }
        // UP at +110 ms and still at y=500 ends the drag while the speed is high, which starts the
        // fling off the screen.
        drag(picture, MotionEvent.ACTION_UP, down, down + 110, 500);
        // ... but a finger that catches it on its way keeps the page open
        drag(picture, MotionEvent.ACTION_DOWN, down + 120, down + 120, 500);
        // One second of looper time lets the fling animation run its course; the page must still
        // be open afterwards.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
    }

    /**
     * x is fixed at 100, so only y and the timestamps change from one event to the next.
     */
    private static void drag(View v, int action, long downTime, long time, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, time, action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void imagePageGifThatCannotBeFetchedShowsTheRetryPanel() throws Exception {
        // a gif picture that the server does not hold: all download attempts fail
        NewsImageInfo.ImageSingleData gif = new NewsImageInfo.ImageSingleData();
        // This URL is not on the test server, so every download attempt fails.
        gif.url = "http://files.pdown.example/files/none.gif";
        NewsImageInfo info = new NewsImageInfo();
        info.imageList = Collections.singletonList(gif);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageWallItemView item = new ImageWallItemView(host);
        // Binding the item starts the download without the item being attached to a window.
        item.initView(info, 0);
        String reload = app.getString(R.string.news_img_reload);
        // Waits until the reload text appears somewhere in the item.
        assertTrue(awaitMain(() -> find(item, TextView.class, reload) != null));
        // The text's parent is the retry panel, and that panel itself must be visible, not only
        // the text.
        assertEquals(View.VISIBLE, ((View) find(item, TextView.class, reload).getParent()).getVisibility());
    }

    @Test
    public void videoPageShowsTheRelatedVideosOfTheVideoPlayedAndATapPlaysOne() throws Exception {
        // the second news of the recommended channel is a video card
        TemplateNews t = (TemplateNews) served("youlike").get(1);
        // Starts the video page for the recommended channel's video news; the 0 is passed as the
        // jump code's last argument.
        ActionJump.actionJumpVideoPageByTemplate(app, t, 0);
        NewsVideoPage page = Robolectric.buildActivity(NewsVideoPage.class, nextStarted(NewsVideoPage.class)).setup().get();
        TextView title = (TextView) page.findViewById(R.id.vinfo_titlev);
        // The title shown is the news' t field.
        assertEquals(t.t, title.getText().toString());
        ListView list = (ListView) page.findViewById(R.id.vinfo_listview);
        // Related videos arrive in a later fetch, so the test polls for the first row.
        assertTrue(awaitMain(() -> rowOf(list, TemplateRelateVideo.class) != null));
        TemplateRelateVideo related = rowOf(list, TemplateRelateVideo.class);
        assertEquals("相关视频 youlike_2-1", related.title);
        // Each related video's URL is the video info address followed by its id.
        assertEquals("http://video-site.example/info?id=youlike_2-1", related.videoUrl);
        // the row is a card that shows the video's title
        View row = list.getAdapter().getView(indexOf(list, related), null, list);
        // Measured at an exact width of 1080 with unbounded height, a row with laid-out content
        // gets a height above zero.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(row.getMeasuredHeight() > 0);
        // news_title_1 inside the row holds the related video's title.
        assertEquals(related.title, ((TextView) row.findViewById(R.id.news_title_1)).getText().toString());
        // the stand-in holds twelve for each video: a page of 8; the video has no comments, so the
        // list's end brings the other 4
        assertEquals(8, rowsOf(list, TemplateRelateVideo.class));
        // EMPTYCOMMENT is the load status the page sets once it finds no comments; only after that
        // does the list's end load more related videos.
        assertTrue(awaitMain(() -> page.mLoadStatus == NewsVideoPage.LOADSTATUS.EMPTYCOMMENT));
        // Called directly, as the list does when it reaches its end.
        page.onLoadNextPage();
        // The second page holds the remaining four, so twelve related rows are reached.
        assertTrue(awaitMain(() -> rowsOf(list, TemplateRelateVideo.class) == 12));
        // that page was short, so the list ends there
        assertTrue(awaitMain(() -> indexOf(list, "到底了") >= 0));

        // a tap on the related row plays that video, and the list then holds the videos related to it
        list.performItemClick(null, indexOf(list, related), 0);
        // Tapping the related row makes its video the one played: the title becomes that video's
        // title, and the related list now starts with the videos related to it.
        assertTrue(awaitMain(() -> "相关视频 youlike_2-1".equals(title.getText().toString()) && rowOf(list, TemplateRelateVideo.class) != null
                && "相关视频 youlike_2-1-1".equals(rowOf(list, TemplateRelateVideo.class).title)));
    }

    @Test
    public void nativeWebPageShowsTheServedArticleAndItsRelatedNews() throws Exception {
        // the finance channel's picture news (relatestyle=2) opens in the native page
        TemplateNews t = (TemplateNews) served("finance").get(1);
        // runAction with the FORM_TOUTIAO type returns true when it starts a page; this news
        // starts the native web page.
        assertTrue(ActionBuilder.runAction(app, t, ActionBuilder.ACTION_TYPE_FORM_TOUTIAO));
        NewsNativeWebPage page = Robolectric.buildActivity(NewsNativeWebPage.class, nextStarted(NewsNativeWebPage.class)).setup().get();
        // The web view is found in the window's view tree, since the page has no id lookup for it
        // here.
        NewsWebView web = (NewsWebView) find(page.getWindow().getDecorView(), NewsWebView.class, null);
        String loaded = web.getWebInfoData().url;
        // The page loads exactly the news URL, t.u.
        assertEquals(t.u, loaded);

        // the engine's part: the page that the server serves holds the article, and its script
        // reports through the console that the content is rendered
        HttpURLConnection conn = (HttpURLConnection) new URL(loaded).openConnection();
        // Fetches the same URL directly, so the test can check the served HTML even though the web
        // view itself runs no script.
        String html = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The HTML is the failure message, so a missing headline shows what the server actually
        // sent.
        assertTrue(html, html.contains("<h1>" + t.t + "</h1>"));
        // Feeds the console message that the page's script would log to the web view's own chrome
        // client, which takes it as the sign that the content is rendered.
        Shadows.shadowOf(web).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("$contentRendered", loaded, 1, ConsoleMessage.MessageLevel.LOG));

        ListView list = (ListView) page.findViewById(R.id.newswebnative_listview);
        // Related news is loaded after that signal, so the test polls for the first related row.
        assertTrue(awaitMain(() -> rowOf(list, TemplateRelateNews.class) != null));
        assertTrue(rowOf(list, TemplateRelateNews.class).t.startsWith("财经："));
    }

    /**
     * Asks for four news of the given channel at scene 3, subscene 1, and waits up to 10 seconds
     * for them. Callers index into the result, so each index they use must be below four.
     */
    private List<TemplateBase> served(String channel) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<TemplateBase>> result = new AtomicReference<List<TemplateBase>>();
        RequestExport.requestNews(app, 3, 1, 0, channel, 4, (req, templates, st) -> {
            result.set(templates);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    /** Waits for the condition while the main looper runs (its clock moving on) what is posted to it. */
    private static boolean awaitMain(Callable<Boolean> condition) throws Exception {
        // Before each check, the main looper advances 100 ms and runs the tasks and delayed
        // messages due by then; without this, posted work on the main looper never runs while the
        // test waits.
        return NewsTestSupport.await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * Compares by identity (==), not equals, and returns -1 when the adapter holds no such object.
     */
    private static int indexOf(ListView list, Object row) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == row) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts the adapter's items that are instances of the type, and returns 0 when there are
     * none.
     */
    private static int rowsOf(ListView list, Class<?> type) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += type.isInstance(list.getAdapter().getItem(i)) ? 1 : 0;
        }
        return n;
    }

    /** The first row of the list's adapter of that type, or null. */
    private static <T> T rowOf(ListView list, Class<T> type) {
        // The null check keeps this usable inside awaitMain before a list has an adapter; until
        // then it returns null.
        android.widget.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                return type.cast(adapter.getItem(i));
            }
        }
        return null;
    }
}
