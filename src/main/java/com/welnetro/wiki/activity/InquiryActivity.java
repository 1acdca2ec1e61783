/*
 * Asks whether the user already has an account to bind. Yes opens LoginActivity and no opens
 * RegisterActivity, each with the extra flag set to 1. Both buttons share one onClick, which
 * switches on the view id, and the title is set after ButterKnife binds the views.
 */
package com.welnetro.wiki.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;

public class InquiryActivity extends BaseActivity {


    @BindView(R.id.btn_yes)
    TextView btnYes;
    @BindView(R.id.btn_no)
    TextView btnNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry);
        ButterKnife.bind(this);
        initTitle("示例账号绑定", true);
    }

    @Override
    @OnClick({R.id.btn_yes, R.id.btn_no})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_yes:
                openActivity(LoginActivity.class, "flag", 1);
                break;
            case R.id.btn_no:
                openActivity(RegisterActivity.class, "flag", 1);
                break;
        }
    }
}
