/*
 * Shared constants for refresh requests: request kinds 0 to 2, a force flag, and timeouts in
 * milliseconds (4000 is the 4 seconds its comment gives). The auto-refresh and cache-cleaning
 * thresholds are both 2*3600 = 7200.
 */
package com.qihoo360.newssdk.support.constant;

public class DefineConst {

    public static final int CLOSE_TIME = 1000;
    //刷新首次进应用
    public static final int REQUEST_FIRST = 0;
    //刷新下拉
    public static final int REQUEST_PULL_DOWM = 1;
    //刷新上拉
    public static final int REQUEST_PULL_UP = 2;
    //强制首次以后刷新
    public static final boolean FORCE_REQUEST_FIRST = false;
    //默认超时4秒
    public static final int REQUEST_TIME_OUT_DEFAULT = 4000;
    //手动刷新超时6秒
    public static final int REQUEST_TIME_OUT_INUI = 6000;
    //最大超时15秒
    public static final int REQUEST_MAX_TIME_OUT = 15000;
    //最小超时1秒
    public static final int MIN_TIMEOUT = 1000;
    //自动刷新请求阈值
    public static final int AUTO_REFRESH_TIME  = 2*3600;
    //自动删除本地缓存时间
    public static final int CLEAN_CACHE_TIME = 2*3600;
}
