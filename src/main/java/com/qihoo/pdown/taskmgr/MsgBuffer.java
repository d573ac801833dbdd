package com.qihoo.pdown.taskmgr;

/** DiskFile 在 TaskMgr 繁忙时暂存的通知 */
public class MsgBuffer {
    public int taskid;
    public int type;
    public int slice;
    public int result;
    public int errcode;
}
