/*
 * Static registry of result receivers keyed by page name, "_" and a receiver id. notifyBack
 * delivers to every receiver whose key starts with the page name and "_". Receivers are held
 * weakly, and registering again with the same name and id replaces the earlier receiver.
 */
package com.qihoo360.newssdk.page.sync;

import android.os.Bundle;

/**
 * 子页面（如城市列表）关闭时把结果交给登记了该页面名的接收者。
 */
public class ActivityResultSync {

    public interface IActivityResult {
        void onActivityBack(String from, int resultCode, Bundle data);
    }

    private static final SyncRegistry<IActivityResult> sRegistry = new SyncRegistry<IActivityResult>();

    public static void register(String from, String id, IActivityResult receiver) {
        sRegistry.register(from + "_" + id, receiver);
    }

    public static void notifyBack(String from, int resultCode, Bundle data) {
        for (IActivityResult r : sRegistry.matching(from + "_")) {
            r.onActivityBack(from, resultCode, data);
        }
    }
}
