/*
 * A range of pending slices whose natural ordering is switched by the shared static nType, so
 * every sort in the process uses the same mode.
 */
package com.qihoo.pdown.taskmgr;

/**
 * 一段连续的未完成片 [nSliceFrom, nSliceTo)，nCID 为其当前下载者（0 表示空闲）。
 * 排序方式由静态的 nType 决定：0 按片数从多到少，1 按下载者数 nNGet 从少到多，相同时按请求时间从早到晚。
 */
public class SliceRange implements Comparable<SliceRange> {
    /**
     * Any collection sorted under one value no longer matches compareTo after this changes.
     */
    public static int nType = 0;

    public int nCID;
    public int nSliceFrom;
    public int nSliceTo;
    public long nRequestTick;
    public long nLastWriteTick;
    public boolean bIsP2P;
    public int nNGet;

    public int GetRange() {
        return nSliceTo - nSliceFrom;
    }

    @Override
    public int compareTo(SliceRange other) {
        if (nType == 0) {
            // The arguments are swapped to sort in descending order, so a 5-slice range comes
            // before a 2-slice range.
            return Integer.compare(other.GetRange(), GetRange());
        }
        if (nNGet != other.nNGet) {
            return Integer.compare(nNGet, other.nNGet);
        }
        return Long.compare(nRequestTick, other.nRequestTick);
    }
}
