/*
 * Builds the 72-byte connect packet. The 30-byte header comes first, written by utp_header.Write,
 * followed by two extension bytes, info_hash at offset 32 and peer_id at offset 52. Only
 * serialization is provided.
 */
package com.qihoo.pdown.taskmgr;

/** uTP 连接请求（SYN）：报文头后是 ext_next(1) ext_len(1) info_hash(20) peer_id(20) */
public class utp_connect {
    public utp_header pf = new utp_header();
    public byte ext_next;
    public byte ext_len;
    public byte[] info_hash = new byte[20];
    public byte[] peer_id = new byte[20];

    public static int Len() {
        return utp_header.Len() + 2 + 40;
    }

    public byte[] ToByteArr() {
        byte[] data = new byte[Len()];
        pf.Write(data, 0);
        int pos = utp_header.Len();
        data[pos] = ext_next;
        data[pos + 1] = ext_len;
        System.arraycopy(info_hash, 0, data, pos + 2, 20);
        System.arraycopy(peer_id, 0, data, pos + 22, 20);
        return data;
    }
}
