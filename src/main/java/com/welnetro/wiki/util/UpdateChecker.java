/*
 * Checks for a newer app version and, when the server reports one, opens UpdateActivity with the
 * change log, download URL, version name and force flag. checkUpdate checks the network and stores
 * the activity and the prompt flag in fields that the asynchronous callbacks read later. It then
 * sends a GET request through the shared Volley queue, and responseListener parses the nested JSON
 * reply. Automatic checks run at most once a day, using a date saved in preferences only after a
 * successful reply. A Baidu path also exists: its check callback saves the install path or update
 * info, and the dialog's OK button acts on them through performUpdateAction.
 */
package com.welnetro.wiki.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.welnetro.base.util.ActivityUtils;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.base.view.ConfirmDialog;
import com.welnetro.base.view.ProgressDialog2;
import com.welnetro.wiki.activity.UpdateActivity;
import com.qihoo.appstore.updatelib.UpdateManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：应用程序更新检查
 */
public class UpdateChecker {
    private Activity activity;
    // 是否弹窗提示
    private boolean showMessages;
    // 等待框
    private ProgressDialog2 loadingDialog;
    // 确认框
    private ConfirmDialog updateDialog;
    // 请求队列
    private RequestQueue requestQueue;
    // 下载链接
    private String downloadUrl;

    // 百度更新, 安装路径
    private String installPath;
    // 百度更新, 更新信息
    private AppUpdateInfo updateInfo;
    // 百度更新, 更新类型
    private int updateType;

    /**
     * 检查更新
     *
     * @param activity
     * @param showMessages 是否需要提示
     */
    public void checkUpdate(Activity activity, boolean showMessages) {
        // The loading dialog is created only for user-started checks; later code shows or
        // dismisses it only when the field is non-null.
        if (showMessages) {
            loadingDialog = ProgressDialog2.createProgressDialog(activity);
        }
        // When the user started the check and there is no network, a toast is shown. A silent
        // check falls through to the ConnectivityManager test below, which returns without any
        // message.
        if (showMessages && !CommonUtils.isNetworkAvailable()) {
            ToastUtils.showToast("未联网");
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) activity
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo artiveNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        // Returning here leaves the fields unchanged, so the activity and flag from an earlier
        // call stay in effect.
        if (artiveNetworkInfo == null || !artiveNetworkInfo.isAvailable()) {
            return;
        }
        // These must be set before any request is sent, because the listeners and the Baidu
        // callback read them instead of taking parameters.
        this.activity = activity;
        this.showMessages = showMessages;

        // Both comparisons are between different literals and evaluate to false, so control always
        // reaches the Volley branch.
        if ("alibaba".equals("baidu")) {
            checkBaiduUpdate();
        } else if ("alibaba".equals("qihu360")) {
            UpdateManager.checkUpdate(activity, showMessages);
        } else {
            // The queue must be assigned before requestUpdateInfo, which adds the request to it.
            requestQueue = VolleyUtils.getRequestQueue();
            if (showMessages) {
                requestUpdateInfo();
            } else {
                // 每天最多自动检查一次
                String currentDate = PreferenceUtils
                        .getString2("currentdate");
                String date = formatDate(System.currentTimeMillis(),
                        "yyyy-MM-dd");
                if (null == currentDate || !date.equals(currentDate)) {
                    requestUpdateInfo();
                }
            }
        }
    }

    private void checkBaiduUpdate() {
        // The dialog is built before the check so the callback only needs to fill in the message
        // and button texts.
        updateDialog = new ConfirmDialog(activity, "版本更新", "下载",
                "取消");
        updateDialog.setOkListener(new ConfirmDialog.OkListener() {
            @Override
            public void onOkClick() {
                performUpdateAction();
            }
        });
        BDAutoUpdateSDK.cpUpdateCheck(activity, new CPCheckUpdateCallback() {
            @Override
            public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo,
                                              AppUpdateInfoForInstall appUpdateInfoForInstall) {
                // The SDK answers asynchronously, so nothing is shown if the activity was
                // destroyed in the meantime.
                if (ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                // A package that is already downloaded takes priority: updateType 1 with
                // installPath. Otherwise, an available update sets updateType 2 with updateInfo,
                // which performUpdateAction reads when OK is tapped.
                if (appUpdateInfoForInstall != null) {
                    updateDialog.setMessage(appUpdateInfoForInstall.getAppChangeLog());
                    installPath = appUpdateInfoForInstall.getInstallPath();
                    updateDialog.setButtonTexts("安装", "取消");
                    updateType = 1;
                    updateDialog.show();
                } else if (appUpdateInfo != null) {
                    updateInfo = appUpdateInfo;
                    updateDialog.setMessage(updateInfo.getAppChangeLog());
                    updateDialog.setButtonTexts("下载", "取消");
                    updateType = 2;
                    updateDialog.show();
                } else {
                    // When neither object is present, the user is told only if the check was
                    // started manually.
                    if (showMessages) {
                        ToastUtils.showToast("已经是最新版本");
                    }
                }
            }
        });
    }

    private void performUpdateAction() {
        // updateType keeps its default of 0 until the check callback sets it; in that case the OK
        // button does nothing.
        if (updateType == 1) {
            if (!TextUtils.isEmpty(installPath)) {
                BDAutoUpdateSDK.cpUpdateInstall(activity, installPath);
            }
        } else if (updateType == 2) {
            if (updateInfo != null) {
                BDAutoUpdateSDK.cpUpdateDownload(activity, updateInfo,
                        new CPUpdateDownloadCallback() {
                            @Override
                            public void onStart() {
                                ToastUtils.showToast("开始下载新版本");
                            }

                            @Override
                            public void onPercent(int percent, long rcvLen,
                                                  long fileSize) {
                            }

                            @Override
                            public void onDownloadComplete(String savePath) {
                                // The newly downloaded file is installed from the path the SDK
                                // reports, not from installPath.
                                BDAutoUpdateSDK.cpUpdateInstall(activity, savePath);
                            }

                            @Override
                            public void onFail(Throwable error,
                                               String content) {
                                ToastUtils.showToast("下载新版本出错");
                            }

                            @Override
                            public void onStop() {
                            }
                        });
            }
        }
    }

    /**
     * 请求版本信息
     */
    private void requestUpdateInfo() {
        if (null != loadingDialog) {
            loadingDialog.show();
        }

        String urlStr = "https://updates.example/appupdate.do?version=1&datatype=json&os=android&versioncode=55&packagename=com.welnetro.baike3g&channel=alibaba";
        Logger.logInfo("CheckUpdate", "url:" + urlStr);
        StringRequest request = new StringRequest(Request.Method.GET,
                urlStr, responseListener, errorListener);

        // Tagging with the activity lets requests be cancelled by that tag through the queue.
        request.setTag(activity);
        requestQueue.add(request);
    }

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            // The callback may arrive after the activity is gone; returning first avoids touching
            // its dialog and starting an activity from it.
            if (ActivityUtils.isActivityDestroyed(activity)) {
                return;
            }
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
            if (null == response) {
                if (showMessages) {
                    ToastUtils.showToast("服务端异常，请稍后再试");
                }
                return;
            }
            // A parse failure leaves resObj null and is handled like a null response.
            JSONObject resObj = null;
            try {
                resObj = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (null == resObj) {
                if (showMessages) {
                    ToastUtils.showToast("服务端异常，请稍后再试");
                }
                return;
            }
            // optInt gives 0 for a missing or non-numeric status, which matches neither branch, so
            // nothing is shown or saved.
            int status = resObj.optInt("status");
            if (status == 1) {
                String time = formatDate(System.currentTimeMillis(),
                        "yyyy-MM-dd");
                // Only this reply saves today's date, which is what limits silent checks to once a
                // day.
                PreferenceUtils.putString("currentdate", time);
                // The value field carries the update details as a JSON string that is parsed a
                // second time. If it is not valid JSON, dataObj stays null and no screen opens.
                String valueStr = resObj.optString("value");

                JSONObject dataObj = null;
                try {
                    dataObj = new JSONObject(valueStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dataObj != null) {
                    downloadUrl = dataObj.optString("downloadurl");
                    Intent intent = new Intent(activity,
                            UpdateActivity.class);
                    intent.putExtra("message",
                            dataObj.optString("updatecontent"));
                    intent.putExtra("url", downloadUrl);
                    intent.putExtra("version_name",
                            dataObj.optString("appversion"));
                    // Only the exact string "1" forces the update; "0", a missing field or any
                    // other text gives false.
                    String forceUpdate = dataObj
                            .optString("is_force_update_android");
                    intent.putExtra("force_update",
                            forceUpdate.equals("1"));
                    activity.startActivity(intent);
                }

            } else if (status == 2) {
                if (showMessages) {
                    ToastUtils.showToast("已经是最新版本");
                }
            }
        }
    };

    /**
     * A network or HTTP failure only closes the loading dialog and shows a toast for manual
     * checks; the date is not saved, so the next silent check tries again.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (ActivityUtils.isActivityDestroyed(activity)) {
                return;
            }
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
            if (showMessages) {
                ToastUtils.showToast("服务端异常，请稍后再试");
            }
        }
    };

    /**
     * 按指定格式格式化时间
     *
     * @return 格式化后的时间字符串
     */
    private String formatDate(long milSecond, String pattern) {
        // A new formatter is built on each call, using the default locale and time zone. With
        // "yyyy-MM-dd", the day changes at local midnight, and that is the boundary the daily
        // check compares against.
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milSecond);
        date = mCalendar.getTime();
        String dateString = format.format(date);
        return dateString;
    }
}
