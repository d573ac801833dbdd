package com.qihoo.pdown.uitls;

/** 标准 Base64 编解码 */
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text.trim());
    }
}
