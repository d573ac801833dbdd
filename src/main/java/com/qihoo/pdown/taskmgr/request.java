/*
 * A fixed 17-byte data request with matching serialize and parse methods. len is stored low byte
 * first, while index, begin and length are big-endian.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;

/**
 * 数据请求消息，17 字节：len(4，调用方已按网络字节序存放) id(1) index(4) begin(4) length(4)，后三者为大端。
 */
public class request {
    public int len;
    public byte id;
    public int index;
    public int begin;
    public int length;

    public static int Len() {
        return 17;
    }

    public byte[] ToByteArr() {
        byte[] data = new byte[Len()];
        // len 已是网络字节序的内存值，按内存顺序（低字节在前）写出
        Base.toByteArrayL(data, 0, len);
        data[4] = id;
        Base.toByteArrayB(data, 5, index);
        Base.toByteArrayB(data, 9, begin);
        Base.toByteArrayB(data, 13, length);
        return data;
    }

    public boolean InitData(byte[] data) {
        if (data == null || data.length < Len()) {
            return false;
        }
        // Reads len back low byte first, mirroring ToByteArr, so a round trip returns the same int
        // with no byte swapping.
        len = (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16 | (data[3] & 0xff) << 24;
        id = data[4];
        // index, begin and length are decoded with the same big-endian helper that ToByteArr's
        // counterpart writes with.
        index = Base.byteToInt(data, 5);
        begin = Base.byteToInt(data, 9);
        length = Base.byteToInt(data, 13);
        return true;
    }
}
