/*
 * Builds a CoopenNativeSplashAd directly into the content container of a live activity after
 * initSdk, and records its listener callbacks as strings. Once the first callback arrives, the
 * test walks the view tree from the splash view to its ApullContainerBase to check the template's
 * type and scene. It then clicks the splash image with the item's interaction object removed.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.msadsdk.MsAdTestSupport;
import com.qihoo.msadsdk.QihooGameSDK;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.utils.WHKPHelper;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The splash of the SSP source: a Coopen splash, built as the splash factory builds it for its scene,
 * gets the scene's splash template from the stand-in server and presents it.
 */
@RunWith(RobolectricTestRunner.class)
public class CoopenSplashAdTest {

    @After
    public void tearDown() {
        QihooGameSDK.unInit();
    }

    @Test
    public void splashPresentsTheSceneAd() throws Exception {
        MsAdTestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        final List<String> calls = new ArrayList<String>();
        // Initialised with the same app id the splash is given, before the splash is built.
        WHKPHelper.init(activity, "coopen_app");
        // Scene id 21001 and a 10000 ms timeout. Callbacks are appended in arrival order, so index
        // 0 is the first one.
        new CoopenNativeSplashAd(activity, container, new View(activity), "coopen_app", "21001", "1", "game", new MSSPVI.AdListener() {
            public void onAdPresent(MSSource source) { calls.add("present " + source); }
            public void onNoAd(int errcode) { calls.add("noad " + errcode); }
            public void onAdClicked() { calls.add("click"); }
            public void onAdDismissed() { calls.add("dismiss"); }
            public void onAdTick(long millisUntilFinished) { }
        }, 10000);
        MsAdTestSupport.await("splash ad", () -> !calls.isEmpty());

        assertEquals("present " + MSSource.WSKP_COOPEN, calls.get(0));
        // The splash adds itself as the container's first child and the shown template view as its
        // own first child. For scene 21001 the template must be type 606.
        CoopenNativeSplashAd ad = (CoopenNativeSplashAd) container.getChildAt(0);
        ApullContainerBase shown = (ApullContainerBase) ad.getChildAt(0);
        assertEquals(606, shown.getTemplate().type);
        assertEquals(21001, shown.getTemplate().scene);

        // a tap on an ad that has no interaction object reaches the game as a click
        ((TemplateApullMv) shown.getTemplate()).mv_list.get(0).interaction_object = null;
        shown.findViewById(R.id.splashad_imageView).performClick();
        assertEquals("click", calls.get(calls.size() - 1));
    }
}
