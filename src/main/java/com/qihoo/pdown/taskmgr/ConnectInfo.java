/*
 * A plain holder with public fields and no behaviour; the code that uses it reads and writes every
 * field directly.
 */
package com.qihoo.pdown.taskmgr;

/** HttpMgr 中一个正在连接或已连上、尚未分配区间的 HTTP 连接 */
public class ConnectInfo {
    public int ulCid;
    public CHttpSocket httpSocket;
    public String strIP;
    public int ulPort;
    public String strURL;
    public int ulStatus;
    public long dwTime;
    public int ulAuthTye;
    public int ulProxyType;
    public CP2spHost.HOST_DL_TYPE dlType;
    public boolean bTestProxy;
    public boolean bTFW;
}
