/*
 * A plain record of one range request; its fields are set when the request is made and CurrentPos
 * is moved forward by the owning CidPcb as data arrives.
 */
package com.qihoo.pdown.taskmgr;

/**
 * 一个连接上正在进行的请求：[RequestFrom, RequestTo) 字节区间，CurrentPos 为已写到的位置。
 * RequestTo 为 -1 表示文件长度未知，下到文件尾。
 */
public class CidDownloading {
    public long RequestFrom;
    public long RequestTo;
    public long CurrentPos;
    public long RequestTick;

    public CidDownloading(long from, long to) {
        RequestFrom = from;
        RequestTo = to;
        CurrentPos = from;
        RequestTick = System.currentTimeMillis();
    }

    /** pos 在还未写到的部分之内 */
    public boolean Covers(long pos) {
        return pos >= CurrentPos && (RequestTo == -1 || pos < RequestTo);
    }

    /** 与 [fr, to) 有交叠；to 为 -1 表示到文件尾 */
    public boolean Overlaps(long fr, long to) {
        boolean beforeEnd = RequestTo == -1 || fr < RequestTo;
        boolean afterBegin = to == -1 || to > RequestFrom;
        // Sharing the start counts as an overlap even for an empty range: with [100,200),
        // Overlaps(50,100) is false but Overlaps(100,100) is true.
        return (beforeEnd && afterBegin) || fr == RequestFrom;
    }
}
