/*
 * Decides whether a path sits on a FAT-family filesystem. It scans the kernel mount table for the
 * longest mount point that contains the path's absolute form, then checks that mount's filesystem
 * type. Any failure to read the table answers false.
 */
package com.qihoo.pdown.uitls;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 挂载表（/proc/mounts）查询：判断路径所在的文件系统是不是 FAT 类。
 */
public class Mntent {
    private static final String MOUNTS = "/proc/mounts";

    /** 找出包含该路径的最长挂载点，其文件系统为 vfat/msdos/exfat/fuseblk 时返回 true */
    public static boolean IsDirFat(String path) {
        if (path == null) {
            return false;
        }
        // getAbsolutePath does not resolve symbolic links, so a path reached through a link is
        // matched by its link form.
        String target = new File(path).getAbsolutePath();
        String bestMount = null;
        String bestType = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(MOUNTS));
            String line;
            while ((line = reader.readLine()) != null) {
                // Fields are device, mount point, filesystem type and more; lines with fewer than
                // three fields are skipped.
                String[] parts = line.split("\\s+");
                if (parts.length < 3) {
                    continue;
                }
                String mountPoint = parts[1];
                // The appended slash stops mount point /mnt/sd from matching /mnt/sdcard/x. A
                // mount point already ending in a slash, such as "/", is used as is.
                boolean contains = target.equals(mountPoint)
                        || target.startsWith(mountPoint.endsWith("/") ? mountPoint : mountPoint + "/");
                // The longest match wins. For /mnt/sdcard/a with mounts / (ext4) and /mnt/sdcard
                // (vfat), the vfat entry replaces the root one, so the answer is true.
                if (contains && (bestMount == null || mountPoint.length() > bestMount.length())) {
                    bestMount = mountPoint;
                    bestType = parts[2];
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (bestType == null) {
            return false;
        }
        String type = bestType.toLowerCase();
        return type.equals("vfat") || type.equals("msdos") || type.equals("exfat") || type.equals("fuseblk");
    }
}
