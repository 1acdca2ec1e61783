/*
 * Shows the fixed user agreement layout with the title 用户协议 and adds no other behavior.
 */
package com.welnetro.wiki.activity;

import android.os.Bundle;

import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;

public class UserAgreementActivity extends BaseActivity {
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		updateTitle("用户协议", true);
	}
}
