package com.welnetro.lore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The share button of a card's detail page renders the card to share, with its column, text and a QR code of the card's share link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ShareCardActivityTest {

    @Test
    public void shareButtonRendersTheCardWithQrCode() throws Exception {
        StandInServer.start();
        // Resets AppInitProvider's static loggedIn flag before loggedIn below sets the provider up
        // again.
        AppInitProvider.loggedIn = false;
        LoreDetailActivityTest.loggedIn("iden-2001", "小林");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoreDetailActivity.class).putExtra("lore_id", "101");
        Activity detail = Robolectric.buildActivity(LoreDetailActivity.class, intent).setup().get();
        assertTrue(Screens.runUntil(10000, () -> Screens.texts(detail).contains("银杏为什么秋天变黄")));
        detail.findViewById(R.id.iv_share).performClick();
        Activity card = Screens.next(5000);
        assertNotNull("no share card", card);
        assertEquals(ShareCardActivity.class, card.getClass());
        // Gives the share card 500 ms of queued work to render before its texts and image are
        // read.
        Screens.runUntil(500, () -> false);
        assertTrue(Screens.texts(card).containsAll(Arrays.asList("#植物学#", "银杏为什么秋天变黄", "叶绿素分解后，叶黄素的颜色显露出来。")));
        // The user line begins with the nick 小林 and may continue with more text, so only its start
        // is checked.
        assertTrue(Screens.texts(card).stream().anyMatch(t -> t.startsWith("小林")));
        ImageView qr = card.findViewById(R.id.iv_qr_code);
        // The QR code must be a BitmapDrawable; any other drawable makes this cast fail the test.
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Copies every pixel as an ARGB int, with the bitmap width as row stride, which is the
        // layout RGBLuminanceSource takes.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns luminance into black and white; MultiFormatReader throws
        // NotFoundException if it finds no code, which fails the test.
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("http://share.example/detail/7/101", new MultiFormatReader().decode(read).getText());
    }
}
