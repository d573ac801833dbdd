/*
 * A plain mutable record for one HTTP connection: its id, socket, target and proxy settings, the
 * byte range it was assigned, timestamps and a traffic counter.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Traffic;

/** HttpMgr 中一个已分配区间、正在下载的 HTTP 连接 */
public class HttpInfo {
    public int ulCid;
    public CHttpSocket httpSocket;
    public String strIP;
    public int ulPort;
    public String strURL;
    public int ulAuthTye;
    public int ulProxyType;
    public long i64StartPos;
    public long i64EndPos;
    public long i64Offset;
    public long dwTime;
    public long dwUpdateTime;
    public CP2spHost.HOST_DL_TYPE dlType;
    public boolean bTestProxy;
    public boolean bTFW;
    public Traffic traffic;
}
