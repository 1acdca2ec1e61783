/*
 * Hosts a CollectionFragment for browsing history and passes the flag extra from the launching
 * intent on as the fragment's flag argument.
 */
package com.welnetro.wiki.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.wiki.fragment.CollectionFragment;

public class BrowseHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_history);

        Intent intent = getIntent();
        // Defaults to 0 when the launcher sets no flag.
        int flag = intent.getIntExtra("flag", 0);

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would put a second copy in the container.
        if (savedInstanceState != null) {
            return;
        }
        CollectionFragment collectionFragment = new CollectionFragment();
        Bundle args = new Bundle();
        args.putInt("flag", flag);
        collectionFragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The container id comes from com.welnetro.lore.R. The layout set above must contain a view
        // with this id, or the transaction fails when it executes.
        fragmentTransaction.add(com.welnetro.lore.R.id.fl_container, collectionFragment);
        // commit only schedules the add, so the fragment is attached asynchronously rather than
        // before onCreate returns.
        fragmentTransaction.commit();

    }
}
