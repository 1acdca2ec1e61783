/*
 * Displays a home fragment under its own title. onCreate sets the layout, then adds a new
 * HomeFragment into plus_container in a single committed transaction.
 */
package com.welnetro.wiki.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.wiki.fragment.HomeFragment;

public class PlusMoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_more);
        updateTitle("科学+", true);

        HomeFragment homeFragment = new HomeFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.plus_container, homeFragment);
        ft.commit();
    }
}
