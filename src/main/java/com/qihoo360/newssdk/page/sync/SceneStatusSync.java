/*
 * Broadcasts channel-jump requests to the listener of one scene. Every listener is stored under
 * the same fixed id, so each scene holds at most one, and registering again replaces it.
 */
package com.qihoo360.newssdk.page.sync;

import com.qihoo360.newssdk.support.key.SceneKeyUtil;

/**
 * 场景内的频道跳转：卡片或网页要求切到某个频道时，通知该场景的频道页。
 */
public class SceneStatusSync {

    public interface ISceneJump {
        /** inner 为 true 时是页面内部（如本地频道换城市）发起的跳转 */
        void onJumpToChannel(String channel, boolean inner);
    }

    private static final SyncRegistry<ISceneJump> sRegistry = new SyncRegistry<ISceneJump>();

    public static void register(int scene, int subscene, ISceneJump listener) {
        sRegistry.register(SyncRegistry.key(scene, subscene, "scene_jump"), listener);
    }

    public static void jumpToChannel(int scene, int subscene, String channel) {
        // Matches on the bare scene id, which is the prefix of the key built in register.
        for (ISceneJump l : sRegistry.matching(SceneKeyUtil.getSceneId(scene, subscene))) {
            l.onJumpToChannel(channel, false);
        }
    }

    /**
     * Delivers the same way as jumpToChannel, but with inner set to true.
     */
    public static void jumpToChannelInner(int scene, int subscene, String channel) {
        for (ISceneJump l : sRegistry.matching(SceneKeyUtil.getSceneId(scene, subscene))) {
            l.onJumpToChannel(channel, true);
        }
    }
}
