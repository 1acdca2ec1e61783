/*
 * Displays the static privacy-terms layout with its title set, and has no behaviour beyond
 * onCreate.
 */
package com.welnetro.wiki.activity;

import android.os.Bundle;

import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;

public class PolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        updateTitle("隐私条款", true);
    }
}
