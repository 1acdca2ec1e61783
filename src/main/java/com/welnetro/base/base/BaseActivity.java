package com.welnetro.base.base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.welnetro.base.R;
import com.welnetro.base.util.AppManager;

/**
 * Base of the app's activities: title bar (tv_title, iv_title_left), network checks, start helpers
 * and finishing the screen by a swipe to the right while swipeFinishEnable is true.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected String TAG = getClass().getSimpleName();

    /** Subclasses clear this after super.onCreate to keep a right swipe from closing the screen. */
    protected boolean swipeFinishEnable = true;

    private GestureDetector swipeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getRawX() - e1.getRawX();
                float dy = e2.getRawY() - e1.getRawY();
                // A fast horizontal move to the right, wider than a third of the screen.
                if (dx > getResources().getDisplayMetrics().widthPixels / 3f
                        && Math.abs(dy) < dx / 2 && velocityX > 500) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeFinishEnable && swipeDetector != null && swipeDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    /**
     * Sets the title bar of the current layout; call after setContentView. Views the layout lacks
     * are skipped. With needBack the left icon shows and finishes the screen (see onClick).
     */
    public void updateTitle(String title, boolean needBack) {
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        View back = findViewById(R.id.iv_title_left);
        if (back != null) {
            back.setVisibility(needBack ? View.VISIBLE : View.INVISIBLE);
            back.setOnClickListener(needBack ? this : null);
        }
    }

    public void initTitle(String title, boolean needBack) {
        updateTitle(title, needBack);
    }

    /** True when a network is connected (not only available). */
    public boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** True when there is an active network that is available. */
    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivity(Class<?> cls, String name, String value) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(name, value);
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, String name, int value, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(name, value);
        startActivityForResult(intent, requestCode);
    }

    public void openActivity(Class<?> cls, String name, int value) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(name, value);
        startActivity(intent);
    }

    /** The title bar's back icon finishes the screen; subclasses call super for it. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_left) {
            finish();
        }
    }
}
