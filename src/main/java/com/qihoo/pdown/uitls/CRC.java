/*
 * A table-driven 16-bit CRC that starts at 0xFFFF, shifts right one byte per step and returns the
 * complement.
 */
package com.qihoo.pdown.uitls;

/**
 * 16 位 CRC（CCITT 反射多项式，表见 Base.crc16_tab），用于位图文件 ".temp!" 的校验。
 */
public class CRC {
    public static char caluCRC(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            // The & 0xFF keeps the index from 0 to 255 even when a byte is negative.
            crc = (crc >>> 8) ^ Base.crc16_tab[(crc ^ b) & 0xFF];
        }
        return (char) (~crc & 0xFFFF);
    }
}
