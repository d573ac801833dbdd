/*
 * A fixed 68-byte handshake record. The parser and serializer use the same offsets, so running
 * InitData on the output of ToByteArr restores every field.
 */
package com.qihoo.pdown.taskmgr;

/**
 * P2P 握手包，68 字节：第 0 字节为 19，1 到 19 为协议名（不足补 0），20 到 27 保留，
 * 28 到 47 为 info_hash，48 到 67 为 peer_id。
 */
public class handshake {
    public byte pstrlen = 19;
    public byte[] pstr = new byte[19];
    public byte[] reserved = new byte[8];
    public byte[] info_hash = new byte[20];
    public byte[] peer_id = new byte[20];

    public static int len() {
        return 68;
    }

    public boolean InitData(byte[] data) {
        // Bytes beyond the first 68 are ignored. A shorter array returns false and leaves all
        // fields as they were.
        if (data == null || data.length < len()) {
            return false;
        }
        // pstrlen is copied as received and is not compared with 19.
        pstrlen = data[0];
        System.arraycopy(data, 1, pstr, 0, 19);
        System.arraycopy(data, 20, reserved, 0, 8);
        System.arraycopy(data, 28, info_hash, 0, 20);
        System.arraycopy(data, 48, peer_id, 0, 20);
        return true;
    }

    public byte[] ToByteArr() {
        byte[] data = new byte[len()];
        data[0] = pstrlen;
        System.arraycopy(pstr, 0, data, 1, 19);
        System.arraycopy(reserved, 0, data, 20, 8);
        System.arraycopy(info_hash, 0, data, 28, 20);
        System.arraycopy(peer_id, 0, data, 48, 20);
        return data;
    }
}
