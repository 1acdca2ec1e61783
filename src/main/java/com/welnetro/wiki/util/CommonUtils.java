/*
 * Static helpers shared across the app: network and storage checks, a 500 ms repeat-tap guard,
 * calendar arithmetic, dp-to-pixel conversion, HTML stripping, a persisted device identifier,
 * count formatting, an APK download request, and image downsampling plus compression. Several
 * methods reach system services through the BaseApplication singleton, so the application instance
 * must exist before they run. The only shared mutable field is lastClickTime, which only
 * isRapidRepeat reads and writes. The device id is saved with PreferenceUtils under "uuid", so
 * later calls return the cached value. compressImage first calls decodeSampledBitmap, then shrinks
 * the encoded bytes and writes them to the external cache directory.
 */
package com.welnetro.wiki.util;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.WindowManager;

import com.welnetro.base.BaseApplication;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.base.view.ConfirmDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Time of the last click that isRapidRepeat accepted. It starts at 0, so the first call sees a
     * huge gap and is never treated as a repeat. It is static and unsynchronized, so every caller
     * in the process shares it.
     */
    private static long lastClickTime;

    /**
     * 判断当前时间是否处于 2017-12-25 与 2017-12-28 之间
     */
    public static boolean isPromotionPeriod() {
        // Stays false if either bound fails to parse.
        boolean isPromotionPeriod = false;
        final String pattern = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String promotionStartDateString = "2017-12-25";
        String promotionEndDateString = "2017-12-28";
        try {
            long promotionStartDate = format.parse(promotionStartDateString).getTime();
            long promotionEndDate = format.parse(promotionEndDateString).getTime();
            long currentDate = System.currentTimeMillis();
            // Both comparisons are strict, and each parsed bound is midnight local time at the
            // start of its day, so the end day itself is excluded.
            isPromotionPeriod = currentDate > promotionStartDate && currentDate < promotionEndDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isPromotionPeriod;
    }

    /**
     * Returns null when the URL contains neither wiki path, and "" if the substring fails.
     * Otherwise it returns the text after the prefix, cut just before the separator that precedes
     * "adId". For example, a URL ending in wiki/Foo?adId=3 yields "Foo", because endIndex - 1
     * drops the '?'. url must be non-null, since contains on null throws.
     */
    public static String extractWikiTitle(String url) {
        if (!(url.contains("www.encyclopedia.example/wiki") || url.contains("www.encyclopedia.example/gwiki"))) {
            return null;
        }
        String title = "";
        String wikiPrefix = "www.encyclopedia.example/wiki/";
        String gWikiPrefix = "www.encyclopedia.example/gwiki/";
        int startIndex = url.indexOf(wikiPrefix);
        int defaultStartOffset = wikiPrefix.length();
        // Tries the gwiki prefix only when the wiki prefix is absent, and uses that prefix's own
        // length as the offset.
        if (startIndex == -1) {
            startIndex = url.indexOf(gWikiPrefix);
            defaultStartOffset = gWikiPrefix.length();
        }
        int endIndex = url.indexOf("adId");
        // substring throws when "adId" occurs before the title start (end below start); that case
        // is turned into "" instead of propagating.
        try {
            if (endIndex != -1) {
                title = url.substring(startIndex + defaultStartOffset, endIndex - 1);
            } else {
                title = url.substring(startIndex + defaultStartOffset);
            }
        } catch (Exception e) {
            return "";
        }
        // Also echoes the title to standard output.
        System.out.println(title);
        return title;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager sConnectivityManager =
                (ConnectivityManager) BaseApplication.getInstance()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, and the method returns false.
        NetworkInfo networkInfo = sConnectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    public static boolean isExternalStorageMounted() {
        // Read-only media reports a different state, so it yields false here.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 判断是否是快速重复点击
     *
     * @return true：是，false：否
     */
    public static boolean isRapidRepeat() {

        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // A gap of 1 to 499 ms counts as a repeat and leaves lastClickTime unchanged, so the
        // window is measured from the last accepted click, not from the last tap. Taps at 0, 300
        // and 600 ms give accept, reject, accept. A zero or negative gap (same millisecond, or
        // clock moved back) is accepted and resets the timestamp.
        if (0 < timeD && timeD < 500) {
            flag = true;
        } else {
            lastClickTime = currentTime;
            flag = false;
        }
        return flag;
    }

    /**
     * 根据 [年, 月, 日] 创建一个 Calendar
     */
    public static Calendar createCalendar(final int year, final int month, final int day) {
        final Calendar cal = Calendar.getInstance();
        // The month argument is 1-based and is converted to Calendar's 0-based month; the
        // time-of-day fields keep the current time from getInstance.
        cal.set(year, month - 1, day);
        return cal;
    }

    /**
     * 取得前一天
     */
    public static Calendar previousDay(final Calendar cal) {
        // Mutates and returns the same Calendar. The lenient Calendar rolls day 0 back into the
        // previous month, so the 1st becomes the last day of the month before.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);
        return cal;
    }

    /**
     * 取得下一天
     */
    public static Calendar nextDay(final Calendar cal) {
        // Mutates the passed Calendar as well. Day 32 of a 31-day month rolls over to the 1st of
        // the next month.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
        return cal;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 过滤掉HTML标记
     */
    public static String stripHtml(String htmlStr) {
        String textStr = "";
        java.util.regex.Pattern p_script;
        java.util.regex.Matcher m_script;
        java.util.regex.Pattern p_style;
        java.util.regex.Matcher m_style;
        java.util.regex.Pattern p_html;
        java.util.regex.Matcher m_html;

        java.util.regex.Pattern p_special;
        java.util.regex.Matcher m_special;

        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; //定义script的正则表达式
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; //定义style的正则表达式
        String regEx_html = "<[^>]+>"; //定义HTML标签的正则表达式
        // Removes every whitespace character, including spaces between words, so "<p>a b</p>" ends
        // up as "ab".
        String regEx_special = "\\s*|\t|\r|\n";

        // Script and style blocks are removed whole, contents included, before generic tags;
        // otherwise the tag pass would strip only their tags and leave the code inside as text.
        p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll(""); //过滤script标签

        p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll(""); //过滤style标签

        p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); //过滤html标签

        p_special = Pattern.compile(regEx_special, Pattern.CASE_INSENSITIVE);
        m_special = p_special.matcher(htmlStr);
        htmlStr = m_special.replaceAll(""); //过滤空白字符

        textStr = htmlStr.trim();

        return textStr;//返回文本字符串
    }

    /**
     * 获取设备唯一ID
     * <p/>
     * 获取唯一标示步骤：<br>
     * 0.先读取已缓存的值<br>
     * 1.获取设备原生唯一序列号（通过获取IMEI）<br>
     * 2.如果第一步失败，则通过读取Android_id<br>
     * 3.Android_id 不可用时，则生成随机UUID值<br>
     * 4.都失败了，则返回""<br>
     *
     * @return 设备唯一ID
     */
    public static String getDeviceUuid() {
        // A cached value always wins, so a later change in permissions or settings never changes
        // an id already stored.
        String uuid = PreferenceUtils.getString("uuid");
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }

        TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String mDeviceUniqueIdentifier = "";
        // 6.0动态权限读取imei
        if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            mDeviceUniqueIdentifier = tm.getDeviceId();
            if (!TextUtils.isEmpty(mDeviceUniqueIdentifier)) {
                PreferenceUtils.putString("uuid", mDeviceUniqueIdentifier);
                return mDeviceUniqueIdentifier;
            }
        }

        //通过读取Android_id
        try {
            String androidId = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            // 该固定的 android_id 值不作为设备标识使用
            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                // A name-based UUID, so the same android_id always maps to the same UUID string.
                UUID androidIdUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                mDeviceUniqueIdentifier = androidIdUuid.toString();
            } else {
                // A random UUID differs on every call, which is why it is persisted below.
                mDeviceUniqueIdentifier = UUID.randomUUID().toString();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            mDeviceUniqueIdentifier = UUID.randomUUID().toString();
        }
        if (!TextUtils.isEmpty(mDeviceUniqueIdentifier)) {
            PreferenceUtils.putString("uuid", mDeviceUniqueIdentifier);
            return mDeviceUniqueIdentifier;
        } else {
            return "";
        }
    }

    public static String formatTime(long timeInMillis) {
        // Month and day are unpadded, while hours and minutes are two-digit 24-hour values; the
        // default time zone and locale are used.
        final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-M-d HH:mm");
        final Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timeInMillis);
        return sDateFormat.format(mCalendar.getTime());
    }

    /**
     * 用packagemanager 判断App是否安装
     */
    public static boolean isAppInstalled(String info, PackageManager pm) {
        // Linear scan over all installed applications for an exact package-name match. A null
        // list, or a null info, gives false.
        List<ApplicationInfo> pkgAppsList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        if (pkgAppsList == null) return false;
        boolean rtn = false;
        Iterator<ApplicationInfo> it = pkgAppsList.iterator();
        while (it.hasNext()) {
            ApplicationInfo appInfo = it.next();
            if (appInfo.packageName.equals(info)) {
                rtn = true;
                break;
            }
        }
        return rtn;
    }

    /**
     * 格式化显示数量(保留一位小数）
     * 例如：
     * 1248 -> 1248
     * 12345 -> 1.2万
     * 234567 -> 23.5万
     */
    public static String formatCount(int attendCount) {
        // The ten-thousands string is computed for every input but used only from 10000 up.
        // DecimalFormat rounds half-even by default: 12500 becomes 1.25 and shows "1.2万", and
        // 10000 shows "1.0万". Values below 10000, negatives included, come back as the plain
        // integer.
        DecimalFormat format = new DecimalFormat("0.0");
        String countInWanStr = format.format(attendCount / 10000f);
        if (attendCount >= 10000) {
            return countInWanStr + "万";
        } else {
            return String.valueOf(attendCount);
        }
    }

    /**
     * 返回 屏幕的宽度
     */
    public static int getScreenWidth() {
        WindowManager  manager = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // The width follows the current orientation, so it swaps with the height on rotation.
        return manager.getDefaultDisplay().getWidth();
    }

    /**
     * 下载app
     */
    public static void downloadApk(final Activity activity) {
        // 6.0之后必须要动态权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Without the storage permission nothing is downloaded. A non-cancelable dialog asks
            // for it with request code 1, and the caller must invoke this again after the grant.
            new AlertDialog.Builder(activity).setTitle("权限申请").setMessage("需要存储权限").setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }).setNegativeButton("否", null).setCancelable(false).create().show();
        } else {
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            PreferenceUtils.getLong("download_baikejiemi_id_key");
            /*百科解密下载地址*/
            String APK_FILE_NAME = "baikejiemi.apk";
            String urlString = "http://app.encyclopedia.example/upload/app/app-official-release.apk";
            Uri resource = Uri.parse(urlString);
            DownloadManager.Request request = new DownloadManager.Request(resource);
            // Downloads over mobile or Wi-Fi but not while roaming, with a visible notification
            // and a saved file in the public "download" directory.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setTitle("百科解密");
            request.setDescription("百科解密");
            request.setAllowedOverRoaming(false);
            request.setDestinationInExternalPublicDir("download", APK_FILE_NAME);
            request.setMimeType("application/vnd.android.package-archive");
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);

            try {
                // The returned id is stored so the download can be matched later. An
                // IllegalArgumentException from enqueue is shown to the user as a disabled system
                // download manager.
                long id = downloadManager.enqueue(request);
                PreferenceUtils.putLong("download_baikejiemi_id_key", id);
            } catch (IllegalArgumentException e) {
                new ConfirmDialog(activity,
                        "下载失败，请查看系统下载管理器是否处于停用状态", "确定", "取消").show();
            }
        }
    }

    /**
     * A maxSize of zero or below decodes at full size. Otherwise inSampleSize doubles until both
     * reported bounds fit: a 4000x3000 image with maxSize 1000 tries 2000x1500, then stops at
     * 1000x750 with a sample size of 4.
     */
    public static Bitmap decodeSampledBitmap(Activity activity, String filePath, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //只获取图片的大小信息，而不是将整张图片载入在内存中，避免内存溢出
        if (maxSize > 0) {
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(filePath, options);
            // For an undecodable file the reported bounds are not positive, so the loop ends at
            // once and the final decode returns null.
            while (options.outWidth > maxSize || options.outHeight > maxSize) {
                options.inSampleSize *= 2;
                BitmapFactory.decodeFile(filePath, options);
            }
        }
        options.inJustDecodeBounds = false; //真正的载入图片
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 压缩图片(质量压缩)
     * @param activity
     * @param filePath  图片路径
     * @param maxSize 图片最大尺寸 单位（px）
     * @param fileMaxSize 文件最大大小 单位（KB）
     * @return 压缩后的数据与缓存文件路径，失败时返回 null
     */
    public static Pair<byte[], String> compressImage(Activity activity, String filePath, int maxSize, int fileMaxSize) {
        Bitmap bitmap = decodeSampledBitmap(activity, filePath, maxSize);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 100;
        byte[] bytes = null;
        //读取图片到ByteArrayOutputStream

        if (bitmap != null) {
            // The first pass is lossless PNG, where the quality value has no effect. Each oversize
            // pass then re-encodes as JPEG at 90, 80 and so on down to 10; reaching 0 returns
            // null.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bytes = stream.toByteArray();
            //判断如果图片大于fileMaxSize,减少质量并重新进行压缩
            while ((bytes.length / 1024) > fileMaxSize) {
                stream.reset();
                quality -= 10;
                if (quality == 0) {
                    return null;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                bytes = stream.toByteArray();
            }

            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Logger.logDebug("compressImage","quality = " + quality);

            //创建缓存目录
            File cacheDir = activity.getExternalCacheDir();
            // With no external cache directory available (for example, storage not mounted) there
            // is nowhere to write, so null is returned.
            if (cacheDir == null) {
                return null;
            }
            boolean canCreate = true;
            if (!cacheDir.exists()) {
                canCreate = cacheDir.mkdir();
            }
            //一定要在cache目录能创建的情况下再去创建文件
            if (canCreate) {
                // The current time in milliseconds names the file, so each call writes a new file
                // rather than overwriting.
                File file = new File(cacheDir, System.currentTimeMillis() + ".png");
                FileOutputStream fos = null;
                try {
                    //将最终的数据写入到创建的文件中
                    fos = new FileOutputStream(file);
                    fos.write(bytes);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returns the final encoded bytes together with the absolute path of the file that
                // holds them.
                return new Pair<>(bytes, file.getAbsolutePath());
            }
            return null;
        } else {
            return null;
        }
    }

}
