package com.welnetro.wiki.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;
import com.welnetro.wiki.activity.MyTab;
import com.welnetro.wiki.activity.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The "me" tab shows the signed-in user, the coins the server holds for them and the server's banner; its sign-in calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MyFragmentTest {

    @Test
    public void myPageShowsUserCoinsAndBanner() throws Exception {
        StandInServer.start();
        MyTab.signedIn();
        MainActivity main = MyTab.open();
        // The coins arrive from the server after the tab is shown, so the count of 300 is awaited.
        assertTrue(Screens.runUntil(5000, () -> "300".equals(((TextView) main.findViewById(R.id.tv_baike_coin)).getText().toString())));
        assertTrue(Screens.texts(main).contains("小红"));
        // The not-signed-in panel is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.cl_not_login).getVisibility());
        assertTrue(Screens.runUntil(5000, () -> main.findViewById(R.id.ll_ad).getVisibility() == View.VISIBLE));
        // The banner view's tag carries the URL of the server's banner image.
        assertEquals("http://pictures.encyclopedia.example/banner/my_page.png", main.findViewById(R.id.iv_ad).getTag());
    }

    /** 签到 opens this month's calendar, Monday first: blanks before the 1st, then every day of the month in order. */
    @Test
    public void signInShowsThisMonthsCalendar() throws Exception {
        StandInServer.start();
        MyTab.signedIn();
        SignInActivity signIn = MyTab.tap(MyTab.open(), R.id.cv_sign_in);
        assertTrue(Screens.texts(signIn).contains("签到任务"));
        GridView grid = signIn.findViewById(R.id.grid_view);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so with Monday first the blanks are
        // (day + 5) % 7: a month starting on Monday gives 7 % 7 = 0, and one starting on Sunday
        // gives 6.
        int blanks = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Whole weeks only, with fewer than 7 trailing blanks after the last day.
        assertEquals(0, grid.getAdapter().getCount() % 7);
        assertTrue(grid.getAdapter().getCount() >= blanks + days && grid.getAdapter().getCount() < blanks + days + 7);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv);
            // Cells before the 1st and after the last day are empty; otherwise cell i shows day i
            // - blanks + 1.
            String day = i < blanks || i >= blanks + days ? "" : String.valueOf(i - blanks + 1);
            assertEquals(day, cell.getText().toString());
        }
    }
}
