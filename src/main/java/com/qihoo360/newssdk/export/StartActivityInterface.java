package com.qihoo360.newssdk.export;

import android.content.Context;
import android.os.Bundle;

/**
 * 宿主接管 SDK 的页面启动。每个方法返回 true 表示宿主已处理，false 时 SDK 自己启动。
 */
public interface StartActivityInterface {

    /** 打开网页页面 */
    boolean startWebViewActivity(Context context, String packageName, String url, Bundle extras);

    /** 启动插件 */
    boolean startPlugin(Context context, String packageName, Bundle extras);

    /** 启动 Activity */
    boolean startActivity(Context context, String packageName, String className, Bundle extras);
}
