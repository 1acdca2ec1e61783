/*
 * Reacts to the system's download-complete broadcast by opening the package installer for the
 * finished file. This happens only when the download id equals one of two ids stored in
 * preferences, and that stored key is then removed. The file is reached through DownloadManager's
 * content Uri. Below API 24 that Uri is launched directly if some activity accepts it. Otherwise
 * the file path is read from the Uri's "_data" column and wrapped again as a file Uri (below 24)
 * or a FileProvider Uri (24 and up) before launching.
 */
package com.welnetro.wiki.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.welnetro.base.util.Logger;
import com.welnetro.base.util.PreferenceUtils;

import java.io.File;

public class DownLoadCompleteReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent){
        Logger.logDebug("DownLoadCompleteReceiver", "VDownLoadCompleteReceiver .....");
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // -1 is the default returned when the extra is absent, so it marks a broadcast that
            // carries no id.
            long downloadCompletedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadCompletedId == -1) {
                return;
            }
            // An id matching neither stored key does not belong to either tracked download and is
            // ignored. On a match, the key is removed so the stored id is consumed.
            if(downloadCompletedId == PreferenceUtils.getLong("download_baikejiemi_id_key")){
                PreferenceUtils.remove("download_baikejiemi_id_key");
            } else if(downloadCompletedId == PreferenceUtils.getLong("download_id_key")){
                PreferenceUtils.remove("download_id_key");
            } else {
                return;
            }
            Uri uri = null;
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                // getUriForDownloadedFile returns null for a download that did not succeed, and
                // then nothing further happens. A SecurityException likewise ends handling without
                // any install prompt.
                try {
                    uri = downloadManager.getUriForDownloadedFile(downloadCompletedId);
                }catch (SecurityException e){
                    e.printStackTrace();
                    return;
                }
            }
            if (uri != null) {
                File file = null;
                
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because a receiver's Context is not an Activity. The read
                // grant lets the installer open a content Uri.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                
                // Below API 24 the downloaded Uri is used as is when any activity resolves it.
                // Otherwise, and always on 24 and up, the path lookup below runs.
                if(Build.VERSION.SDK_INT < 24 && context.getPackageManager().queryIntentActivities(installIntent,
                        0).size() > 0){
                    context.startActivity(installIntent);
                    return;
                }
                
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor == null) {
                    return;
                }
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    file = new File(path);
                }
                cursor.close();
                
                if (file != null) {    //自动打开安装页面
                
                    Uri url;
                    if (Build.VERSION.SDK_INT < 24) {                             //Android 7.0以下系统采用uri指定文件地址
                        url = Uri.fromFile(file);
                    } else {
                        // From API 24 a file Uri cannot be handed to other apps, so the file is
                        // exposed through a FileProvider under this authority.
                        url = FileProvider.getUriForFile(context, "com.welnetro.baike3g.updateProvider", file);
                    }
                    installIntent.setData(url);
                    // Launched only if some activity resolves the intent, since startActivity
                    // would otherwise throw ActivityNotFoundException.
                    if (context.getPackageManager().queryIntentActivities(installIntent,
                            0).size() > 0) {
                        context.startActivity(installIntent);
                    }
                }
            }
        }
    }
}
