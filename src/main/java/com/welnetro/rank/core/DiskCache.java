/*
 * Stores strings on disk with one file per key, named by the key's hashCode, and bounds the total
 * bytes and the file count. get keeps one DiskCache per directory and process id; put appends the
 * value to the key's file and registers it with CacheStore again, which evicts files with the
 * oldest timestamps until both limits hold. getAsString refreshes the timestamp, reads the file,
 * and relies on CacheExpiry to drop content whose header lifetime has passed and to strip that
 * header. CacheStore keeps sizes in atomic counters and a synchronized map that a background
 * thread fills at start, so the totals may be incomplete just after construction.
 */
package com.welnetro.rank.core;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiskCache {
    /**
     * Registry keyed by absolute path plus "_" and the process id; only the synchronized get
     * touches it.
     */
    private static Map<String, DiskCache> instances = new HashMap<String, DiskCache>();
    private CacheStore store;

    public static DiskCache get(Context ctx) {
        return get(ctx, "ACache");
    }

    public static DiskCache get(Context ctx, String cacheName) {
        File f = new File(ctx.getCacheDir(), cacheName);
        // Caps the directory at 50,000,000 bytes; with a count limit of Integer.MAX_VALUE, only
        // the size limit evicts in practice.
        return get(f, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    /**
     * The limits of the first call for a path win; later calls with other limits get the existing
     * instance.
     */
    public static synchronized DiskCache get(File cacheDir, long max_size, int max_count) {
        DiskCache manager = instances.get(cacheDir.getAbsoluteFile() + getProcessSuffix());
        if (manager == null) {
            manager = new DiskCache(cacheDir, max_size, max_count);
            instances.put(cacheDir.getAbsolutePath() + getProcessSuffix(), manager);
        }
        return manager;
    }

    private static String getProcessSuffix() {
        return "_" + Process.myPid();
    }

    /**
     * Throws RuntimeException when the directory is missing and cannot be created.
     */
    private DiskCache(File cacheDir, long max_size, int max_count) {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        store = new CacheStore(cacheDir, max_size, max_count);
    }

    /**
     * Untracking first subtracts the old file's size and count, so addFile counts the rewritten
     * file only once. FileWriter opens in append mode, so any earlier content stays ahead of the
     * new line break and value; addFile runs in finally, so the file is tracked even after a write
     * error.
     */
    public void put(String key, String value) {
        File file = store.getFile(key);
        store.untrackFile(file);
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file, true), 1024);
            out.newLine();
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            store.addFile(file);
        }
    }

    public String getAsString(String key) {
        // Stamping the file before reading makes it the last candidate for eviction.
        File file = store.touchFile(key);
        if (!file.exists())
            return null;

        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            StringBuilder readString = new StringBuilder();
            String currentLine;
            // readLine drops line terminators, so lines are joined with "\n"; the leading line
            // break written by put adds nothing to the result.
            while ((currentLine = in.readLine()) != null) {
                if (readString.length() > 0) {
                    readString.append("\n");
                }
                readString.append(currentLine);
            }
            String cacheContent = readString.toString();
            // Content without a header never expires; expired content is deleted and untracked
            // through remove, and null is returned.
            if (CacheExpiry.isExpired(cacheContent)) {
                remove(key);
                return null;
            }
            return CacheExpiry.stripHeader(cacheContent);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns whether the file was deleted; the counters drop only when the file was also tracked.
     */
    public boolean remove(String key) {
        return store.remove(key);
    }

    public class CacheStore {

        /**
         * Maps each file to its last-use time in milliseconds; iterating its entry set needs the
         * map's own lock, which evictOldest takes.
         */
        private final Map<File, Long> fileTimestamps = Collections
                .synchronizedMap(new HashMap<File, Long>());
        protected File cacheDir;
        private final AtomicLong currentSize;
        private final AtomicInteger count;
        private final long maxSize;
        private final int maxCount;

        private CacheStore(File cacheDir, long max_size, int max_count) {
            this.cacheDir = cacheDir;
            maxSize = max_size;
            maxCount = max_count;
            currentSize = new AtomicLong();
            count = new AtomicInteger();
            loadExistingFiles();
        }

        /**
         * Scans in a background thread so construction does not wait on the disk, then stores the
         * totals with set once the scan ends.
         */
        private void loadExistingFiles() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = cacheDir.listFiles();
                    if (files != null) {
                        int currentSize = 0;
                        int count = 0;
                        for (File file : files) {
                            currentSize += fileSize(file);
                            count += 1;
                            fileTimestamps.put(file, file.lastModified());
                        }
                        CacheStore.this.currentSize.set(currentSize);
                        CacheStore.this.count.set(count);
                    }
                }
            }).start();
        }

        /**
         * Frees slots first, one eviction per step, until one more file fits under maxCount, then
         * evicts until the new size fits or nothing is tracked. For example with maxSize 100, a
         * current size of 90 and a 30-byte file, the oldest files go until the current size is at
         * most 70.
         */
        private void addFile(File file) {
            while (count.get() + 1 > maxCount) {
                long size = evictOldest();
                currentSize.addAndGet(-size);
                count.addAndGet(-1);
            }
            count.addAndGet(1);

            long fileSize = fileSize(file);
            while (currentSize.get() + fileSize > maxSize && !fileTimestamps.isEmpty()) {
                long size = evictOldest();
                currentSize.addAndGet(-size);
            }
            currentSize.addAndGet(fileSize);
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            fileTimestamps.put(file, now);
        }

        private File touchFile(String key) {
            File file = getFile(key);
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            fileTimestamps.put(file, now);
            return file;
        }

        /**
         * The name is the decimal hashCode, so keys with equal hash codes, such as "Aa" and "BB"
         * (both 2112), share one file.
         */
        private File getFile(String key) {
            return new File(cacheDir, "" + key.hashCode());
        }

        private boolean remove(String key) {
            File file = getFile(key);
            long size = fileSize(file);
            boolean deleted = file.delete();
            if (deleted && fileTimestamps.remove(file) != null) {
                currentSize.addAndGet(-size);
                count.addAndGet(-1);
            }
            return deleted;
        }

        /**
         * Subtracts the file's present length, so it has to run before the file is rewritten, as
         * put does.
         */
        private void untrackFile(File file) {
            if (fileTimestamps.remove(file) != null) {
                currentSize.addAndGet(-fileSize(file));
                count.addAndGet(-1);
            }
        }

        /**
         * Returns the size in bytes of the entry with the smallest timestamp, or 0 when nothing is
         * tracked. The timestamp entry is dropped only if the delete succeeds or the file is gone.
         */
        private long evictOldest() {
            if (fileTimestamps.isEmpty())
                return 0;

            Set<Map.Entry<File, Long>> values = fileTimestamps.entrySet();
            long elderTime = 0;
            File elderFile = null;
            // The entry set of a synchronizedMap must be iterated while holding the map's lock.
            synchronized (fileTimestamps) {
                for (Map.Entry<File, Long> entry : values) {
                    if (elderFile == null) {
                        elderFile = entry.getKey();
                        elderTime = entry.getValue();
                    } else {
                        Long fileTime = entry.getValue();
                        if (fileTime < elderTime) {
                            elderFile = entry.getKey();
                            elderTime = fileTime;
                        }
                    }
                }
            }

            long fileSize = fileSize(elderFile);
            if (elderFile.delete() || !elderFile.exists()) {
                fileTimestamps.remove(elderFile);
            }
            return fileSize;
        }

        /**
         * File.length gives 0 for a file that does not exist, so a missing file adds and frees
         * nothing.
         */
        private long fileSize(File file) {
            return file.length();
        }
    }

    private static class CacheExpiry {
        /**
         * The bytes use the platform default charset, which matches the string for ASCII headers.
         */
        private static boolean isExpired(String cache) {
            boolean expired = false;
            byte[] cacheBytes = cache.getBytes();
            expired = checkExpired(cacheBytes);
            return expired;
        }

        /**
         * True when the current time is past creation plus lifetime times 1000. Leading zeros are
         * stripped before parsing, so "0000000001000" becomes 1000; with the header
         * "0000000001000-60 ", expiry falls after 61000.
         */
        private static boolean checkExpired(byte[] cacheBytes) {
            boolean life = false;
            String[] cacheArgs = splitHeader(cacheBytes);
            if (cacheArgs != null && cacheArgs.length == 2) {
                String timeStr = cacheArgs[0];
                while (timeStr.startsWith("0")) {
                    timeStr = timeStr.substring(1, timeStr.length());
                }
                long createTime = Long.valueOf(timeStr);
                long expireTime = Long.valueOf(cacheArgs[1]);
                life = System.currentTimeMillis() > createTime + expireTime * 1000;
            }
            return life;
        }

        /**
         * Cuts everything up to and including the first space, and returns the input unchanged
         * when no header is found.
         */
        private static String stripHeader(String cacheContent) {
            String strippedString = cacheContent;
            if (cacheContent != null && hasHeader(cacheContent.getBytes())) {
                strippedString = cacheContent.substring(cacheContent.indexOf(' ') + 1,
                        cacheContent.length());
            }
            return strippedString;
        }

        // Header: 13-digit creation time, '-', lifetime in seconds, then a space.
        private static boolean hasHeader(byte[] cacheBytes) {
            // For example "1234567890123-60 hello" passes: byte 13 is '-', and the first space is
            // at 16, which is past 14, so the lifetime has at least one digit.
            return cacheBytes != null && cacheBytes.length > 15 && cacheBytes[13] == '-'
                    && indexOf(cacheBytes, ' ') > 14;
        }

        /**
         * Takes bytes 0 to 12 as the creation time and the bytes from 14 up to the first space as
         * the lifetime; "1234567890123-60 x" gives "1234567890123" and "60".
         */
        private static String[] splitHeader(byte[] cacheBytes) {
            String[] split = null;
            if (hasHeader(cacheBytes)) {
                int index = indexOf(cacheBytes, ' ');
                byte[] timestamp = copyRange(cacheBytes, 0, 13);
                byte[] time = copyRange(cacheBytes, 14, index);
                split = new String[] {
                        new String(timestamp), new String(time)
                };
            }
            return split;
        }

        /**
         * Returns the index of the first matching byte, or -1; comparing a char with a byte
         * matches only ASCII characters.
         */
        private static int indexOf(byte[] cacheBytes, char c) {
            int charIndex = -1;
            for (int index = 0; index < cacheBytes.length; index++) {
                if (cacheBytes[index] == c) {
                    charIndex = index;
                    break;
                }
            }
            return charIndex;
        }

        /**
         * Copies original[from..to); throws when to is below from, and pads with zeros when the
         * source ends before to.
         */
        private static byte[] copyRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0)
                throw new IllegalArgumentException(from + " > " + to);
            byte[] copy = new byte[newLength];
            System.arraycopy(original, from, copy, 0,
                    Math.min(original.length - from, newLength));
            return copy;
        }
    }
}
