/*
 * Reads and writes the fixed 30-byte header at a given offset, so larger packet types can put it
 * at the front of their own buffer and append their fields after byte 30. Write stores the eleven
 * fields in declared order in network byte order. InitData reads them back from the same offsets
 * and rejects any buffer whose first four bytes do not equal CUTPClientSocket._UTP_HEADER_FLAG_.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;

/**
 * uTP 报文头，网络字节序，共 30 字节：
 * flag(4) crc(4) type_version(1) ext(1) connid(2) tv_usec(4) reply_micro(4) windowsize(4) seq_nr(2) ack_nr(2) payload(2)。
 * crc 覆盖第 8 字节起的全部内容，时间戳和 reply_micro 由发送时填写。
 */
public class utp_header {
    public int flag;
    public int crc;
    public byte type_version;
    public byte ext;
    public short connid;
    public int tv_usec;
    public int reply_micro;
    public int windowsize;
    public short seq_nr;
    public short ack_nr;
    public short payload;

    public static short Len() {
        return 30;
    }

    public byte[] ToByteArr() {
        byte[] data = new byte[Len()];
        Write(data, 0);
        return data;
    }

    /**
     * Package-private with an offset parameter so utp_connect and utp_extent can write the header
     * directly into their own buffers without an extra copy.
     */
    void Write(byte[] data, int offset) {
        Base.toByteArrayB(data, offset, flag);
        Base.toByteArrayB(data, offset + 4, crc);
        data[offset + 8] = type_version;
        data[offset + 9] = ext;
        // connid, seq_nr, ack_nr and payload are shorts and take two bytes each; the remaining
        // multi-byte fields take four.
        Base.toByteArrayB(data, offset + 10, connid);
        Base.toByteArrayB(data, offset + 12, tv_usec);
        Base.toByteArrayB(data, offset + 16, reply_micro);
        Base.toByteArrayB(data, offset + 20, windowsize);
        Base.toByteArrayB(data, offset + 24, seq_nr);
        Base.toByteArrayB(data, offset + 26, ack_nr);
        Base.toByteArrayB(data, offset + 28, payload);
    }

    /** 解析报文头；长度不足或标志不符时返回 false */
    public boolean InitData(byte[] data) {
        if (data == null || data.length < Len()) {
            return false;
        }
        flag = Base.byteToInt(data, 0);
        // The flag is checked before any other field is read, so a rejected buffer changes only
        // flag and leaves every other field as it was.
        if (flag != CUTPClientSocket._UTP_HEADER_FLAG_) {
            return false;
        }
        crc = Base.byteToInt(data, 4);
        type_version = data[8];
        ext = data[9];
        connid = Base.byteToShort(data, 10);
        tv_usec = Base.byteToInt(data, 12);
        reply_micro = Base.byteToInt(data, 16);
        windowsize = Base.byteToInt(data, 20);
        seq_nr = Base.byteToShort(data, 24);
        ack_nr = Base.byteToShort(data, 26);
        payload = Base.byteToShort(data, 28);
        return true;
    }
}
