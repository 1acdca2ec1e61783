/*
 * A settings tab with five tappable rows, bound through ButterKnife in initView. The rows open the
 * settings screen, feedback, browse history, an update check, or a group link in an external
 * viewer. The update check needs storage-write permission first: if it is missing, the fragment
 * explains why (when the system says a rationale should be shown) and then requests it with code
 * 10. onRequestPermissionsResult runs the check only if that request is granted.
 */
package com.welnetro.wiki.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseFragment;
import com.welnetro.wiki.activity.BrowseHistoryActivity;
import com.welnetro.wiki.activity.SettingActivity;
import com.welnetro.wiki.util.UpdateChecker;

public class SettingFragment extends BaseFragment {

    @BindView(R.id.tv_update)
    TextView tvUpdate;
    @BindView(R.id.tv_feedback)
    TextView tvFeedback;
    @BindView(R.id.tv_history)
    TextView tvHistory;
    @BindView(R.id.tv_add)
    TextView tvAdd;
    /**
     * Opened with a VIEW intent when the add row is tapped, so the system picks the app that
     * handles it.
     */
    String qqGroupUrl = "http://jq.qq.com/?_wv=1027&k=GROUP_KEY_PLACEHOLDER";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ButterKnife.bind(this, rootView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10 matches the permission requests made by the update row. The check runs only when
        // the first result is a grant; a denial does nothing.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UpdateChecker updateChecker = new UpdateChecker();
                updateChecker.checkUpdate(getActivity(), true);
            }
        }
    }

    @OnClick({R.id.tv_setting, R.id.tv_feedback, R.id.tv_history, R.id.tv_update, R.id.tv_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_setting:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.tv_feedback:
                FeedbackAPI.openFeedbackActivity();
                break;
            case R.id.tv_history:
                intent = new Intent(getActivity(), BrowseHistoryActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.tv_update:
                // With permission already granted, the update check runs at once.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The system asks for a rationale after an earlier denial. Declining the
                    // dialog ("negative" button) makes no request. The dialog cannot be cancelled
                    // by back or outside taps, so the user must pick a button.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //提示用户开户权限
                        new android.support.v7.app.AlertDialog.Builder(getActivity())
                                .setTitle("\u6743\u9650\u7533\u8bf7")
                                .setMessage("\u7981\u6b62\u5b58\u50a8\u4f7f\u7528\u6743\u9650\u4f1a\u5bfc\u81f4\u4e0b\u8f7d\u66f4\u65b0\u529f\u80fd\u5931\u6548\uff0c\u53bb\u5f00\u542f\u6743\u9650\u5427")
                                .setPositiveButton("\u597d\u5427", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //申请权限
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                                    }
                                })
                                .setNegativeButton("\u5426", null)
                                .setCancelable(false)
                                .create()
                                .show();
                    } else {
                        //申请权限
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                    }
                } else {
                    UpdateChecker updateChecker = new UpdateChecker();
                    updateChecker.checkUpdate(getActivity(), true);
                }
                break;
            case R.id.tv_add:
                // Uses the plain VIEW action with the group URL. startActivity throws if no
                // installed app can handle it.
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(qqGroupUrl);
                intent.setData(uri);
                startActivity(intent);
                break;
        }
    }
}
