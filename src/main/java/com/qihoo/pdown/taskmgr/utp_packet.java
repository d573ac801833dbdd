package com.qihoo.pdown.taskmgr;

/** 发送缓冲区中的一个 uTP 包：data 为完整报文，payload 为负载字节数 */
public class utp_packet {
    public int payload;
    public int length;
    public int transmissions;
    public boolean need_resend;
    public long time_sent;
    public byte[] data;
}
