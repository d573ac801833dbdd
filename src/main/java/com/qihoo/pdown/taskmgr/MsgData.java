/*
 * Carries one request or notification through the TaskMgr queue, with type choosing the MsgType
 * and the generic slots read according to that type.
 */
package com.qihoo.pdown.taskmgr;

import java.util.concurrent.Semaphore;

/**
 * TaskMgr 队列中的一条消息。bSyn 为 true 时发送方在 sem 上等待，处理方把结果放进 ret 后释放。
 */
public class MsgData {
    public int id;
    public int cid;
    public int type;
    public int nLen;
    public byte[] bData;
    public String strData;
    public String strData1;
    public Object object;
    public int nLen2;
    public String[] strData2;
    public boolean bSyn;
    public TaskInfo taskInfo;
    public long param1;
    public long param2;
    public long param3;
    public Semaphore sem;
    /**
     * volatile, so the sender reads the value the handler last wrote.
     */
    public volatile int ret;
}
