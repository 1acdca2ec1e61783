package com.welnetro.wiki.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;
import com.welnetro.wiki.activity.MyTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** W29: the "me" tab shows the signed-in user, the coins the server holds for them and the server's banner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MyFragmentTest {

    @Test
    public void myPageShowsUserCoinsAndBanner() throws Exception {
        StandInServer.start();
        MyTab.signedIn();
        MainActivity main = MyTab.open();
        assertTrue(Screens.runUntil(5000, () -> "300".equals(((TextView) main.findViewById(R.id.tv_baike_coin)).getText().toString())));
        assertTrue(Screens.texts(main).contains("小红"));
        assertEquals(View.GONE, main.findViewById(R.id.cl_not_login).getVisibility());
        assertTrue(Screens.runUntil(5000, () -> main.findViewById(R.id.ll_ad).getVisibility() == View.VISIBLE));
        assertEquals("http://pictures.encyclopedia.example/banner/my_page.png", main.findViewById(R.id.iv_ad).getTag());
    }
}
