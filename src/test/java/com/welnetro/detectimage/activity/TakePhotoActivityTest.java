/*
 * Feeds a generated JPEG to the camera through DetectTesting.cameraSees, taps the shutter, and
 * checks what the app does with the picture. From the plant button, the file handed to
 * DiscerningActivity in its "data" extra is decoded and measured. From the face button, the
 * recognition ends on DetectFailureActivity. NATIVE graphics mode makes Bitmap draw, encode and
 * decode real pixels, which both the photo builder and the size checks rely on.
 */
package com.welnetro.detectimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.cameraview.CameraView;
import com.welnetro.detectimage.DetectTesting;
import com.welnetro.detectimage.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** A photo from the camera, a quarter of its size and at most 1 MB, goes to recognition; one not recognised. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoActivityTest {

    @After
    public void detachCamera() {
        // setDevicePicture is a static call, so the picture would outlive the test; clearing it
        // keeps the next test's camera from seeing the old photo.
        CameraView.setDevicePicture(null);
    }

    @Test
    public void photoIsCompressedAndSent() throws Exception {
        StandInServer.start();
        DetectTesting.cameraSees(photo(2000, 1600));
        TakePhotoActivity camera = DetectTesting.camera(R.id.tv_detect_plant);
        camera.findViewById(R.id.take_picture).performClick();
        // The longest wait in these tests: the 2000 × 1600 photo is scaled and re-encoded before
        // DiscerningActivity starts.
        Activity discerning = Screens.next(10000);
        assertTrue(discerning instanceof DiscerningActivity);
        // Type 1 is what the plant button passes on here; getIntExtra's fallback of 0 would mean
        // it was never set.
        assertEquals(1, discerning.getIntent().getIntExtra("type", 0));
        File sent = new File(discerning.getIntent().getStringExtra("data"));
        assertTrue(sent.length() > 0 && sent.length() <= 1024 * 1024);
        Bitmap picture = BitmapFactory.decodeByteArray(Files.readAllBytes(sent.toPath()), 0, (int) sent.length());
        // A quarter of the size means each side divided by four: 2000 / 4 = 500 wide and 1600 / 4
        // = 400 high.
        assertEquals(500, picture.getWidth());
        assertEquals(400, picture.getHeight());
    }

    @Test
    public void unknownFaceIsNotRecognised() throws Exception {
        StandInServer.start();
        // The same disc-on-sky picture, this time sent from the face button, is expected to come
        // back unrecognised.
        DetectTesting.cameraSees(photo(400, 400));
        TakePhotoActivity camera = DetectTesting.camera(R.id.tv_detect_face);
        camera.findViewById(R.id.take_picture).performClick();
        Activity failure = DetectTesting.recognised();
        assertTrue(failure instanceof DetectFailureActivity);
        assertTrue(Screens.texts(failure).contains("动动暂时无法识别，请重试"));
    }

    /** A JPEG photo: a disc on a sky. */
    private static byte[] photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(120, 170, 230));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 80, 120));
        // The disc is centred with radius height/4, so it is half the height across: 1600 high
        // gives a radius of 400 in a 2000-wide frame.
        canvas.drawCircle(width / 2f, height / 2f, height / 4f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The JPEG at quality 95 is the byte array cameraSees hands to the camera.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }
}
