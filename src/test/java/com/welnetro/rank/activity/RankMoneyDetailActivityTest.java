/*
 * Starts RankAccountActivity with a RankUserInfo in its intent, follows the income-details link
 * and reads the texts of the income page. page and collect walk the view trees of those
 * RankMoneyDetailFragment instances whose type argument matches, gathering each TextView's text
 * depth-first. The assertions therefore work on plain strings, whatever the row layout.
 */
package com.welnetro.rank.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetro.base.bean.RankUserInfo;
import com.welnetro.baike3g.R;
import com.welnetro.rank.RankTestUser;
import com.welnetro.rank.fragment.RankMoneyDetailFragment;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The wallet's records, opened from the wallet's "income details": the user's income records the server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class RankMoneyDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        RankTestUser.signIn();
    }

    @After
    public void tearDown() {
        RankTestUser.signOut();
    }

    /** The texts of the records page of the given query type (1 income, 2 cash-outs). */
    private static List<String> page(Activity activity, int type) {
        List<String> out = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Fragments that have no view yet are skipped, so page returns an empty list until the
            // page is created, and the poll below keeps waiting.
            if (f instanceof RankMoneyDetailFragment && f.getArguments().getInt("type") == type && f.getView() != null) collect(f.getView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void incomeRecordsAreListed() {
        // The account values are strings in fen, the form the server's rank_users data uses (2550
        // for 25.50). Passing them as user_info opens the account screen without going through the
        // My page.
        RankUserInfo info = new RankUserInfo();
        info.setTOTAL_ACCOUNT("2550");
        info.setFREEZE_ACCOUNT("500");
        info.setCASH_ACCOUNT("0");
        info.setBONUS_ACCOUNT("1250");
        info.setCHEAT_ACCOUNT("2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankAccountActivity.class).putExtra("user_info", info);
        Activity account = Robolectric.buildActivity(RankAccountActivity.class, intent).setup().get();
        RankTestUser.forgetStarted();
        account.findViewById(R.id.tv_money_detail).performClick();
        Activity details = Screens.next(2000);
        assertTrue(details instanceof RankMoneyDetailActivity);
        // Polls until the income page holds the 新人红包 record, then reads the page once. 12.5 must
        // appear among its texts, and the cash-out record 知识大淘金奖金提现 must not be listed as income.
        assertTrue(Screens.runUntil(5000, () -> page(details, 1).contains("新人红包")));
        List<String> income = page(details, 1);
        assertTrue(income.toString(), income.contains("小红 填写邀请码分红"));
        assertTrue(income.contains("知识大淘金奖金"));
        assertTrue(income.contains("12.5"));
        assertFalse(income.contains("知识大淘金奖金提现"));
    }
}
