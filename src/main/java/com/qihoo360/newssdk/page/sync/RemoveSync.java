/*
 * Relays a card removal to the lists registered under the card's own scene, subscene and channel.
 * Lists are held weakly, and a later registration with the same key replaces the earlier one.
 */
package com.qihoo360.newssdk.page.sync;

import com.qihoo360.newssdk.protocol.model.TemplateBase;

/**
 * 卡片被移除（不感兴趣等）时，通知显示该卡片所在频道的列表。
 */
public class RemoveSync {

    /** 能移除卡片的列表 */
    public interface IRemoveAble {
        void remove(TemplateBase template);
    }

    private static final SyncRegistry<IRemoveAble> sRegistry = new SyncRegistry<IRemoveAble>();

    public static void register(int scene, int subscene, String channel, IRemoveAble removeAble) {
        sRegistry.register(SyncRegistry.key(scene, subscene, channel), removeAble);
    }

    public static void doRemove(TemplateBase template) {
        if (template == null) {
            return;
        }
        // The key is built from the template's own fields, so the call reaches the lists
        // registered for the channel it was shown in; prefix matching also reaches keys that
        // extend this one.
        String key = SyncRegistry.key(template.scene, template.subscene, template.channel);
        for (IRemoveAble r : sRegistry.matching(key)) {
            r.remove(template);
        }
    }
}
