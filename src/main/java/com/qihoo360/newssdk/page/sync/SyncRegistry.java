/*
 * A map from string keys to weakly held listeners, used by the sync classes, each of which keeps
 * its own static instance. Because listeners are weak, a registrant must stay strongly reachable
 * elsewhere, or it silently stops getting calls. All access is synchronized on the registry.
 */
package com.qihoo360.newssdk.page.sync;

import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按场景登记的弱引用监听：键为场景 id 加上登记者的标识，同一个键后登记的替换先登记的；
 * 按场景通知时，键以该场景 id 开头的都会收到。已回收的监听在取出时清掉。
 */
class SyncRegistry<T> {

    /**
     * LinkedHashMap keeps first-registration order, and putting an existing key again keeps its
     * place, so notifications go out in that order.
     */
    private final Map<String, WeakReference<T>> mListeners = new LinkedHashMap<String, WeakReference<T>>();

    static String key(int scene, int subscene, String id) {
        // The id is appended directly to the scene id; a null id adds nothing.
        return SceneKeyUtil.getSceneId(scene, subscene) + (id == null ? "" : id);
    }

    synchronized void register(String key, T listener) {
        if (listener != null) {
            mListeners.put(key, new WeakReference<T>(listener));
        }
    }

    synchronized void unregister(String key) {
        mListeners.remove(key);
    }

    /** 键以 prefix 开头的监听 */
    synchronized List<T> matching(String prefix) {
        // Returns a copy, so callers run the callbacks after the lock is released, and a callback
        // can register or unregister without disturbing this iteration.
        List<T> out = new ArrayList<T>();
        Iterator<Map.Entry<String, WeakReference<T>>> it = mListeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, WeakReference<T>> e = it.next();
            T l = e.getValue().get();
            if (l == null) {
                // Cleared entries are removed whatever their key, not only those that match the
                // prefix.
                it.remove();
            } else if (e.getKey().startsWith(prefix)) {
                out.add(l);
            }
        }
        return out;
    }
}
