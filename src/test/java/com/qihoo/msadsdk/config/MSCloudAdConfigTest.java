/*
 * Tests load a one-style cloud config through MSCloudAdConfig.setCloudConfigInfo, mark ads as
 * shown or not shown with MSAdConfig.markShowAD, and then ask MSAdConfig.hasValidAd whether
 * STYLE_GAME_IS still has an ad. setUp points MSAdPlugin at the Robolectric application and clears
 * its listener before each test. config and stub build the JSON, so each test changes only the
 * style count and each stub's count.
 */
package com.qihoo.msadsdk.config;

import android.app.Application;

import com.qihoo.msadsdk.MSAdPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cloud config's show limits that decide whether a slot gets an ad: a stub's daily count, the
 * rotation to the next stub, and the style's daily count, which only shown ads use up.
 */
@RunWith(RobolectricTestRunner.class)
public class MSCloudAdConfigTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MSAdPlugin.sAppContext = app;
        MSAdPlugin.sSPListener = null;
    }

    /**
     * Builds a config with one key for GDT_NATIVE and one style, GAME_IS, whose count is
     * styleCount and whose GDT_NATIVE list is the comma-joined stubs text. For example, config(1,
     * stub("is_c", 10)) gives a style count of 1 over one stub that allows 10.
     */
    private static String config(int styleCount, String stubs) {
        return "{\"v\":3,\"keys\":{\"GDT_NATIVE\":\"gdt_app\"},\"styles\":{\"GAME_IS\":{\"count\":" + styleCount
                + ",\"stubs\":{\"GDT_NATIVE\":[" + stubs + "]}}}}";
    }

    private static String stub(String id, int count) {
        return "{\"id\":\"" + id + "\",\"c\":" + count + ",\"s\":\"00:00\",\"e\":\"24:00\",\"i\":0,\"r\":100}";
    }

    @Test
    public void stubsRotateAndStopAtTheirDailyCount() {
        MSCloudAdConfig.setCloudConfigInfo(config(100, stub("is_a", 1) + "," + stub("is_b", 1)));
        assertTrue(MSAdConfig.hasValidAd(ADStyle.STYLE_GAME_IS, app));

        // Which stub comes first is not fixed, so the test accepts either one and checks that the
        // other one comes next.
        String first = MSAdConfig.GDT_NATIVE.getCommInsertScreenPosID();
        MSAdConfig.markShowAD(first, true);
        String second = MSAdConfig.GDT_NATIVE.getCommInsertScreenPosID();
        assertNotEquals(first, second);
        assertEquals("is_a".equals(first) ? "is_b" : "is_a", second);

        MSAdConfig.markShowAD(second, true);
        // Each stub has a count of 1 and was shown once, so no stub is left even though the style
        // count of 100 is far from used.
        assertFalse(MSAdConfig.hasValidAd(ADStyle.STYLE_GAME_IS, app));
    }

    @Test
    public void styleCountIsUsedOnlyByShownAds() {
        MSCloudAdConfig.setCloudConfigInfo(config(1, stub("is_c", 10)));
        // A not-shown mark leaves the style count of 1 untouched, so the slot stays valid.
        MSAdConfig.markShowAD("is_c", false);
        assertTrue(MSAdConfig.hasValidAd(ADStyle.STYLE_GAME_IS, app));

        MSAdConfig.markShowAD("is_c", true);
        // Now the style count of 1 is used up, and that blocks the slot even though the stub still
        // has 9 of its 10 left.
        assertFalse(MSAdConfig.hasValidAd(ADStyle.STYLE_GAME_IS, app));
    }
}
