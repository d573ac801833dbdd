/*
 * Shared string constants for broadcast actions and extra keys, so senders and receivers match by
 * value. The login actions feed LoginStatusManager and the share actions feed ShareStatusManager.
 * PushNewsUtil sends the show-news OK and cancel actions with the task id under KEY_NEWS_ID.
 */
package com.qihoo360.newssdk.control.sync;

public class NewsActionConst {
    public static final String ACTION_QIHOO_NEWSDK_LOGIN_SUCCESS         = "ACTION_QIHOO_NEWSDK_LOGIN_SUCCESS";
    public static final String ACTION_QIHOO_NEWSDK_LOGIN_FAIL            = "ACTION_QIHOO_NEWSDK_LOGIN_FAIL";
    public static final String ACTION_QIHOO_NEWSDK_LOGIN_LOGOUT          = "ACTION_QIHOO_NEWSDK_LOGIN_LOGOUT";

    public static final String ACTION_QIHOO_NEWSDK_UPLOADIMG_ONACTIVITYRESULT = "ACTION_QIHOO_NEWSDK_UPLOADIMG_ONACTIVITYRESULT";

    public static final String ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW    = "ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW";
    public static final String ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_SHOW    = "ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_SHOW";
    public static final String ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_OK  = "ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_OK";
    public static final String ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_CANCEL  = "ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_CANCEL";

    public static final String KEY_NEWS_ID                   = "KEY_NEWS_ID";
    public static final String KEY_NEWS_JSON_STR             = "KEY_NEWS_JSON_STR";
    public static final String KEY_NEWS_RET                  = "KEY_NEWS_RET";
    /**
     * The KEY_RESULT_ names drop the RESULT part in their values, so an intent must use the exact
     * value. For example, both status managers read the error code under KEY_ERROR_CODE.
     */
    public static final String KEY_RESULT_ERROR_CODE         = "KEY_ERROR_CODE";
    public static final String KEY_RESULT_PROGRESS           = "KEY_PROGRESS";
    public static final String KEY_RESULT_INSTALL_TYPE       = "KEY_INSTALL_TYPE";
    public static final String KEY_RESULT_DOWNLOAD_ID        = "KEY_DOWNLOAD_ID";

    public static final String ACTION_QIHOO_NEWSDK_SHARE_SUCCESS         = "ACTION_QIHOO_NEWSDK_SHARE_SUCCESS";
    public static final String ACTION_QIHOO_NEWSDK_SHARE_FAIL            = "ACTION_QIHOO_NEWSDK_SHARE_FAIL";
}
