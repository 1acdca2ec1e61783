/*
 * Logs a user in with a phone number and a verification code. One shared text watcher re-checks
 * both input fields on every edit, showing the clear icon and enabling the login button only when
 * the input passes validation. All clicks go through onClick. The get-code path first checks the
 * READ_PHONE_STATE permission, and onRequestPermissionsResult resumes it under request code 1000
 * once the permission is granted. Each network method validates input, shows the loading dialog
 * and adds a Volley request tagged TAG. onStop cancels those requests and any running countdown
 * timer.
 */
package com.welnetro.wiki.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.base.util.AppUtils;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.base.view.ProgressDialog2;
import com.welnetro.wiki.net.HttpGetRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@Route(path = "/app/PhoneNumberLoginActivity")
public class PhoneNumberLoginActivity extends BaseActivity {
    /**
     * Shared queue from VolleyUtils. Every request added here is tagged with TAG so that onStop
     * can cancel all of them at once.
     */
    private RequestQueue requestQueue;
    private Gson gson;
    /**
     * Shown just before each request is queued. Only errorListener and verifyCodeListener dismiss
     * it.
     */
    private ProgressDialog2 loadingDialog;

    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_checkcode)
    EditText etCheckcode;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.iv_clear)
    ImageView ivClear;

    /**
     * Trimmed number captured by requestVerifyCode after it passes validation. loginWithCode reads
     * the field again instead of using this value.
     */
    private String phoneNumber;

    /**
     * Non-null only while a countdown runs. Both the final CountdownTask tick and onStop cancel it
     * and set it back to null.
     */
    private Timer countdownTimer;
    /**
     * Timer runs its tasks on a background thread, so each tick is posted through this handler to
     * touch the views on the main thread.
     */
    private com.badoo.mobile.util.WeakHandler uiHandler = new com.badoo.mobile.util.WeakHandler();

    /**
     * Attached to both fields, so editing either one re-evaluates the clear icon and the login
     * button.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are read directly rather than using s, because s holds only the field
            // that just changed.
            String phone = etPhone.getText().toString().trim();
            String checkCode = etCheckcode.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ivClear.setVisibility(View.GONE);
            } else {
                ivClear.setVisibility(View.VISIBLE);
            }
            // Applies the same three checks as loginWithCode. For example, a valid number with an
            // empty code field keeps the button disabled until a code is typed.
            if (TextUtils.isEmpty(phone) || !AppUtils.isValidPhone(phone) || TextUtils.isEmpty(checkCode)) {
                btnLogin.setEnabled(false);
            } else {
                btnLogin.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_login);
        updateTitle("登录", true);
        ButterKnife.bind(this);

        gson = new Gson();
        loadingDialog = ProgressDialog2.createProgressDialog(this);
        requestQueue = VolleyUtils.getRequestQueue();

        // Both fields share one watcher, so neither field alone decides the button state.
        etPhone.addTextChangedListener(phoneTextWatcher);
        etCheckcode.addTextChangedListener(phoneTextWatcher);
    }

    /**
     * The generated binding forwards clicks on these four views here, passing the view that was
     * clicked.
     */
    @OnClick({R.id.btn_login, R.id.tv_getcode, R.id.tv_register, R.id.iv_clear})
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_login:
                loginWithCode();
                break;
            case R.id.tv_getcode:
                // If the permission is already granted, the code is requested at once. Otherwise,
                // when the platform says an explanation is due, a dialog is shown first; if not,
                // the permission is requested directly. Either way the request uses code 1000,
                // which onRequestPermissionsResult matches.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    requestVerifyCode();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PhoneNumberLoginActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                        // The dialog cannot be dismissed by tapping outside it. The negative
                        // button only closes it, so no permission request is made and no code is
                        // requested.
                        new AlertDialog.Builder(PhoneNumberLoginActivity.this)
                                .setTitle("权限申请")
                                .setMessage("需要读取手机状态的权限，快去开启权限吧")
                                .setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(PhoneNumberLoginActivity.this,
                                                new String[]{Manifest.permission.READ_PHONE_STATE}, 1000);
                                    }
                                })
                                .setNegativeButton("否", null)
                                .setCancelable(false)
                                .create()
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(PhoneNumberLoginActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE}, 1000);
                    }
                }
                break;
            case R.id.tv_register:
                startActivity(RegisterActivity.class);
                break;
            case R.id.iv_clear:
                // Clearing the text fires the watcher, which hides this icon and disables login.
                etPhone.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only one permission is requested, so only the first result is checked. An empty result
        // array or a denial leaves the screen unchanged, and the user must tap again.
        if (requestCode == 1000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestVerifyCode();
        }
    }

    /**
     * Runs its checks in order: network, empty phone, phone format, empty code. The first failed
     * check shows a toast and returns before the dialog is shown. Only then is the GET URL built
     * from the code, the UUID, fixed parameters and the phone.
     */
    private void loginWithCode() {
        if (!isNetworkConnected()) {
            ToastUtils.showToastResId(R.string.check_network);
            return;
        }

        String phone = etPhone.getText().toString().trim();
        String code = etCheckcode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号");
            return;
        }
        if (!AppUtils.isValidPhone(phone)) {
            ToastUtils.showToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast("请输入验证码");
            return;
        }
        loadingDialog.show();
        StringBuffer buffer = new StringBuffer("https://passport.encyclopedia.example/mobile/phoneFastLogin.do");
        buffer.append("?capcha=");
        buffer.append(code);
        buffer.append("&imei=");
        buffer.append(AppUtils.getUuid());
        buffer.append("&mobileType=android");
        buffer.append("&sourceId=");
        buffer.append(1280);
        buffer.append("&phone=");
        buffer.append(phone);
        Logger.logInfo(TAG, "buffer:" + buffer.toString());
        String url = buffer.toString();
        // 获取链接的结果
        StringRequest request = new StringRequest(Request.Method.GET, url, emptyStringListener, errorListener);
        request.setTag(TAG);
        requestQueue.add(request);
    }

    /**
     * Uses the same network and phone checks as loginWithCode but skips the code check. It stores
     * the number in phoneNumber and queries the server with it as the email parameter. The JSON
     * reply goes to jsonListener.
     */
    private void requestVerifyCode() {
        if (!isNetworkConnected()) {
            ToastUtils.showToastResId(R.string.check_network);
            return;
        }

        phoneNumber = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast("请输入手机号");
            return;
        }
        if (!AppUtils.isValidPhone(phoneNumber)) {
            ToastUtils.showToast("请输入正确的手机号");
            return;
        }

        loadingDialog.show();
        String url = "https://passport.encyclopedia.example/isExistRegister.do?email=" + phoneNumber;
        HttpGetRequest heightReq = new HttpGetRequest(Request.Method.GET, url, null, jsonListener, errorListener);
        heightReq.setTag(TAG);
        requestQueue.add(heightReq);
    }

    private Response.Listener<String> emptyStringListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        public void handleResponse(String response) {

        }
    };

    private Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            handleResponse(response);
        }

        public void handleResponse(JSONObject response) {
            if (response != null) {
                response.optInt("status");
            }
        }
    };

    /**
     * Only closes the loading dialog; the user sees no error message.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            loadingDialog.dismiss();
        }
    };

    /**
     * Starts at 60, and verifyCodeListener overwrites it with the server's nextGetTiming before
     * each countdown. CountdownTask reads it and decrements it once per tick.
     */
    private int countdownSeconds = 60;

    /**
     * On status 1 it reads nextGetTiming from the value object nested inside value. It then
     * disables the get-code view and schedules CountdownTask with no initial delay and a 1000 ms
     * period.
     */
    Response.Listener<JSONObject> verifyCodeListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            handleResponse(response);
        }

        public void handleResponse(JSONObject response) {
            loadingDialog.dismiss();
            if (response != null && response.optInt("status") == 1) {
                countdownSeconds = response.optJSONObject("value").optJSONObject("value").optInt("nextGetTiming");
                tvGetcode.setEnabled(false);
                countdownTimer = new Timer();
                countdownTimer.schedule(new CountdownTask(), 0, 1000);
            }
        }
    };

    /**
     * Each tick shows the remaining seconds and then decrements the counter. Starting at 3, the
     * ticks show 3s, 2s and 1s. On the fourth tick the counter is 0, so the timer stops and the
     * label is restored, all in about 3 seconds.
     */
    public class CountdownTask extends TimerTask {
        @Override
        public void run() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    tvGetcode.setText(countdownSeconds + "s");
                    tvGetcode.setTextColor(getResources().getColor(com.welnetro.fm.R.color.color_text_ciyao));

                    // Checked after the text is set but in the same runnable, so "0s" is replaced
                    // by the restored label before it is ever drawn.
                    if (countdownSeconds == 0) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                        tvGetcode.setEnabled(true);
                        tvGetcode.setText("获取验证码");
                        tvGetcode.setTextColor(getResources().getColor(com.welnetro.fm.R.color.hd_bgcolor));
                    }
                    // The decrement comes after the zero check, so the counter ends at -1. The
                    // next countdown depends on verifyCodeListener resetting it.
                    countdownSeconds--;
                }
            });
        }
    }

    /**
     * Cancels pending tagged requests so their listeners don't run after the screen is hidden. It
     * also stops the countdown timer so no more ticks get posted.
     */
    @Override
    protected void onStop() {
        super.onStop();
        requestQueue.cancelAll(TAG);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
}
