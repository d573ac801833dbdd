package com.qihoo.msadsdk;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server and the SDK as a game does (QihooGameSDK.init), and waits for the
 * product list and the ad config to arrive from the server.
 */
public final class MsAdTestSupport {

    private MsAdTestSupport() {
    }

    public static Application initSdk() {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // statics live on between tests while each test has a new Application: start from a clean
        // plugin, and from a new config loader whose receiver is registered on this Application
        QihooGameSDK.unInit();
        try {
            java.lang.reflect.Field loader = com.qihoo.msadsdk.config.AdStubsUpdater.class.getDeclaredField("sInstance");
            loader.setAccessible(true);
            loader.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        final int updates = policyUpdates();
        QihooGameSDK.init(app, false);
        // the config of an earlier test lives on in statics: wait for this init's own policy
        await("product list and ad config", () -> policyUpdates() > updates && MSAdPlugin.hasProduct
                && ("gdt_app_" + MSAdPlugin.sProdectKey.get(app.getPackageName())).equals(MSAdConfig.GDT_NATIVE.getAppId())
                && MSAdConfig.hasValidAd(ADStyle.STYLE_GAME_IS, app));
        return app;
    }

    private static int policyUpdates() {
        int n = 0;
        for (String event : com.qihoo.gamesdk.report.QHStatAgent.events()) {
            if (event.equals("msadsdk_update_by_qconf")) {
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper (advancing its clock) until the condition holds, for up to 20 s. */
    public static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Activities started since the last call, by class name. */
    static List<String> startedActivities(Application app) {
        List<String> names = new ArrayList<String>();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent));
        }
        return names;
    }

    /** Creates and resumes every activity started since the last call, as the system would. */
    @SuppressWarnings("unchecked")
    static void launchStarted(Application app) {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                // a landing page or the installer: not one of the app's screens
                continue;
            }
            try {
                Class<? extends android.app.Activity> cls = (Class<? extends android.app.Activity>)
                        Class.forName(intent.getComponent().getClassName());
                org.robolectric.Robolectric.buildActivity(cls, intent).setup();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records the callbacks a game receives. */
    static class Calls implements QihooGameSDK.IRewardAdCallback, QihooGameSDK.ISplashAdCallback, QihooGameSDK.IBannerAdCallback {
        final List<String> calls = new ArrayList<String>();

        @Override
        public synchronized void onShow() {
            calls.add("show");
        }

        @Override
        public synchronized void onClick() {
            calls.add("click");
        }

        @Override
        public synchronized void onErr(String error) {
            calls.add("err " + error);
        }

        @Override
        public synchronized void onReward() {
            calls.add("reward");
        }

        @Override
        public synchronized void onClose() {
            calls.add("close");
        }

        synchronized boolean has(String call) {
            return calls.contains(call);
        }
    }
}
