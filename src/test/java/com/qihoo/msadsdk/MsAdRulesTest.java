/*
 * Checks four plugin rules, each test setting the static plugin fields it needs itself and
 * tearDown undoing init afterwards. The config tests write JSON into ad_cloud_config.json in the
 * app's files dir, reload it with MSAdPlugin.loadProductConfig, and read hasProduct, isLandScape
 * and sProdectKey. The throttle test compares a stored timestamp around two requestAdData calls.
 * The report test watches QHStatAgent's event list, and the cache test collects the listener's
 * answers into a list.
 */
package com.qihoo.msadsdk;

import android.app.Application;
import android.content.Context;

import com.qihoo.gamesdk.report.QHStatAgent;
import com.qihoo.msadsdk.ads.AdPolicyManager;
import com.qihoo.msadsdk.ads.cache.ADCacheController;
import com.qihoo.msadsdk.ads.cache.interfaces.CacheListener;
import com.qihoo.msadsdk.ads.cache.items.CacheItemArray;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.PackageFilesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the ad calls rest on: the product list decides hasProduct and landscape, the ad policy
 * request is throttled to once an hour, reports need a listener, and the cache answers a miss when
 * it is not enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class MsAdRulesTest {

    @After
    public void tearDown() {
        // Plugin state is static and outlives the test, so each test ends uninitialised and the
        // next one starts from that state.
        QihooGameSDK.unInit();
    }

    private static void writeConfig(Context context, String json) throws Exception {
        // Each call overwrites the whole file, so a second write in a test replaces the first
        // config instead of adding to it.
        try (FileWriter w = new FileWriter(new File(context.getFilesDir(), "ad_cloud_config.json"))) {
            w.write(json);
        }
        // Runs only after try-with-resources has closed the writer, so it sees the finished file.
        PackageFilesUtil.extractTimestampForFile(context, "ad_cloud_config.json");
    }

    @Test
    public void productListDecidesProductAndLandscape() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before loading because the static context may still hold the Application of an
        // earlier test.
        MSAdPlugin.sAppContext = app;
        String pkg = app.getPackageName();

        // The blank key "" mapped to "x" checks that a blank package name is dropped on load, and
        // landscape lists this package, so both flags should turn true.
        writeConfig(app, "{\"v\":1,\"product_keys\":{\"" + pkg + "\":\"p1\",\"\":\"x\"},\"landscape\":[\"" + pkg + "\"]}");
        MSAdPlugin.loadProductConfig();
        assertTrue(MSAdPlugin.hasProduct);
        assertTrue(MSAdPlugin.isLandScape);
        assertEquals("p1", MSAdPlugin.sProdectKey.get(pkg));
        assertFalse(MSAdPlugin.sProdectKey.containsKey(""));

        // A reload naming only another package and an empty landscape array must clear both flags,
        // so loading replaces the earlier product state.
        writeConfig(app, "{\"v\":2,\"product_keys\":{\"com.other.game\":\"p2\"},\"landscape\":[]}");
        MSAdPlugin.loadProductConfig();
        assertFalse(MSAdPlugin.hasProduct);
        assertFalse(MSAdPlugin.isLandScape);
    }

    @Test
    public void policyRequestIsThrottledToOncePerHour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MSAdPlugin.sAppContext = app;
        writeConfig(app, "{\"v\":1,\"product_keys\":{\"" + app.getPackageName() + "\":\"p1\"}}");
        MSAdPlugin.loadProductConfig();

        // The first request must store a non-zero time under qconf_last_update_time in the
        // ms_ad_sdk_update preferences.
        AdPolicyManager.requestAdData(app);
        long first = app.getSharedPreferences("ms_ad_sdk_update", 0).getLong("qconf_last_update_time", 0);
        assertTrue(first > 0);
        // Without the 5 ms pause a second write could store the same millisecond, so an equal
        // value afterwards shows the second call within the hour wrote nothing.
        Thread.sleep(5);
        AdPolicyManager.requestAdData(app);
        assertEquals(first, app.getSharedPreferences("ms_ad_sdk_update", 0).getLong("qconf_last_update_time", 0));
    }

    @Test
    public void reportsNeedAListenerAndInitSetsTheInnerOne() {
        QihooGameSDK.unInit();
        MSAdPlugin.sListener = null;
        // With no init and a null listener, this count report must never reach QHStatAgent.
        ReportHelper.countReport("msadsdk_test_dropped");
        assertFalse(QHStatAgent.events().contains("msadsdk_test_dropped"));

        QihooGameSDK.init(RuntimeEnvironment.getApplication(), false);
        // After init, a status report reaches QHStatAgent as name=value, here
        // msadsdk_test_status=3.
        ReportHelper.statusReport("msadsdk_test_status", 3);
        assertTrue(QHStatAgent.events().contains("msadsdk_test_status=3"));
    }

    @Test
    public void cacheMissesWhenNotEnabled() {
        MSAdPlugin.sAppContext = RuntimeEnvironment.getApplication();
        // With the cache off, read must answer onCacheMiss exactly once and never onCacheHit, so
        // the list prints as [miss].
        MSAdPlugin.sIsCacheEnable = false;
        final List<String> answers = new ArrayList<String>();
        ADCacheController.getInstance().read(ADStyle.STYLE_GAME_SP, MSSource.GDT_NATIVE, 1, new CacheListener() {
            @Override
            public void onCacheHit(CacheItemArray itemArray) {
                answers.add("hit");
            }

            @Override
            public void onCacheMiss() {
                answers.add("miss");
            }
        });
        assertEquals("[miss]", answers.toString());
    }
}
