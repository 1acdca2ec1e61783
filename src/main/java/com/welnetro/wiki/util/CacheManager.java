/*
 * Stores JSON arrays and objects as text files in one subdirectory of the cache dir, and one
 * process-wide instance serves all callers. Every put goes through write, which puts a deadline
 * line in front of the value. Every get goes through read, which checks the deadline, deletes an
 * expired file and returns the value text for parsing. Both write and read are synchronized on the
 * instance, so within it a read never overlaps a write.
 */
package com.welnetro.wiki.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps JSON values in files under the app's cache directory, one file per key. A value stored
 * with a lifetime is dropped once that many seconds have passed; other values stay until the cache
 * directory is cleared.
 */
public class CacheManager {
    /**
     * Created by the first getInstance call and then reused.
     */
    private static CacheManager instance;
    private final File dir;

    private CacheManager(Context context) {
        // This only names the directory; write creates it when first needed. No context is kept.
        dir = new File(context.getCacheDir(), "CacheManager");
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public void put(String key, JSONArray value) {
        // A deadline of -1 means no expiry, and read skips the time check for it.
        write(key, value.toString(), -1);
    }

    public void put(String key, JSONArray value, int saveTimeSeconds) {
        // The deadline is absolute wall-clock milliseconds: 60 seconds at time T gives T + 60000.
        // The 1000L makes the product a long, so large lifetimes don't overflow int.
        write(key, value.toString(), System.currentTimeMillis() + saveTimeSeconds * 1000L);
    }

    public JSONArray get(String key) {
        String text = read(key);
        // A missing, expired or unreadable entry comes back as null, as does text that is not a
        // JSON array.
        if (text == null) return null;
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONArray getJSONArray(String key) {
        return get(key);
    }

    public void putCache(String key, JSONObject value) {
        write(key, value.toString(), -1);
    }

    /**
     * A key stored as an array fails to parse here and yields null; get does the same for a key
     * stored as an object.
     */
    public JSONObject getCache(String key) {
        String text = read(key);
        if (text == null) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private File fileOf(String key) {
        // The file name is the decimal hash code of the key, so any key string gives a plain file
        // name; key "a" gives file "97".
        return new File(dir, String.valueOf(key.hashCode()));
    }

    /**
     * The file holds the expiry time (-1 for none) on its first line and the value after it.
     */
    private synchronized void write(String key, String value, long deadline) {
        // If the directory is missing and can't be created, the value is dropped without notice.
        if (!dir.exists() && !dir.mkdirs()) return;
        OutputStream out = null;
        try {
            // Opening the stream truncates an existing file, so a later put replaces both the
            // value and the deadline.
            out = new FileOutputStream(fileOf(key));
            // Deadline -1 and value [1,2] are written as "-1\n[1,2]". The value may hold newlines,
            // because read splits only at the first one.
            out.write((deadline + "\n" + value).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private synchronized String read(String key) {
        File file = fileOf(key);
        if (!file.exists()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized to the file. The loop keeps reading because a single read call
            // may return fewer bytes, and it stops early if the stream ends first.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            String text = new String(data, 0, off, "UTF-8");
            int newline = text.indexOf('\n');
            // Text with no newline has no deadline line and is treated as absent.
            if (newline < 0) return null;
            long deadline = Long.parseLong(text.substring(0, newline));
            // Expired entries are deleted here, at the time their key is read.
            if (deadline != -1 && System.currentTimeMillis() > deadline) {
                file.delete();
                return null;
            }
            return text.substring(newline + 1);
        } catch (IOException | NumberFormatException e) {
            // A deadline line that isn't a number, or an I/O error, reads as absent; the file is
            // left in place.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
