/*
 * Static helpers shared across the app: hashing, network and IP lookups, input checks, click
 * throttling, time formatting, touch hit-testing, and JPEG compression and saving. Methods without
 * a Context reach the application through BaseApplication.getInstance, which is null until the
 * application's onCreate has run. getUuid builds on getDeviceId and stores its result through
 * PreferenceUtils, and saveScreenshot takes its bytes from compressBitmap. The only mutable state
 * is lastClickTime, which every isRepeatedClick caller shares.
 */
package com.welnetro.base.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.welnetro.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Eleven digits: a 1, a digit from 3 to 9, then nine more. For example, 13812345678 matches
     * and 12812345678 does not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Starts at 0, so the first click always counts, because the current time is far more than 500
     * ms past 0.
     */
    private static long lastClickTime;

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0-255 so %02x always gives two hex digits;
                // for example, the byte -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this only rethrows a checked exception
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 1.5 gives 15.5, which truncates to 15 px, and 1 dp at density 1.5 gives 2.0, which
        // becomes 2 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isValidPhone(String phone) {
        // A null phone gives false instead of reaching the matcher.
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** Id of this installation: made once (from ANDROID_ID, else random) and kept in preferences. */
    public static String getUuid() {
        // An empty or missing stored value leads to creating an id below; otherwise the stored one
        // is returned.
        String uuid = PreferenceUtils.getString2("uuid");
        if (TextUtils.isEmpty(uuid)) {
            String androidId = getDeviceId();
            // nameUUIDFromBytes gives the same name-based UUID for the same ANDROID_ID, so the id
            // can be rebuilt if the stored copy is lost. Without an ANDROID_ID, a random UUID is
            // used.
            uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
            PreferenceUtils.putString("uuid", uuid);
        }
        return uuid;
    }

    /** The device's ANDROID_ID ("" when there is none). */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Mapping null to an empty string lets getUuid fall back to a random UUID with a plain
        // emptiness check.
        return id == null ? "" : id;
    }

    /** True for a second click within 500 ms of the last one that counted. */
    public static boolean isRepeatedClick() {
        long now = System.currentTimeMillis();
        // Clicks at 1000 and 1300 ms make the second return true and leave lastClickTime at 1000,
        // so a click at 1600 counts again.
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** True when the event lies outside the view's area on screen; false without a view. */
    public static boolean isTouchOutsideView(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        // Points exactly on an edge count as inside. For example, x equal to location[0] + width
        // is not outside.
        return x < location[0] || x > location[0] + view.getWidth()
                || y < location[1] || y > location[1] + view.getHeight();
    }

    /** "刚刚", "N分钟前", "N小时前", else the date (yyyy-MM-dd) of a millisecond timestamp. */
    public static String formatTimestamp(long timestamp) {
        long diff = System.currentTimeMillis() - timestamp;
        // A timestamp in the future gives a negative diff and takes this first branch. In the
        // later branches, integer division drops the remainder, so 125 minutes falls in the hours
        // branch and shows 2.
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        // Locale.CHINA fixes the date format's locale; the device's default time zone decides the
        // day shown.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timestamp));
    }

    /** The first non-loopback IPv4 address of this device, "" when there is none. */
    public static String getIpAddress(Context context) {
        try {
            // getNetworkInterfaces can return null. Collections.list then throws a
            // NullPointerException, which is caught below, so the method returns an empty string.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Addresses are checked in the order the system reports them. IPv6 addresses
                    // are skipped, and the first IPv4 address that is not loopback is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            Logger.logException(e);
        }
        return "";
    }

    /** JPEG bytes of the bitmap, quality lowered step by step until they fit in maxKb kilobytes. */
    public static byte[] compressBitmap(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by 10 per pass and stops at 10 even if the bytes are still too large. For
        // example, with maxKb 100, a picture that is still 150 KB at quality 10 is returned as it
        // is.
        while (out.size() > maxKb * 1024 && quality > 10) {
            // reset empties the buffer so it holds only the latest attempt, not every attempt
            // appended together.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /** Saves the bitmap (compressed to maxKb) as a JPEG in the pictures folder and adds it to the gallery. */
    public static void saveScreenshot(Context context, Bitmap bitmap, int maxKb) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // An IOException is thrown only when the folder is missing and mkdirs also fails.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The current time in milliseconds goes into the name so each save writes a new file.
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(compressBitmap(bitmap, maxKb));
        } finally {
            fos.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Registers the file's path with the media store, then asks the media scanner to index it.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static boolean isExternalStorageMounted() {
        // Only a mounted state counts. A read-only mount reports a different state and gives
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
