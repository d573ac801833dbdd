/*
 * Builds a 40-byte packet: the 30-byte header, two extension bytes, then all 8 extension bytes,
 * whatever value ext_len holds.
 */
package com.qihoo.pdown.taskmgr;

/** 带扩展的 uTP 状态包：报文头后是 ext_next(1) ext_len(1) 和最多 8 字节扩展数据 */
public class utp_extent {
    public utp_header pf = new utp_header();
    public byte ext_next;
    public byte ext_len;
    public byte[] extensions = new byte[8];

    public static int Len() {
        return utp_header.Len() + 2 + 8;
    }

    public byte[] ToByteArr() {
        byte[] data = new byte[Len()];
        pf.Write(data, 0);
        int pos = utp_header.Len();
        data[pos] = ext_next;
        data[pos + 1] = ext_len;
        // The copy length comes from the array itself, so extensions must stay exactly 8 bytes to
        // fit Len().
        System.arraycopy(extensions, 0, data, pos + 2, extensions.length);
        return data;
    }
}
