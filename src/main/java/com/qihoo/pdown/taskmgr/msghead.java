package com.qihoo.pdown.taskmgr;

/** tracker 报文头：len(2) command(2) sequence(4) */
public class msghead {
    public short len;
    public short command;
    public int sequence;
}
