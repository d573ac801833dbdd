/*
 * Three Robolectric tests of the news portal that NewsPortalViewHelper builds over the
 * newssdk_layout_news_portal layout, and of NewsPortalWebview pages. The first test follows
 * control across activities. A click in the portal starts ChannelEditorPage or CityListActivity,
 * and the Intent caught by next is used to build that activity. A click there must then change the
 * pager of the original portal. The web-channel tests build their pages with openWebChannel and
 * drive the WebView through its shadow. awaitMain advances the main looper 100 ms per poll so that
 * posted work runs.
 */
package com.qihoo360.newssdk.page.helper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ListView;

import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.ChannelEditorPage;
import com.qihoo360.newssdk.page.CityListActivity;
import com.qihoo360.newssdk.page.adapter.NewsPortalPagerViewAdapter;
import com.qihoo360.newssdk.protocol.model.impl.TemplateWeather;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.view.ContainerWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The news portal, shown from its layout, receives the channel picked in the channel
 * editor and the city picked in the city list: it moves to that channel, and the local channel
 * becomes the city with its weather card.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPortalViewHelperTest {

    /**
     * Set as the url of every web channel, and reused as the source url of the console message
     * sent to the page's chrome client.
     */
    private static final String WEB_CHANNEL_URL = "http://news-site.example/portal";

    /**
     * Native graphics mode makes View.draw write real pixels into the bitmap, which the tab check
     * below depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void portalReceivesTheChannelEditorsJumpAndTheCityListsCity() throws Exception {
        Application app = NewsTestSupport.initSdk();
        // Waits until the channel manager reports tech as a channel it can jump to, and only then
        // builds the portal.
        assertTrue(awaitMain(() -> NewsChannelManager.getInstance().canJump2Channel("tech")));
        SceneCommData scd = new SceneCommData();
        scd.scene = 1;
        scd.subscene = 1;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(R.layout.newssdk_layout_news_portal);
        // The helper instance is not kept; the test reaches the helper's views through the host's
        // view ids.
        new NewsPortalViewHelper((ViewGroup) host.findViewById(R.id.rl_portal), scd, host, host);
        NewsPortalViewPager pager = (NewsPortalViewPager) host.findViewById(R.id.news_vp);
        // One second of main-looper time passes before the tab's size is read below.
        // Bitmap.createBitmap throws for a zero width or height.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pager.getCurrentItem());
        // the tabs draw their names: 科技 draws something inside its bounds
        View tab = ((ViewGroup) host.findViewById(R.id.news_ll_title)).getChildAt(1);
        Bitmap drawn = Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888);
        tab.draw(new Canvas(drawn));
        // The comparison is with a fresh, fully transparent bitmap of the same size, so any drawn
        // pixel makes sameAs false.
        assertFalse(drawn.sameAs(Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888)));

        // the channel editor: tapping the last shown channel (本地) brings the portal there
        host.findViewById(R.id.news_img_title_add).performClick();
        // next asserts that the started Intent targets ChannelEditorPage and returns it, so the
        // editor is built with the extras the portal sent.
        ChannelEditorPage editor = Robolectric.buildActivity(ChannelEditorPage.class, next(app, ChannelEditorPage.class)).setup().get();
        ViewGroup shown = (ViewGroup) editor.findViewById(R.id.news_channel_edit_channelGroupEdit);
        // The last child of the shown channel group is clicked. The portal is expected to move to
        // page 4, whose title is 本地.
        shown.getChildAt(shown.getChildCount() - 1).performClick();
        assertTrue(awaitMain(() -> pager.getCurrentItem() == 4));
        assertEquals("本地", pager.getAdapter().getPageTitle(4));

        // the city list, opened from the local page: the picked city becomes the local channel
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((NewsPortalPagerViewAdapter) pager.getAdapter()).getItem(4).findViewById(R.id.rl_select_city_no_location).performClick();
        // The city row is clicked at position 3 with a null view and id 3. The picked city must
        // then reach the portal's local page.
        Activity cities = Robolectric.buildActivity(CityListActivity.class, next(app, CityListActivity.class)).setup().get();
        ((ListView) cities.findViewById(R.id.pinnedListView)).performItemClick(null, 3, 3); // 上海
        // weatherCity reads the city of the ContainerWeather card on the current page. The wait
        // lasts until the local page holds a weather card for the picked city, and the tab title
        // must then follow it.
        assertTrue(awaitMain(() -> "上海".equals(weatherCity(pager))));
        assertEquals("上海", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void webChannelOffersItsPhotoOptionsOverItsOwnPortal() throws Exception {
        NewsTestSupport.initSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The first page is kept. A second portal is then built on another activity and torn down
        // through pause, stop and destroy.
        NewsPortalWebview page = openWebChannel(host);
        // another portal with a web channel is opened and closed again
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        openWebChannel(other.get());
        other.pause().stop().destroy();

        // the first portal's web page asks for the photo options
        WebView web = (WebView) page.findViewById(R.id.fragment_webview);
        // Passing the console message "$showFaceMeOptions" to the page's WebChromeClient asks for
        // the options. The latest dialog must then belong to the first host.
        Shadows.shadowOf(web).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("$showFaceMeOptions", WEB_CHANNEL_URL, 1, ConsoleMessage.MessageLevel.LOG));
        Dialog options = ShadowDialog.getLatestDialog();
        assertNotNull(options);
        Context owner = options.getContext();
        // A dialog's context can be a ContextWrapper around its activity. Base contexts are
        // unwrapped until an Activity or a non-wrapper is reached, and assertSame then checks
        // identity with the first host rather than the destroyed one.
        while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame(host, owner);
    }

    @Test
    public void photoTakenWithTheCameraOptionReachesThePage() throws Exception {
        NewsTestSupport.initSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsPortalWebview page = openWebChannel(host);
        // Mounted external storage is set before the options run, because the photo file below is
        // placed under getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the roots it read for the process; this test's storage lies elsewhere
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        page.showOptions();

        // The take-photos click must start an ACTION_IMAGE_CAPTURE Intent that carries a content
        // uri in EXTRA_OUTPUT and grants write permission on it.
        ShadowDialog.getLatestDialog().findViewById(R.id.newssdk_webview_dialog_takephotos).performClick();
        Intent camera = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        // the camera saves the photo where that uri points, and the host hands its result on
        File photo = new File(Environment.getExternalStorageDirectory(), "headImg/" + output.getLastPathSegment());
        assertTrue(photo.createNewFile());
        // onActivityResultReceiver is static and is handed the host and an Intent with requestCode
        // 1. The page must then load a javascript: url that calls uploadImageMsg with the photo's
        // path, which is the text File.toString gives.
        NewsPortalWebview.onActivityResultReceiver.onReceive(host, new Intent().putExtra("requestCode", 1));
        WebView web = (WebView) page.findViewById(R.id.fragment_webview);
        assertEquals("javascript:uploadImageMsg('" + photo + "')", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Builds a NewsPortalWebview for the single entry of a one-item channel list and points it at
     * WEB_CHANNEL_URL. It then starts the page and makes it the host's whole content view.
     */
    private static NewsPortalWebview openWebChannel(Activity host) {
        SceneCommData scd = new SceneCommData();
        scd.scene = 1;
        scd.subscene = 1;
        TemplateChannel channel = TemplateChannel.createList(new String[]{"网页"}, new String[]{"web"}).get(0);
        channel.u = WEB_CHANNEL_URL;
        NewsPortalWebview page = new NewsPortalWebview(host, scd, channel, host);
        page.start();
        host.setContentView(page);
        return page;
    }

    /**
     * Takes the next Intent from the application's shadow queue and asserts its target class. Each
     * call consumes the Intent that the latest click started, so calls must follow the clicks in
     * order.
     */
    private static Intent next(Application app, Class<?> page) {
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns null while the current page has no ContainerWeather, which keeps awaitMain polling
     * instead of throwing.
     */
    private static String weatherCity(NewsPortalViewPager pager) {
        View card = find(((NewsPortalPagerViewAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()));
        return card == null ? null : ((TemplateWeather) ((ContainerWeather) card).getTemplate()).city;
    }

    /**
     * Depth-first search for the first ContainerWeather. The loop condition checks for a ViewGroup
     * on each pass, so the loop body never runs for leaf views.
     */
    private static View find(View root) {
        if (root instanceof ContainerWeather) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i));
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Each poll runs 100 ms of main-looper time, then evaluates the condition.
     */
    private static boolean awaitMain(Callable<Boolean> condition) throws Exception {
        return NewsTestSupport.await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }
}
