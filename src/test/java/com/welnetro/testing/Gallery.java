package com.welnetro.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lzy.imagepicker.ui.ImageGridActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The phone's gallery holding one photo, and the image picker (ImagePicker's stand-in) the app opens on it. */
public final class Gallery {
    private Gallery() {
    }

    /** A photo taken before: a JPEG file that the gallery (the media store) lists. */
    public static File photo() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        holds(file);
        return file;
    }

    /** The gallery (the media store) lists file as its one photo. */
    public static void holds(File file) {
        Store.photo = file;
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
    }

    /** The media store's image table: the one photo. */
    public static class Store extends ContentProvider {
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{photo.getAbsolutePath(), photo.getName()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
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

    /** The picker that opener just started: taps the photo (after the camera cell) and hands the picker's result to opener. */
    public static void pickFirst(Activity opener) {
        Intent[] started = new Intent[1];
        Screens.runUntil(2000, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("no picker opened", started[0]);
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, started[0]).setup().get();
        GridView grid = grid(picker.getWindow().getDecorView());
        grid.performItemClick(null, 1, 1);
        shadowOf(opener).receiveResult(started[0], shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The first grid on the screen under view. */
    public static GridView grid(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = grid(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
