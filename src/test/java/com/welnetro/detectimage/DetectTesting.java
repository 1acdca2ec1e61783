package com.welnetro.detectimage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.android.cameraview.CameraView;
import com.welnetro.detectimage.activity.ChatActivity;
import com.welnetro.detectimage.activity.DiscerningActivity;
import com.welnetro.detectimage.activity.TakePhotoActivity;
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
        Robolectric.buildContentProvider(Gallery.class).create("media").get().file = file;
        camera.findViewById(R.id.tv_select).performClick();
        Activity picker = Screens.next(2000);
        find(picker.getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return recognised();
    }

    /** The recognition screen opened with the picture uploads it and opens the screen for the answer. */
    public static Activity recognised() {
        assertTrue(Screens.next(5000) instanceof DiscerningActivity);
        return Screens.next(10000);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The device's media store, holding one image. */
    public static class Gallery extends ContentProvider {
        File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{file.getAbsolutePath(), file.getName()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
