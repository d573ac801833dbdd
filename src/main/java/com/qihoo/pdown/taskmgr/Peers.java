package com.qihoo.pdown.taskmgr;

/** tracker 返回的一条对端记录，20 字节：random(12) ip(4) port(2) Nat_type(1) version(1) */
public class Peers {
    public byte[] random = new byte[12];
    public int ip;
    public short port;
    public byte Nat_type;
    public byte version;
}
