/*
 * Hosts a search-result fragment in fl_container. A first launch passes the intent's "entry" extra
 * to a new fragment as an argument. A re-creation reuses the fragment the manager restored instead
 * of adding another one. Later intents delivered to the existing activity reload that fragment
 * with their own entry through loadDoc.
 */
package com.welnetro.wiki.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.wiki.fragment.SearchResultFragment;

/**
 * Description: 用来显示search的搜索结果，并进行展示
 */

@Route(path = "/app/SearchResultActivity")
public class SearchResultActivity extends BaseActivity {

    /**
     * Replaced by the restored instance on re-creation, so onNewIntent always reaches the fragment
     * actually on screen.
     */
    private SearchResultFragment searchResultFragment = new SearchResultFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_detail);
        // After re-creation the manager has already restored the fragment, so only this field is
        // updated and no second fragment is added.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(com.welnetro.lore.R.id.fl_container) instanceof SearchResultFragment) {
            searchResultFragment = (SearchResultFragment) getSupportFragmentManager().findFragmentById(com.welnetro.lore.R.id.fl_container);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("entry", getIntent().getStringExtra("entry"));
        searchResultFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(com.welnetro.lore.R.id.fl_container, searchResultFragment)
                .commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && searchResultFragment != null) {
            String entry = intent.getStringExtra("entry");
            // entry is passed as is and may be null if the new intent lacks the extra.
            searchResultFragment.loadDoc(entry);
        }
    }
}
