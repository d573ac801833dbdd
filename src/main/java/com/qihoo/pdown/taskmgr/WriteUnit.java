/*
 * A pending write of length bytes from buffer at a file offset. Units are ordered by offset, so a
 * sorted queue yields them in file-position order.
 */
package com.qihoo.pdown.taskmgr;

/** DiskFile 写盘缓存队列的一项，按文件偏移排序 */
public class WriteUnit implements Comparable<WriteUnit> {
    public long offset;
    public byte[] buffer;
    public int length;

    public WriteUnit(long offset, byte[] buffer, int length) {
        this.offset = offset;
        this.buffer = buffer;
        this.length = length;
    }

    @Override
    public int compareTo(WriteUnit other) {
        // Uses explicit comparisons because subtracting the longs and casting to int could flip
        // the sign.
        return offset < other.offset ? -1 : (offset == other.offset ? 0 : 1);
    }
}
