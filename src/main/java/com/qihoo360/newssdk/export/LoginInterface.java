package com.qihoo360.newssdk.export;

import android.content.Context;
import android.os.Bundle;

/**
 * 宿主提供的登录接口。登录结果由宿主通过 LoginCallback 的广播送回 SDK。
 */
public interface LoginInterface {

    /** 收藏结果中是否已收藏的键，值 1 为已收藏 */
    String KEY_FAVOURITE_COLLECTED = "KEY_FAVOURITE_COLLECTED";

    /** 登录信息中的键 */
    String KEY_LOGIN_QID = "KEY_LOGIN_QID";
    String KEY_LOGIN_NICKNAME = "KEY_LOGIN_NICKNAME";
    String KEY_LOGIN_AVATAR = "KEY_LOGIN_AVATAR";
    String KEY_LOGIN_Q = "KEY_LOGIN_Q";
    String KEY_LOGIN_T = "KEY_LOGIN_T";

    /** 发起登录 */
    void doLogin(Context context, Bundle args);

    /** 取当前登录信息，未登录返回 null */
    Bundle getLoginInfo(Context context, Bundle args);
}
