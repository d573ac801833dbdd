/*
 * One job for the network thread: an action code, the socket, payload and addresses it uses, and
 * an optional semaphore for callers that wait.
 */
package com.qihoo.pdown.taskmgr;

import java.net.InetAddress;
import java.util.concurrent.Semaphore;

/**
 * CAsyncNetwork 队列中的一条网络消息。
 */
public class MsgNetData {
    public eAsyncNetworkMsg type;
    public CAsyncSocketEx socket;
    public byte[] data;
    public Object classData;
    public int cmdID;
    public InetAddress[] inetArr;
    public boolean syn;
    public Semaphore sem;
}
