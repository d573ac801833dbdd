/*
 * Integer message codes for the TaskMgr queue, grouped into application, HTTP, P2P and disk
 * ranges. Each of the first three groups ends with a *_BUTT sentinel that is one past its last
 * code and one below the next group's first code. This lets a code be classified with plain
 * less-than comparisons, with no lookup table.
 */
package com.qihoo.pdown.taskmgr;

/**
 * TaskMgr 消息类型。TaskMgr.DispatchMsg 依赖其顺序：应用消息小于 MSG_APP_BUTT，
 * HTTP 消息小于 MSG_HTTP_BUTT，P2P 消息小于 MSG_P2P_BUTT，其余都交给磁盘处理。
 */
public class MsgType {
    // 应用消息
    public static final int MSG_APP_CREATETASK = 0;
    public static final int MSG_APP_STARTTASK = 1;
    public static final int MSG_APP_STOPTASK = 2;
    public static final int MSG_APP_STOPSEED = 3;
    public static final int MSG_APP_REMOVETASK = 4;
    public static final int MSG_APP_QUERYTASK = 5;
    public static final int MSG_APP_GETTASKMSG = 6;
    public static final int MSG_APP_GETTASKLOCALMSG = 7;
    public static final int MSG_APP_UPDATEPROXY = 8;
    public static final int MSG_APP_SETOPTION = 9;
    public static final int MSG_APP_GETSERVERINFO = 10;
    public static final int MSG_APP_QUERYTASKPEER = 11;
    public static final int MSG_APP_GETUPLOADINFO = 12;
    public static final int MSG_APP_QUERYTASK2 = 13;
    public static final int MSG_APP_DNSHANDLE = 14;
    public static final int MSG_APP_SETCONFIG_STRING = 15;
    public static final int MSG_APP_SETCONFIG_INT = 16;
    public static final int MSG_APP_SETPARAM = 17;
    public static final int MSG_APP_UNINIT = 18;
    /**
     * Sentinel one past the last application code. Every code below 19 is treated as an
     * application message, so a new code added after 18 but not below this value would be routed
     * as HTTP.
     */
    public static final int MSG_APP_BUTT = 19;

    // HTTP 消息
    public static final int MSG_HTTP_DNS = 20;
    public static final int MSG_HTTP_CONNECT = 21;
    public static final int MSG_HTTP_HEADER = 22;
    public static final int MSG_HTTP_DATA = 23;
    public static final int MSG_HTTP_ERROR = 24;
    public static final int MSG_HTTP_RELEASE = 25;
    public static final int MSG_HTTP_BLOCK = 26;
    public static final int MSG_HTTP_AUTHINFO = 27;
    public static final int MSG_HTTP_HNAME = 28;
    public static final int MSG_HTTP_PROXY_CHANGE = 29;
    /**
     * HTTP sentinel. For example, 24 (MSG_HTTP_ERROR) fails the test against 19, passes the test
     * against 30, and so is handled as HTTP.
     */
    public static final int MSG_HTTP_BUTT = 30;

    // P2P 消息
    public static final int MSG_P2P_GETPEERS = 31;
    public static final int MSG_P2P_STUNT = 32;
    public static final int MSG_P2P_TRACKERPEER = 33;
    public static final int MSG_P2P_BITFIELD = 34;
    public static final int MSG_P2P_CANCEL = 35;
    public static final int MSG_P2P_INTERESTED = 36;
    public static final int MSG_P2P_UNCHOKE = 37;
    public static final int MSG_P2P_CONNECT = 38;
    public static final int MSG_P2P_DATA = 39;
    public static final int MSG_P2P_DATAREQ = 40;
    public static final int MSG_P2P_METAFILE = 41;
    public static final int MSG_P2P_METAREQ = 42;
    public static final int MSG_P2P_HAVE = 43;
    public static final int MSG_P2P_ERROR = 44;
    public static final int MSG_P2P_RELEASE = 45;
    public static final int MSG_P2P_RELOGIN = 46;
    public static final int MSG_P2P_LOGIN = 47;
    /**
     * P2P sentinel. Any code of 48 or above, which covers every disk code from 49 to 56, falls
     * through to the disk branch.
     */
    public static final int MSG_P2P_BUTT = 48;

    // 磁盘消息
    public static final int MSG_DISK_CREATEOPS = 49;
    public static final int MSG_DISK_WRITEOPS = 50;
    public static final int MSG_DISK_CHECKOPS = 51;
    public static final int MSG_DISK_CHECKSTATUSOPS = 52;
    public static final int MSG_DISK_READOPS = 53;
    public static final int MSG_DISK_RENAMEOPS = 54;
    public static final int MSG_DISK_FILEHASHOPS = 55;
    public static final int MSG_DISK_CREATETORRENT = 56;
}
