/*
 * Reads a whole file into a byte array, or writes a byte array as a file's full content. The
 * stream is closed even when an exception is thrown.
 */
package com.qihoo360.mobilesafe.utils.basic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static byte[] readFileByte(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // FileInputStream.read blocks until at least one byte is available, so the loop ends
            // only at end of file (-1).
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static void writeByteFile(byte[] data, File file) throws IOException {
        // The default FileOutputStream mode truncates an existing file, so the data replaces the
        // old content.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
