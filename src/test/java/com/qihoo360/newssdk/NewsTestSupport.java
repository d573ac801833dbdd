package com.qihoo360.newssdk;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server and NewsSDK as a game does, and waits for answers that arrive on
 * worker threads.
 */
public final class NewsTestSupport {

    private NewsTestSupport() {
    }

    public static Application initSdk() {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putBoolean(NewsSDK.KEY_IS_DEBUG, true);
        bundle.putString(NewsSDK.KEY_PRODUCT, "demo_game");
        bundle.putString(NewsSDK.KEY_MARKET, "1000");
        bundle.putString(NewsSDK.KEY_APPKEY, "appkey_demo");
        NewsSDK.init(app, bundle);
        return app;
    }

    /** Waits up to ten seconds for the condition. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** Recorded requests (as "GET http://host/path?query") that start with the prefix. */
    public static int countRequests(String prefix) {
        int n = 0;
        for (String r : StandInServer.start().requests()) {
            if (r.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
