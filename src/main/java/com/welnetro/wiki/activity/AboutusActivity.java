package com.welnetro.wiki.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.wiki.MyApplication;

import java.util.Calendar;

public class AboutusActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        setTitleBar("关于我们", true);
        TextView aboutus_appname = (TextView) findViewById(R.id.appname_aboutus);
        // Prints "null" if MyApplication could not read the package info.
        aboutus_appname.setText("版本号：" + MyApplication.versionName);

        TextView tv_copyright = (TextView) findViewById(R.id.tv_copyright);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        tv_copyright.setText(getResources().getString(R.string.copyright) + year);
    }
}
