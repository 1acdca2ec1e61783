/*
 * Walks from a signed-in user's lore detail screen (lore 101) to the share card, then into
 * ShareActionActivity for the first platform. It checks the intent that screen received, that the
 * screen finishes, and the 分享失败 toast it leaves. Screens.next builds whichever activity was
 * started last, so the steps must run in this order.
 */
package com.welnetro.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.lore.activity.LoreDetailActivity;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.ContentTesting;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A lore card's picture shared to WeChat; the share SDK finds no WeChat app, so the share fails and the share screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ShareActionActivityTest {

    @Test
    public void cardPictureShareReportsTheMissingApp() throws Exception {
        StandInServer.start();
        ContentTesting.signedIn("iden-2001", "小红");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoreDetailActivity.class).putExtra("lore_id", "101");
        Activity detail = Robolectric.buildActivity(LoreDetailActivity.class, intent).setup().get();
        // runUntil returns true as soon as the title is among the visible texts, polling the
        // looper for up to 10 s.
        assertTrue(Screens.runUntil(10000, () -> Screens.texts(detail).contains("银杏为什么秋天变黄")));
        detail.findViewById(R.id.iv_share).performClick();
        Activity card = Screens.next(5000);
        // A fixed 500 ms run with a condition that never holds, giving the card time to settle
        // before its grid is used.
        Screens.runUntil(500, () -> false);
        GridView platforms = card.findViewById(R.id.gv_share);
        // Position 0 is the first platform. The null view and id 0 are enough for performItemClick
        // to call the grid's item listener.
        platforms.performItemClick(null, 0, 0);

        Activity share = Screens.next(5000);
        assertEquals(ShareActionActivity.class, share.getClass());
        // The position extra carries the tapped index (0). The bitmap extra carries the card
        // picture as a non-empty byte array.
        assertEquals(0, share.getIntent().getIntExtra("position", -1));
        assertTrue(share.getIntent().getByteArrayExtra("bitmap").length > 0);
        assertTrue(Screens.runUntil(3000, share::isFinishing));
        // The toast uses a custom layout, so its text is read from tv_toast_content inside the
        // toast's view.
        assertEquals("分享失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString());
    }
}
