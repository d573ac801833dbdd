/*
 * Stores one operation string per channel key and returns all of them in a fixed order. It can
 * also move an operation from an old channel key to a new one. Every method goes through
 * PrefWrapper on a single preferences file.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户对频道的操作（添加、删除、排序），键为频道，值为操作串。
 */
public class UserChannelOperator {

    private static final String XML = "newssdk_user_channel_operator";

    public static void setUserChannelOperator(Context context, String channel, String value) {
        PrefWrapper.setString(context, channel, value, XML);
    }

    /** 全部操作串，按键名排序，保证每次顺序相同 */
    public static List<String> getAllUserChannelOperators(Context context) {
        List<String> list = new ArrayList<String>();
        String[] keys = PrefWrapper.getKeys(context, XML);
        // Sorting is needed because the key set has no defined order; for keys "b" and "a", the
        // values come back in the order a, b.
        java.util.Arrays.sort(keys);
        for (String key : keys) {
            // Using null as the default, and skipping null results, means the list only holds
            // values that were actually read for a key.
            String value = PrefWrapper.getString(context, key, null, XML);
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }

    /** 频道改名（如本地频道换城市）时把旧键的操作移到新键 */
    public static void updateUserKey(Context context, String oldKey, String newKey) {
        String value = PrefWrapper.getString(context, oldKey, null, XML);
        // Nothing moves when the old key has no value or the new key is null. Equal keys also
        // leave the entry alone.
        if (value != null && newKey != null && !newKey.equals(oldKey)) {
            // These are two separate applied edits in this order, so the old key is gone before
            // the value appears under the new key.
            PrefWrapper.removeKey(context, oldKey, XML);
            PrefWrapper.setString(context, newKey, value, XML);
        }
    }
}
