/*
 * Static string helpers that split on a divider, take the text before the first divider, produce a
 * lowercase hex MD5, strip whitespace and control characters, and compute a display length that
 * counts many non-Latin characters as two. The methods share no state and do not call each other.
 */
package com.qihoo360.newssdk.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 字符串处理
 */
public class StringUtils {

    public static List<String> dividerString(String content, String divider) {
        List<String> stringList = new ArrayList<String>();
        int startItem = 0, endItem = 0;
        // Walks the divider positions and skips empty pieces. For "a,,b" with ",", the pieces are
        // "a", "" (dropped) and "b". For "a::b" with "::", start jumps to endItem+1 and is then
        // shifted by divider.length()-1, so the tail starts at index 3 and gives "b". Empty
        // content yields an empty list, and null content throws.
        endItem = content.indexOf(divider, startItem);
        while (endItem != -1) {
            if (startItem != 0) {
                startItem = startItem + divider.length() - 1;
            }
            String separate = content.substring(startItem, endItem);
            if (!TextUtils.isEmpty(separate))
                stringList.add(separate);
            startItem = endItem + 1;
            endItem = content.indexOf(divider, startItem + divider.length() - 1);
        }
        int length = content.length();
        if (endItem < length - 1) {
            if (startItem != 0) {
                startItem += divider.length() - 1;
            }
            String separate = content.substring(startItem);
            if (!TextUtils.isEmpty(separate))
                stringList.add(separate);
        }
        return stringList;
    }

    public static String getFirstString(String content, String divider) {
        int endItem = content.indexOf(divider, 0);
        String firstString = null;
        // Returns null when the divider does not occur, even if content is not empty.
        if (endItem != -1) {
            firstString = content.substring(0, endItem);
        }
        return firstString;
    }
    /***
     * 获取md5值
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                int v = b;
                // Maps the signed byte to 0..255 and pads single digits, so each byte gives two
                // hex characters and the result has 32.
                if (v < 0) {
                    v += 256;
                }
                if (v < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(v));
            }
            return hexString.toString();

        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * 过滤所有转义字符和空格
     */
    public static String filterSpace(String content) {
        if (TextUtils.isEmpty(content))
            return "";
        // replaceAll treats each pattern as a regex, but these are plain characters (CR, tab,
        // backspace, LF, space), so each one matches literally.
        String dest = content.replaceAll("\r", "");
        dest = dest.replaceAll("\t", "");
        dest = dest.replaceAll("\b", "");
        dest = dest.replaceAll("\n", "");
        dest = dest.replaceAll(" ", "");
        return dest;
    }

    /***
     * 获得字符串的长度(可区分中英文)
     */
    public static int length(String value) {
        int valueLength = 0;

        if (TextUtils.isEmpty(value))
            return 0;

        // Characters from U+0391 through U+FFE5 count 2 and all others count 1, so "ab中" gives 4.
        String chinese = "[\u0391-\uFFE5]";
        //获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
        for (int i = 0; i < value.length(); i++) {
            //获取一个字符
            String temp = value.substring(i, i + 1);
            //判断是否为中文字符
            if (temp.matches(chinese)) {
                //中文字符长度为2
                valueLength += 2;
            } else {
                //其他字符长度为1
                valueLength += 1;
            }
        }
        return valueLength;
    }


}
