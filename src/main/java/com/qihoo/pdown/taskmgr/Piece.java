package com.qihoo.pdown.taskmgr;

/** 一个分块的 SHA-1 校验值 */
public class Piece {
    public byte[] hash = new byte[20];
}
