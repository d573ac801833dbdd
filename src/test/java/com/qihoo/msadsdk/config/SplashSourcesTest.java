package com.qihoo.msadsdk.config;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.QihooGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/**
 * The splash goes to whichever platform the cloud config names for the game splash style: the
 * Toutiao and Torch splash views show their ads too.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashSourcesTest {

    private static List<String> splash(String source, String stubId) throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MSAdPlugin.sAppContext = app;
        // as MSAdPlugin.init does: the ad views load their images through the news SDK's loader
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig.init(app);
        }
        // The key maps the source to "app_" plus the source name. The stub gives a count of 10 and
        // the same "s" and "e" values as MSCloudAdConfigTest, but has no "i" or "r" fields.
        MSCloudAdConfig.setCloudConfigInfo("{\"v\":9,\"keys\":{\"" + source + "\":\"app_" + source + "\"},\"styles\":{\"GAME_SP\":{\"stubs\":{\""
                + source + "\":[{\"id\":\"" + stubId + "\",\"c\":10,\"s\":\"00:00\",\"e\":\"24:00\"}]}}}}");
        // as the config loader does after each config
        MSAdConfig.TORCH_NATIVE.init();
        MSAdConfig.TORCH_ICON.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<String>();
        // Each event is stored as a string, and errors carry their message, so a failed assertion
        // shows what the splash reported instead.
        MSAdPlugin.showSplashAd(activity, new QihooGameSDK.ISplashAdCallback() {
            public void onClose() { calls.add("close"); }
            public void onShow() { calls.add("show"); }
            public void onClick() { calls.add("click"); }
            public void onErr(String error) { calls.add("err " + error); }
        }, 3000);
        long end = System.currentTimeMillis() + 10000;
        // Idling the looper runs the work posted to the main thread, and the short sleep gives
        // background threads time to post more.
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return calls;
    }

    @Test
    public void toutiaoAndTorchSplashesShow() throws Exception {
        assertEquals("[show]", splash("TTNVV", "ttnvv_sp").toString());
        // Both sources run in one test, and the second splash call loads its own config over the
        // one set by the first.
        assertEquals("[show]", splash("TORCH_ICON", "torch_icon_sp").toString());
    }
}
