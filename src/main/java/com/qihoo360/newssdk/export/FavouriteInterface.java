/*
 * Defines the host's favourite hooks and derives the other query and favourite forms from three
 * abstract methods: add, delete and check(Bundle, Listener). Each check overload wraps its own
 * callback in a Listener, mapping onSuccess through isCollected and mapping onFail to not
 * collected. favourite and cancelfavourite call add or delete and report success right away. toMap
 * turns the argument Bundle into the Map that those callbacks receive.
 */
package com.qihoo360.newssdk.export;

import android.os.Bundle;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.FavouriteUtil;
import com.qihoo360.newssdk.utils.LogX;

import java.util.HashMap;
import java.util.Map;

/**
 * 宿主提供的收藏接口，参数 Bundle 由 FavouriteUtil.buildArgs 生成。宿主实现 add、delete 和
 * check(Bundle, Listener)，查询结果中以 KEY_FAVOURITE 为 1 表示已收藏；其余形式的查询与收藏由它们转成。
 */
public interface FavouriteInterface {

    /** 查询结果中是否已收藏的键，值 1 为已收藏（与 LoginInterface.KEY_FAVOURITE_COLLECTED 同一个键） */
    String KEY_FAVOURITE = LoginInterface.KEY_FAVOURITE_COLLECTED;

    /** 查询结果：宿主调用 onSuccess 或 onFail；只关心结果的一方可只接 onResult */
    interface Listener {
        /**
         * Both default paths forward to onResult, so a Listener that overrides only onResult sees
         * success and failure alike; a failure passes the data Bundle and drops the code.
         */
        default void onSuccess(Bundle result) {
            onResult(result);
        }

        default void onFail(int code, Bundle data) {
            onResult(data);
        }

        /**
         * If neither path is overridden, the result is only logged.
         */
        default void onResult(Bundle result) {
            LogX.logDebug("FavouriteInterface", "favourite result not handled: " + result);
        }
    }

    /** 只要是否已收藏 */
    interface Callback {
        void onCheck(boolean checked);
    }

    /** 是否已收藏，连同查询的参数 */
    interface CheckListener {
        void onCheck(Map<String, Object> args, boolean collected);
    }

    /** 是否已收藏，1 为已收藏 */
    interface OnCheckResult {
        void onCheckReturn(int isCollected);
    }

    /** 收藏或取消收藏的结果 */
    interface FavouriteListener {
        void onFavourite(Map<String, Object> args, boolean success);
    }

    void add(Bundle args);

    void delete(Bundle args);

    void check(Bundle args, Listener listener);

    /**
     * Failure is reported as not collected, so the callback cannot tell a failed query from an
     * item that is not favourited.
     */
    default void check(Bundle args, final Callback callback) {
        check(args, new Listener() {
            @Override
            public void onSuccess(Bundle result) {
                callback.onCheck(isCollected(result));
            }

            @Override
            public void onFail(int code, Bundle data) {
                callback.onCheck(false);
            }
        });
    }

    /**
     * The map is built from the request arguments, so the listener gets the query it asked about,
     * not the host's result.
     */
    default void check(final Bundle args, final CheckListener listener) {
        check(args, new Listener() {
            @Override
            public void onSuccess(Bundle result) {
                listener.onCheck(toMap(args), isCollected(result));
            }

            @Override
            public void onFail(int code, Bundle data) {
                listener.onCheck(toMap(args), false);
            }
        });
    }

    default void check(Bundle args, final OnCheckResult listener) {
        check(args, new Listener() {
            @Override
            public void onSuccess(Bundle result) {
                listener.onCheckReturn(isCollected(result) ? 1 : 0);
            }

            @Override
            public void onFail(int code, Bundle data) {
                listener.onCheckReturn(0);
            }
        });
    }

    /** 收藏；宿主的 add 不回报结果，交出即算成功 */
    default void favourite(Bundle args, FavouriteListener listener) {
        // The listener is called synchronously right after add, with success fixed at true.
        add(args);
        listener.onFavourite(toMap(args), true);
    }

    /** 取消收藏；宿主的 delete 不回报结果，交出即算成功 */
    default void cancelfavourite(Bundle args, FavouriteListener listener) {
        delete(args);
        listener.onFavourite(toMap(args), true);
    }

    static boolean isCollected(Bundle result) {
        // Only an int 1 under KEY_FAVOURITE counts; a null result, a missing key (read as 0) or
        // any other value means not collected.
        return result != null && result.getInt(KEY_FAVOURITE) == 1;
    }

    static Map<String, Object> toMap(Bundle args) {
        // Returns an empty map, not null, when args is null.
        Map<String, Object> map = new HashMap<String, Object>();
        if (args != null) {
            for (String key : args.keySet()) {
                // 模板以 json 传给宿主，回调中还原为模板对象
                map.put(key, FavouriteUtil.KEY_TEMPLATE.equals(key)
                        ? TemplateBase.createFromJsonString(args.getString(key)) : args.get(key));
            }
        }
        return map;
    }
}
