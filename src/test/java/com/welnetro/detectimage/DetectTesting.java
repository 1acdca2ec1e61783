package com.welnetro.detectimage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.google.android.cameraview.CameraView;
import com.welnetro.detectimage.activity.ChatActivity;
import com.welnetro.detectimage.activity.DiscerningActivity;
import com.welnetro.detectimage.activity.TakePhotoActivity;
import com.welnetro.testing.Gallery;
import com.welnetro.testing.Screens;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The way to recognition the tests share: the chat's buttons, the camera or the gallery, the upload. */
public final class DetectTesting {
    private DetectTesting() {
    }

    /**
     * Opens the chat as the manifest declares it (nothing in the app opens it) and taps button: the camera screen, with
     * the camera permission granted before.
     */
    public static TakePhotoActivity camera(int button) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertTrue(Screens.runUntil(2000, () -> chat.findViewById(button) != null));
        chat.findViewById(button).performClick();
        return (TakePhotoActivity) Screens.next(2000);
    }

    /** A device with a camera app and a camera that captures picture. */
    public static void cameraSees(byte[] picture) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.camera";
        app.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
        CameraView.setDevicePicture(picture);
    }

    /** Puts picture (a test resource under /detect) in the gallery and picks it there; returns the answer's screen. */
    public static Activity pick(TakePhotoActivity camera, String picture) throws IOException {
        File file = new File(camera.getFilesDir(), picture);
        try (InputStream in = DetectTesting.class.getResourceAsStream("/detect/" + picture)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Gallery.holds(file);
        camera.findViewById(R.id.tv_select).performClick();
        Activity picker = Screens.next(2000);
        Gallery.grid(picker.getWindow().getDecorView()).performItemClick(null, 0, 0);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return recognised();
    }

    /** The recognition screen opened with the picture uploads it and opens the screen for the answer. */
    public static Activity recognised() {
        assertTrue(Screens.next(5000) instanceof DiscerningActivity);
        return Screens.next(10000);
    }
}
