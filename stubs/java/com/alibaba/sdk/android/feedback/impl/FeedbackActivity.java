// Stand-in for the Aliyun feedback SDK's feedback screen (vendor SDK; not on Maven Central): plain, no feedback service behind it.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** The real screen shows the SDK's hosted feedback page; this one says that no feedback service is reachable. */
public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("意见反馈\n本版本未接入反馈服务");
        setContentView(text);
    }
}
