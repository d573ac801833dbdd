/*
 * Converts between byte arrays and lowercase hex text, and packs up to eight bytes into a
 * big-endian long. Null input is treated as empty in every method: the result is an empty string,
 * an empty array or zero.
 */
package com.qihoo360.newssdk.utils;

/**
 * 字节与十六进制串、长整数之间的转换。
 */
public class ByteConvertor {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The 0x0f mask after the shift removes the sign bits of a negative byte. For example,
            // (byte) 0xAB gives 'a' here and then 'b' on the next line.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * 非十六进制字符按 0 计；奇数长度时最后半个字节丢弃。
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Integer division drops a trailing odd character, so "abc" yields the single byte 0xab.
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            out[i] = (byte) (((hi < 0 ? 0 : hi) << 4) | (lo < 0 ? 0 : lo));
        }
        return out;
    }

    /**
     * 取前 8 个字节按大端组成 long，不足 8 个字节时只用现有的。
     */
    public static long toLong(byte[] bytes) {
        long v = 0;
        if (bytes == null) {
            return v;
        }
        for (int i = 0; i < bytes.length && i < 8; i++) {
            // The 0xff mask keeps a negative byte from filling the upper bits. For example, {0x01,
            // 0x02} gives 0x0102, which is 258.
            v = (v << 8) | (bytes[i] & 0xff);
        }
        return v;
    }
}
