/*
 * Returns the SHA-1 digest of a string's UTF-8 bytes as hex text.
 */
package com.qihoo360.newssdk.tt;

import com.qihoo360.newssdk.utils.ByteConvertor;

import java.security.MessageDigest;

/**
 * SHA1 摘要，小写十六进制。
 */
public class ShaUtil {

    public static String SHA1(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return ByteConvertor.bytesToHexString(md.digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            // A null input or any other failure yields an empty string, never an exception.
            return "";
        }
    }
}
