package com.qihoo360.newssdk.export;

import android.content.Context;
import android.os.Bundle;

/**
 * 宿主提供的登录接口。登录结果由宿主通过 LoginCallback 的广播送回 SDK。
 */
public interface LoginInterface {

    /** 收藏结果中是否已收藏的键，值 1 为已收藏 */
    String KEY_FAVOURITE_COLLECTED = "KEY_FAVOURITE_COLLECTED";

    /** 登录信息中的键：用户 qid 与登录凭据 Q、T */
    String KEY_LOGININFO_QID = "KEY_LOGININFO_QID";
    String KEY_LOGININFO_Q = "KEY_LOGININFO_Q";
    String KEY_LOGININFO_T = "KEY_LOGININFO_T";

    /** 发起登录 */
    void doLogin(Context context, Bundle args);

    /** 取当前登录信息，未登录返回 null */
    Bundle getLoginInfo(Context context, Bundle args);
}
