/*
 * A thin wrapper over java.util.Base64 that uses the standard alphabet.
 */
package com.qihoo.pdown.uitls;

import java.io.UnsupportedEncodingException;

/** 标准 Base64 编解码 */
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /** 文本不是合法的 Base64 时返回 null */
    public static byte[] decode(String text) throws UnsupportedEncodingException {
        if (text == null) {
            return null;
        }
        try {
            // Surrounding whitespace is trimmed first. Inner whitespace or any character outside
            // the alphabet makes the decoder throw, and that exception is turned into null.
            return java.util.Base64.getDecoder().decode(text.trim().getBytes("US-ASCII"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
