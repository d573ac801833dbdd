/*
 * Keeps a process-wide counter for each scene and subscene pair, keyed as scene_subscene. Both
 * public methods are synchronized on the class, so concurrent callers never get the same number
 * for one pair.
 */
package com.qihoo360.newssdk.apull.protocol.support;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录每个场景（scene + subscene）的 apull 请求次数，作为请求和模板上的 apullAction；
 * 进入新页面时 resetAction 从头计数。
 */
public class ApullActionCalc {
    private static final Map<String, Integer> sActions = new HashMap<String, Integer>();

    private static String key(int scene, int subscene) {
        return scene + "_" + subscene;
    }

    /**
     * 本场景的下一个动作序号，第一次为 1
     */
    public static synchronized int getAction(int scene, int subscene) {
        String key = key(scene, subscene);
        Integer last = sActions.get(key);
        // For example, after a reset, calls for scene 1 and subscene 2 return 1, then 2, then 3.
        int action = last == null ? 1 : last + 1;
        sActions.put(key, action);
        return action;
    }

    public static synchronized void resetAction(int scene, int subscene) {
        sActions.remove(key(scene, subscene));
    }
}
