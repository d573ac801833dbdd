package com.qihoo.pdown.taskmgr;

/**
 * tracker 返回的资源查询结果头，44 字节：msghead(8) hash(20) result(1) supernode(1) count(1) reserved(1)
 * server_peer(4) server_seed(4) reserved2(4)，之后是 count 个 20 字节的 Peers 记录。
 */
public class TrackerDownLoadRspV2 {
    public msghead head;
    public byte[] hash = new byte[20];
    public byte result;
    public byte supernode;
    public byte count;
    public byte reserved;
    public int server_peer;
    public int server_seed;
    public int reserved2;
}
