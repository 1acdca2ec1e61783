/*
 * Walks the internal cache directory, and the external one when storage reports mounted, either to
 * sum file sizes or to delete everything inside. getCacheSize adds file lengths recursively and
 * formats the total in binary units. clearCache empties each directory but keeps the directory
 * itself.
 */
package com.welnetro.wiki.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and clearing of the app's cache directories (internal and, when mounted, external).
 */
public class CacheUtil {

    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir());
        // The external cache counts only when storage is in the mounted state; any other state
        // adds nothing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += sizeOf(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long sizeOf(File file) {
        // A null argument covers an absent external cache dir. A missing path counts as 0.
        if (file == null || !file.exists()) return 0;
        // Only file lengths are summed; directories themselves add nothing.
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null for an unreadable directory, which then adds 0.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                // Subdirectories are emptied first because File.delete fails on a non-empty
                // directory.
                deleteContents(child);
            }
            // A failed delete is ignored, and the loop goes on with the next child.
            child.delete();
        }
    }

    /**
     * e.g. 512 gives "512B", 2048 gives "2.00K", 3145728 gives "3.00M".
     */
    private static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) return size + "B";
        // Values round to two decimals: 1536 gives "1.50K".
        if (size < 1024 * 1024) return format.format(size / 1024.0) + "K";
        if (size < 1024L * 1024 * 1024) return format.format(size / (1024.0 * 1024)) + "M";
        return format.format(size / (1024.0 * 1024 * 1024)) + "G";
    }
}
