/*
 * Fans page lifecycle events out to every view registered under the page's scene, in registration
 * order. Views are held weakly and keyed by scene plus id, so unregister or garbage collection
 * removes them, and a repeated id replaces the older view.
 */
package com.qihoo360.newssdk.page.sync;

import com.qihoo360.newssdk.support.key.SceneKeyUtil;

/**
 * 把页面的生命周期转给该场景下登记的视图。
 */
public class ViewStatusSync {

    private static final SyncRegistry<ViewControlInterface> sRegistry = new SyncRegistry<ViewControlInterface>();

    public static void register(int scene, int subscene, String id, ViewControlInterface view) {
        sRegistry.register(SyncRegistry.key(scene, subscene, id), view);
    }

    /**
     * Removes exactly one key; the scene's other views remain.
     */
    public static void unregister(int scene, int subscene, String id) {
        sRegistry.unregister(SyncRegistry.key(scene, subscene, id));
    }

    public static void onResume(int scene, int subscene) {
        for (ViewControlInterface v : sRegistry.matching(SceneKeyUtil.getSceneId(scene, subscene))) {
            v.onResume();
        }
    }

    public static void onPause(int scene, int subscene) {
        for (ViewControlInterface v : sRegistry.matching(SceneKeyUtil.getSceneId(scene, subscene))) {
            v.onPause();
        }
    }

    /**
     * Does not unregister anything; views stay until they are collected or unregistered.
     */
    public static void onDestroy(int scene, int subscene) {
        for (ViewControlInterface v : sRegistry.matching(SceneKeyUtil.getSceneId(scene, subscene))) {
            v.onDestroy();
        }
    }

    public static void onFocus(int scene, int subscene, boolean focus) {
        for (ViewControlInterface v : sRegistry.matching(SceneKeyUtil.getSceneId(scene, subscene))) {
            v.onFocus(focus);
        }
    }

    public static void onTimer(int scene, int subscene) {
        for (ViewControlInterface v : sRegistry.matching(SceneKeyUtil.getSceneId(scene, subscene))) {
            v.onTimer();
        }
    }

    /** 有一个视图处理了返回键即返回 true，其余的不再询问 */
    public static boolean onBackPressed(int scene, int subscene) {
        // Views are asked in registration order, so the earliest registered view that handles the
        // key wins and later views are not called.
        for (ViewControlInterface v : sRegistry.matching(SceneKeyUtil.getSceneId(scene, subscene))) {
            if (v.onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
