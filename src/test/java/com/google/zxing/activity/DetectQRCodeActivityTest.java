package com.google.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welnetro.baike3g.R;
import com.welnetro.detectimage.DetectTesting;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.ContentTesting;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** The feed's scan button (signed in) opens the QR-login scanner; the picture it takes goes to the QR-login endpoint. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class DetectQRCodeActivityTest {

    @After
    public void noCamera() {
        CameraView.setDevicePicture(null);
    }

    /** A PNG picture of the QR code of text, as zxing encodes it. */
    private static byte[] qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    @Test
    public void scannedLoginCodeIsConfirmedForTheUserAndAForeignOneRefused() throws Exception {
        StandInServer server = StandInServer.start();
        ContentTesting.signedIn("iden-2001", "小红");
        // the device: a camera app, camera permission, and the camera sees a QR code that is not the server's
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DetectTesting.cameraSees(qr("qrlogin-000000"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View scan = main.findViewById(R.id.iv_qr_code);
        assertTrue(Screens.runUntil(5000, scan::isShown));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        scan.performClick();
        Activity scanner = Screens.next(5000);
        assertEquals(DetectQRCodeActivity.class, scanner.getClass());
        assertTrue(Screens.texts(scanner).contains("扫码登录"));

        // the scanner's back key takes the picture: a code the server never issued is refused, the scanner stays
        scanner.onBackPressed();
        assertTrue(Screens.runUntil(10000, () -> "二维码已失效".equals(toast())));
        assertFalse(scanner.isFinishing());

        // the login page's code: the server logs that page in as the user, the scanner closes
        CameraView.setDevicePicture(qr("qrlogin-5f2a9c"));
        scanner.onBackPressed();
        assertTrue(Screens.runUntil(10000, scanner::isFinishing));
        assertEquals("登录成功", toast());
        assertEquals("iden-2001", server.data.getAsJsonObject("account_qrcodes").get("qrlogin-5f2a9c").getAsString());
    }
}
