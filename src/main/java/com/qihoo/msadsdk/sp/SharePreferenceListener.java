/*
 * Callback through which the host app supplies its own SharedPreferences for the plugin to use.
 */
package com.qihoo.msadsdk.sp;

import android.content.SharedPreferences;

public interface SharePreferenceListener {
    /**
     * 调用者所使用的SharePreference数据库
     *
     * @return
     */
    SharedPreferences getSharedPreferences();
}
