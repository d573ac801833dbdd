/*
 * Holds the parsed reply of a follow or unfollow request: the error number, the message and the
 * result code.
 */
package com.qihoo360.newssdk.video.model;

/**
 * 关注、取消关注的结果。data 1 为已关注，2 为已取消。
 */
public class AttentionReturn {
    public int errno;
    public String errmsg;
    public int data;
}
