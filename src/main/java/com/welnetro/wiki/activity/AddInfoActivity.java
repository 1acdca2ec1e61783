/*
 * Completes a sign-up after phone verification. The user can pick an avatar through the image
 * picker, then enters a nickname and password. Pressing submit (once READ_PHONE_STATE is granted)
 * sends a signed GET that registers and logs in. On a success status the returned user JSON is
 * saved to preferences and to AppInitProvider's static fields, and the user id is set as the push
 * alias; uploadAvatar then posts the picked file as a signed multipart form. A failed or errored
 * register call only dismisses the loading dialog and shows a toast, while after a successful one
 * every upload outcome ends by opening MainActivity with needsMainRefresh set and finishing this
 * screen.
 */
package com.welnetro.wiki.activity;

import android.Manifest.permission;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.base.service.PushInterfaceService;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.fm.view.LoadingDialog;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.detectimage.bean.User;
import com.welnetro.wiki.net.ApiJsonRequest;
import com.welnetro.wiki.utils.GlideImageloader;
import com.welnetro.wiki.util.SignUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddInfoActivity extends BaseActivity {

    @BindView(R.id.circleImageView)
    CircleImageView circleImageView;
    @BindView(R.id.et_nick)
    EditText etNick;
    @BindView(R.id.btn_submit)
    TextView btnSubmit;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.cb_showpsw)
    CheckBox cbShowpsw;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.activity_add_info)
    LinearLayout activityAddInfo;
    private Gson gson;
    private RequestQueue requestQueue;
    private LoadingDialog loadingDialog;
    /**
     * Filled in register from the trimmed password field just before validation.
     */
    private String password;
    private String phone;
    private String checkCode;
    /**
     * Local file path of the picked avatar, set in onActivityResult; while it is null or empty,
     * uploadAvatar skips the upload and goes straight to MainActivity.
     */
    private String avatarPath;
    /**
     * Checked shows the password as plain text, unchecked masks it again.
     */
    CompoundButton.OnCheckedChangeListener passwordToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            CharSequence text = etPassword.getText();
            // 光标移到文字末尾
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    };
    /**
     * Only status 1 counts as success; a null response or any other status dismisses the dialog
     * and reports failure. On success the dialog stays open, because uploadAvatar or its callbacks
     * dismiss it.
     */
    Response.Listener<JSONObject> registerSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (null != response && response.optInt("status") == 1) {
                JSONObject jsonObject = response.optJSONObject("value");
                User user = gson.fromJson(jsonObject.toString(), User.class);
                //绑定用户信息至推送服务
                PushInterfaceService pushService = (PushInterfaceService) ARouter.getInstance().build("/base/PushInterfaceService")
                        .navigation();
                pushService.setAlias(AddInfoActivity.this, user.getUserId(), null);

                // uploadAvatar reads userIdentity from these static fields, so they must be set
                // before it is called below.
                AppInitProvider.userId = user.getUserId();
                AppInitProvider.userIdentity = user.getUserIden();
                AppInitProvider.userNickname = user.getUserNick();

                // Saved as raw JSON under USER_INFO_KEY; handleUploadResponse reads it back later
                // to add the avatar URL.
                PreferenceUtils.putString("USER_INFO_KEY", jsonObject.toString());
                //上传头像
                uploadAvatar();
            } else {
                loadingDialog.dismiss();
                ToastUtils.showToast("注册失败，请稍后再试");
            }
        }
    };
    /**
     * A Volley network or server error leaves the user on this screen with the form filled, so
     * submit can be tapped again.
     */
    Response.ErrorListener registerErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingDialog.dismiss();
            ToastUtils.showToast("服务端异常，请稍后再试");
        }
    };
    /**
     * Shows the clear icon only while the nickname is non-empty; tapping it empties the field, and
     * this watcher then hides the icon.
     */
    private TextWatcher nickWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {

                ivClear.setVisibility(View.GONE);
            } else {
                ivClear.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_info);
        initTitle("完善资料", true);
        // Binding must come before the listeners below are attached, since cbShowpsw and etNick
        // stay null until ButterKnife fills them.
        ButterKnife.bind(this);
        loadingDialog = LoadingDialog.create(this);
        gson = new Gson();
        requestQueue = VolleyUtils.getRequestQueue();
        // If either extra is missing it stays null, and StringBuffer.append then writes the text
        // null into the register URL.
        phone = getIntent().getStringExtra("phone");
        checkCode = getIntent().getStringExtra("checkCode");

        cbShowpsw.setOnCheckedChangeListener(passwordToggleListener);
        etNick.addTextChangedListener(nickWatcher);

        initImagePicker();
    }

    // 配置选择头像用的图片选择器
    private void initImagePicker() {
        // ImagePicker.getInstance returns a shared instance, so it is configured here before
        // onClick launches ImageGridActivity.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageloader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框形状
        // An 800 by 800 crop frame, saved as 1000 by 1000 output, keeps the avatar square.
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    /**
     * An avatar tap starts the picker with request code 1005, which onActivityResult checks.
     * Submit registers at once if READ_PHONE_STATE is granted; otherwise it asks with request code
     * 1100, which onRequestPermissionsResult matches.
     */
    @Override
    @OnClick({R.id.circleImageView, R.id.btn_submit,R.id.iv_clear})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.circleImageView:
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, 1005);
                break;
            case R.id.btn_submit:
                if (ContextCompat.checkSelfPermission(this, permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    register();
                } else { //申请权限
                    // After an earlier denial an explanation dialog comes first; choosing 否 only
                    // closes it, without asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission
                            .READ_PHONE_STATE)) {//被拒过
                        new AlertDialog.Builder(this)
                                .setTitle("权限申请")
                                .setMessage("需要读取手机状态的权限，快去开启权限吧")
                                .setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(AddInfoActivity.this, new String[]{permission
                                                .READ_PHONE_STATE}, 1100);
                                    }
                                })
                                .setNegativeButton("否", null)
                                .setCancelable(false)
                                .create().show();
                    } else { //没拒过
                        ActivityCompat.requestPermissions(this, new String[]{permission
                                .READ_PHONE_STATE}, 1100);
                    }
                }
                break;
            case R.id.iv_clear:
                etNick.setText("");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This acts only when result code 1004 comes back for request 1005 with data. Cancelling
        // or an empty list keeps any earlier choice.
        if (resultCode == 1004) {
            if (data != null && requestCode == 1005) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (null != images && images.size() > 0) {
                    // The first item's path is kept for the upload, and the same file is decoded
                    // for the preview.
                    avatarPath = images.get(0).path;
                    Bitmap image = BitmapFactory.decodeFile(images.get(0).path);
                    circleImageView.setImageBitmap(image);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Registration resumes only when the first grant result for request 1100 is granted; a
        // denial does nothing, so the user must tap submit again.
        if (requestCode == 1100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //接受了权限
                register();
            }
        }
    }

    /**
     * Checks the network first and then validates in order: the nickname must be non-empty, and
     * the password must be non-empty with a trimmed length from 6 to 14. For example, 5 characters
     * is rejected and 14 is accepted.
     */
    private void register() {
        if (!isNetworkAvailable()) {
            ToastUtils.showToastResId(R.string.check_network);
        } else {
            String nickStr = etNick.getText().toString().trim();
            password = etPassword.getText().toString().trim();
            if (TextUtils.isEmpty(nickStr)) {
                ToastUtils.showToast("请输入用户昵称");
            } else if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast("请输入密码");
            } else if (password.length() > 14 || password.length() < 6) {
                ToastUtils.showToast("密码长度不符合要求");
            } else {
                loadingDialog.show();
                // The signing string lists the parameters in this fixed order with the raw
                // password and nickname and ends with privateKey. The URL that is actually sent
                // repeats them with password and nickname URL-encoded and leaves privateKey out.
                StringBuffer buffer = new StringBuffer
                        ("http://passport.service.example/mobile/registerAndLogin.do")
                        .append("?email=").append(phone)
                        .append("&password=").append(password)
                        .append("&nick=").append(nickStr)
                        .append("&id=").append(SignUtils.getDeviceId())
                        .append("&mobileType=").append("android")
                        .append("&sourceId=").append("1280")
                        .append("&privateKey=").append("YOUR_PRIVATE_KEY");
                String sign = SignUtils.sign(buffer.toString());
                Logger.logDebug(TAG, "sign:" + sign);
                StringBuffer urlBuffer = new StringBuffer
                        ("http://passport.service.example/mobile/registerAndLogin.do")
                        .append("?email=").append(phone)
                        .append("&password=").append(encodeParam(password))
                        .append("&nick=").append(encodeParam(nickStr))
                        .append("&id=").append(SignUtils.getDeviceId())
                        .append("&mobileType=").append("android")
                        .append("&sourceId=").append("1280");
                // capcha is added after the signature was computed, so sign does not cover it;
                // sign is appended last.
                urlBuffer.append("&capcha=").append(checkCode);
                String url = urlBuffer.toString() + "&sign=" + sign;
                ApiJsonRequest request = new ApiJsonRequest(com.android.volley.Request.Method.GET, url, null,
                        registerSuccessListener, registerErrorListener);
                // With the TAG set, Volley can cancel this request by tag through the queue.
                request.setTag(TAG);
                requestQueue.add(request);
            }
        }
    }

    /**
     * Encodes a query value as UTF-8 form encoding; for example a space becomes + and 张 becomes
     * %E5%BC%A0.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Sets the static needsMainRefresh flag before MainActivity starts, then finishes this screen
     * so back does not return to the form.
     */
    private void openMainAndFinish() {
        AppInitProvider.needsMainRefresh = true;
        openActivity(MainActivity.class);
        finish();
    }

    private void uploadAvatar() {
        // No picked image or no network skips the upload, but the user still goes on to
        // MainActivity because registration has already succeeded.
        if (TextUtils.isEmpty(avatarPath) || !isNetworkAvailable()) {
            loadingDialog.dismiss();
            AppInitProvider.needsMainRefresh = true;
            openActivity(MainActivity.class);
            finish();
            return;
        }
        // The signature covers device id, platform, source id, user identity and privateKey, in
        // this order. The form fields below repeat the same values without privateKey, plus sign.
        StringBuffer buffer1 = new StringBuffer
                ("http://api.service.example/mobile/editUserIcon.do")
                .append("?id=").append(SignUtils.getDeviceId())
                .append("&mobileType=android")
                .append("&sourceId=1280")
                .append("&user_iden=").append(AppInitProvider.userIdentity)
                .append("&privateKey=YOUR_PRIVATE_KEY");
        String sign = SignUtils.sign(buffer1.toString());
        Map<String, String> params = new HashMap<>();
        params.put("id", SignUtils.getDeviceId());
        params.put("mobileType", "android");
        params.put("sourceId", "1280");
        params.put("user_iden", AppInitProvider.userIdentity);
        params.put("sign", sign);
        // The picked file is sent in the multipart part user_pic_data.
        File file = new File(avatarPath);
        ((PostFormBuilder) OkHttpUtils.post().addFile("user_pic_data", avatarPath, file)
                .url("http://api.service.example/mobile/editUserIcon.do")).params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleUploadResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingDialog.dismiss();
                        ToastUtils.showToast("上传头像失败，请稍后再试");
                        openMainAndFinish();
                    }

                    // Status 1 shows the returned URL in the avatar view, writes it into the
                    // stored user JSON as smallPortrait, and opens MainActivity. Any other status,
                    // or a body that does not parse, shows a failure toast and still moves on
                    // through openMainAndFinish.
                    public void handleUploadResponse(String response, int id) {
                        loadingDialog.dismiss();
                        Logger.logDebug(TAG, "String ...... " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("status") == 1) {
                                String msg = jsonObject.optString("msg");
                                String avatarUrl = jsonObject.optString("value");
                                ToastUtils.showToast(msg);
                                Glide.with(AddInfoActivity.this).load(avatarUrl)
                                        .into(circleImageView);
                                loadingDialog.dismiss();
                                String userInfoJson = PreferenceUtils.getString("USER_INFO_KEY");
                                // The JSON written by registerSuccessListener is expected here;
                                // the empty check keeps a missing entry from reaching Gson.
                                if (!TextUtils.isEmpty(userInfoJson)) {
                                    User info = new Gson().fromJson(userInfoJson, User.class);
                                    info.setSmallPortrait(avatarUrl);
                                    PreferenceUtils.putString("USER_INFO_KEY", new Gson().toJson(info));
                                }
                                AppInitProvider.needsMainRefresh = true;
                                openActivity(MainActivity.class);
                                finish();
                            } else {
                                ToastUtils.showToast("上传头像失败，请稍后再试");
                                openMainAndFinish();
                            }
                        } catch (JSONException e) {
                            ToastUtils.showToast("上传头像失败，请稍后再试");
                            openMainAndFinish();
                        }
                    }
                });
    }

}
