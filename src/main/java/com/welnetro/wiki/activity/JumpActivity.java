/*
 * Turns a push payload into a dialog: the "extras" string is parsed with Gson into PushInfo and
 * its type read as an integer. A blank payload, bad JSON, a non-numeric type or a type of -1
 * finishes the activity at once with no transition; otherwise PushDialog is shown and dismissing
 * it finishes the activity.
 */
package com.welnetro.wiki.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.wiki.bean.PushInfo;
import com.welnetro.wiki.view.PushDialog;

public class JumpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No enter animation; each finish below does the same for the exit.
		overridePendingTransition(0, 0);
		String extras = getIntent().getStringExtra("extras");
		if (TextUtils.isEmpty(extras)) {
			finish();
			return;
		}
		PushInfo pushInfo = null;
		int type = -1;
		try {
			pushInfo = new Gson().fromJson(extras, PushInfo.class);
			if (pushInfo != null) {
				type = Integer.parseInt(pushInfo.getType());
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (type == -1) {
			finish();
			overridePendingTransition(0, 0);
			return;
		}

		PushDialog dialog = new PushDialog(this, pushInfo);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}
}
