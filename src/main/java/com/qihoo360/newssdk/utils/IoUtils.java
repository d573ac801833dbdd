/*
 * Used from finally blocks, so a failing close never replaces the method's result or its original
 * exception.
 */
package com.qihoo360.newssdk.utils;

import java.io.Closeable;

/**
 * 流操作辅助。
 */
public class IoUtils {

    /** 关闭并忽略异常，null 不处理 */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }
}
