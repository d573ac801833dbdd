/*
 * Stream helpers: one drains an InputStream into a UTF-8 string, and the other closes any
 * Closeable while swallowing every Throwable, including errors.
 */
package com.qihoo.msadsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流读写工具类
 */
public class IoStreamUtils {

    /**
     * 以 UTF-8 读出整个流（不关闭流，由调用者关闭）
     */
    public static String readUTF8New(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding happens once at the end, so multi-byte characters split across 4096-byte reads
        // stay intact.
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * 关闭流，忽略 null 和关闭时的异常
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable e) {
        }
    }
}
