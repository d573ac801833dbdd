/*
 * Converts between an int and four bytes in either byte order; for the same flag, the two methods
 * undo each other.
 */
package com.qihoo360.newssdk.apull.cloudsafe.utils;

/**
 * int 与 4 字节数组互转。
 */
public class SafeUtils {

    /**
     * @param bigEndian true 为高位在前
     */
    public static byte[] getByteArrayFromInt(int value, boolean bigEndian) {
        byte[] ret = new byte[4];
        for (int i = 0; i < 4; i++) {
            int shift = bigEndian ? (3 - i) * 8 : i * 8;
            // For 0x12345678, big-endian gives 12 34 56 78 and little-endian gives 78 56 34 12.
            ret[i] = (byte) ((value >>> shift) & 0xff);
        }
        return ret;
    }

    /**
     * 读取前 4 字节
     *
     * @param bigEndian true 为高位在前
     */
    public static int getIntFromByteArray(byte[] bytes, boolean bigEndian) {
        int ret = 0;
        for (int i = 0; i < 4; i++) {
            int shift = bigEndian ? (3 - i) * 8 : i * 8;
            // The & 0xff keeps negative bytes from sign-extending into higher bits. The array must
            // hold at least four bytes.
            ret |= (bytes[i] & 0xff) << shift;
        }
        return ret;
    }
}
