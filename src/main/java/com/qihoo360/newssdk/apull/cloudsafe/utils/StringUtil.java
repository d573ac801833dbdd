/*
 * Gives a CRC32 checksum as an int and a lowercase hex MD5 of a string.
 */
package com.qihoo360.newssdk.apull.cloudsafe.utils;

import java.security.MessageDigest;
import java.util.zip.CRC32;

/**
 * 校验和与摘要。
 */
public class StringUtil {

    /**
     * CRC32 校验和（取低 32 位）
     */
    public static int getCRC32(byte[] data) {
        CRC32 crc32 = new CRC32();
        if (data != null) {
            crc32.update(data);
        }
        // The cast keeps the low 32 bits, so large checksums become negative ints. Null data gives
        // the checksum of no bytes, which is 0.
        return (int) crc32.getValue();
    }

    /**
     * 字符串 UTF-8 编码后的 MD5，小写十六进制；null 按空串计算
     */
    public static String MD5Encode(String origin) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((origin == null ? "" : origin).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first, so the 16-byte digest
                // yields 32 characters. forDigit produces lowercase letters.
                sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
