/*
 * Base class for the app's activities that ties each one into shared app behaviour. Every instance
 * is added to ActivityStack in onCreate and removed in onDestroy. Analytics and push session
 * tracking follow onResume and onPause. setContentView also tints the status bar, while
 * setContentViewRaw skips that step. The class is its own click listener, so tapping the title
 * bar's back icon finishes the activity. Helpers start other activities with string or int extras
 * or with a slide transition, and check whether a network is available.
 */
package com.welnetro.wiki.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.welnetro.baike3g.R;
import com.welnetro.wiki.utils.ActivityStack;
import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 基础Activity类，所有的Activity应该继承于此类.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected final String simpleName = this.getClass().getSimpleName();

    boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the remove call in onDestroy, so the stack holds only activities that have
        // not been destroyed.
        ActivityStack.getInstance().add(this);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout set through this override gets a status bar coloured hd_bgcolor with alpha
        // 0. Use setContentViewRaw for screens that must keep the default status bar.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.hd_bgcolor), 0);
    }

    public void setContentViewRaw(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    /**
     * Either view may be missing from a layout; each is changed only when found. When needBack is
     * false the back icon is made INVISIBLE, not GONE, so it still takes up its space in the title
     * bar.
     */
    public void setTitleBar(String title, boolean needBack) {
        TextView titleTV = (TextView) findViewById(R.id.tv_title);
        if (titleTV != null)
            titleTV.setText(title);

        ImageView left = (ImageView) findViewById(R.id.iv_title_left);

        if (needBack) {
            if (left != null) {
                left.setVisibility(View.VISIBLE);
                left.setOnClickListener(this);
            }
        } else {
            if (left != null)
                left.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Starts an activity, passing every entry of the table as a string extra.
     * 
     * @param xclass
     *            the Activity to start.
     */
    protected void startActivityWithExtras(Class<?> xclass, Hashtable<String, String> hashtable) {
        Intent intent = new Intent(this, xclass);
        Enumeration<String> enu = hashtable.keys();
        while (enu.hasMoreElements()) {
            String elm = enu.nextElement();
            intent.putExtra(elm, hashtable.get(elm));
        }
        startActivity(intent);
    }

    /**
     * Start activity and put one string param
     * 
     * @param xclass
     * @param name
     * @param value
     */
    public void startActivityWithStringExtra(Class<?> xclass, String name, String value) {
        Intent intent = new Intent(this, xclass);
        intent.putExtra(name, value);
        startActivity(intent);
    }


    /**
     * Start activity and put one int param
     * 
     * @param xclass
     * @param name
     * @param value
     */
    public void startActivityWithIntExtra(Class<?> xclass, String name, int value) {
        Intent intent = new Intent(this, xclass);
        intent.putExtra(name, value);
        startActivity(intent);
    }

    /**
     * Starts an activity with a slide-in transition.
     * 
     * @param xclass
     *            the Activity to start.
     */
    public void startActivityWithSlide(Class<?> xclass) {
        startActivity(new Intent(this, xclass));
        // The enter and exit animations must be set right after startActivity for them to apply to
        // this transition.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Returns false when there is no active network. Otherwise it returns that network's
     * isAvailable flag, so a network that is present but unusable also gives false.
     */
    public boolean isNetworkAvailable() {
        Context context = getApplicationContext();
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netinfo = connectivity.getActiveNetworkInfo();
        if (netinfo != null)
            return netinfo.isAvailable();

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reacts only to the back icon that setTitleBar wires up. Subclasses that override
            // onClick must call super to keep this behaviour.
            case R.id.iv_title_left:
                finish();
                break;
        }

    }
}
