/*
 * Checks the init lifecycle. Requests throw a RuntimeException with a fixed message before init.
 * MsAdTestSupport.initSdk fills the product key and writes version 2 of the ad config file after
 * asking the server's strategy endpoint. After unInit, requests throw the same message again.
 */
package com.qihoo.msadsdk;

import android.app.Application;

import com.qihoo.msadsdk.utils.IoStreamUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Init syncs the product list and the ad config from the server and sets hasProduct; a
 * request before init (and after unInit) throws as checkInit says.
 */
@RunWith(RobolectricTestRunner.class)
public class QihooGameSDKInitTest {

    @After
    public void tearDown() {
        QihooGameSDK.unInit();
    }

    @Test
    public void initSyncsConfigAndUnInitLocksRequestsAgain() throws Exception {
        // Starts uninitialised whatever test ran before, so the first request must hit the init
        // check.
        QihooGameSDK.unInit();
        try {
            QihooGameSDK.showInterstitial(new MsAdTestSupport.Calls());
            fail("a request before init must throw");
        } catch (RuntimeException e) {
            // The message is compared exactly, so it must match the text the SDK throws, character
            // for character.
            assertEquals("请先初始化SDK", e.getMessage());
        }

        Application app = MsAdTestSupport.initSdk();
        assertTrue(MSAdPlugin.hasProduct);
        assertEquals("game_demo", MSAdPlugin.sProdectKey.get(app.getPackageName()));
        assertFalse(MSAdPlugin.isLandScape);

        // the stored config is the product's ad config (version 2) with its styles
        File config = new File(app.getFilesDir(), "ad_cloud_config.json");
        // The file may still hold another version at first, so the wait polls until it parses with
        // v equal to 2.
        MsAdTestSupport.await("ad config file v2", () -> config.exists()
                && new JSONObject(read(config)).optInt("v") == 2);
        assertTrue(new JSONObject(read(config)).getJSONObject("styles").has("GAME_IS"));
        boolean asked = false;
        // start() is called only to reach the running server's request log, which must include a
        // POST to the strategy endpoint.
        for (String r : StandInServer.start().requests()) {
            asked |= r.startsWith("POST http://commercial.adsdk.example/ClientStrategyJson");
        }
        assertTrue(asked);

        QihooGameSDK.unInit();
        try {
            // Even with a null activity the call must fail on the init check, so that check comes
            // before any use of the activity.
            QihooGameSDK.showReward(null, new MsAdTestSupport.Calls());
            fail("a request after unInit must throw");
        } catch (RuntimeException e) {
            assertEquals("请先初始化SDK", e.getMessage());
        }
    }

    private static String read(File f) throws Exception {
        try (FileInputStream in = new FileInputStream(f)) {
            return IoStreamUtils.readUTF8New(in);
        }
    }
}
