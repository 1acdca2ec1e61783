/*
 * Hosts one EntryDetailFragment in the fl_container view and passes it the entry, index, url and
 * type extras from the launching intent as arguments. Activity results and key-up events go to
 * that fragment first. The activity closes itself when the default EventBus delivers a String
 * posted under the tag "finish_entry_detail_activity". It registers with the EventBus in onCreate
 * and unregisters in onDestroy.
 */
package com.welnetro.wiki.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.wiki.fragment.EntryDetailFragment;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@Route(path = "/app/EntryDetailActivity")
public class EntryDetailActivity extends BaseActivity {
    private EntryDetailFragment fragment = new EntryDetailFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_detail);
        EventBus.getDefault().register(this);

        Bundle data = new Bundle();
        data.putString("entry", getIntent().getStringExtra("entry"));
        data.putInt("index", getIntent().getIntExtra("index", 0));
        data.putString("url", getIntent().getStringExtra("url"));
        data.putString("type", getIntent().getStringExtra("type"));
        fragment.setArguments(data);
        // After a re-creation the fragment manager already holds the earlier fragment in the
        // container, so that instance is adopted and no second one is added; the fragment built in
        // this call is then dropped, along with its arguments.
        EntryDetailFragment restored = (EntryDetailFragment) getSupportFragmentManager().findFragmentById(com.welnetro.lore.R.id.fl_container);
        if (restored != null) {
            fragment = restored;
        } else {
            getSupportFragmentManager().beginTransaction().add(com.welnetro.lore.R.id.fl_container, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果需转发给fragment处理
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 按键抬起事件先交给fragment处理
     *
     * @param keyCode 按键码
     * @param event   按键事件
     * @return 是否已处理
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // When the fragment reports the key-up as consumed, the activity's own handling is
        // skipped.
        if (fragment.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Subscriber(tag = "finish_entry_detail_activity")
    private void login_success(String msg) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
