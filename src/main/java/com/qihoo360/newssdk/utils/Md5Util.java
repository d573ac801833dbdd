/*
 * Hashes the UTF-8 bytes of a string with MD5 and renders them as hex through ByteConvertor. If
 * the digest or the encoding is unavailable, it returns the empty string instead of throwing.
 */
package com.qihoo360.newssdk.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要，返回 32 位小写十六进制串；null 按空串计算。
 */
public class Md5Util {

    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((s == null ? "" : s).getBytes("UTF-8"));
            return ByteConvertor.bytesToHexString(digest);
        } catch (Exception e) {
            return "";
        }
    }
}
