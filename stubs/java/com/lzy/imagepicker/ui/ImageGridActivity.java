// Stand-in for lzy ImagePicker 0.6.x (com.lzy.widget:imagepicker, JCenter only; not on Maven Central): the picking screen.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images (newest first) in a grid, with a camera cell first when
 * ImagePicker.isShowCamera. In single mode a tap picks the image; in multi mode taps toggle up to
 * selectLimit images and "完成" returns them. When isCrop is set in single mode, the picked image
 * is cropped automatically: the largest centred area with the focusWidth:focusHeight aspect,
 * scaled to outPutX x outPutY and saved as a JPEG in the app's cache. The result is returned with
 * result code ImagePicker.RESULT_CODE_ITEMS and the ArrayList of ImageItem under
 * ImagePicker.EXTRA_RESULT_ITEMS.
 */
public class ImageGridActivity extends Activity {

    private static final int REQUEST_CAMERA = 1001;

    private final List<ImageItem> images = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private ImagePicker imagePicker;
    private GridAdapter adapter;
    private TextView doneButton;
    private Uri cameraUri;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePicker = ImagePicker.getInstance();
        float density = getResources().getDisplayMetrics().density;
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout topBar = new LinearLayout(this);
        topBar.setBackgroundColor(0xff303135);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        TextView back = barText("返回", pad);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.addView(back);
        TextView title = barText("图片", pad);
        topBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        doneButton = barText("完成", pad);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnItems(selected);
            }
        });
        doneButton.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
        topBar.addView(doneButton);
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(position);
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        loadImages();
        updateDoneButton();
    }

    private TextView barText(String text, int pad) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setPadding(pad, 0, pad, 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    private void loadImages() {
        images.clear();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                ImageItem item = new ImageItem();
                item.path = path;
                item.name = cursor.getString(1);
                images.add(item);
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
    }

    private int cameraCells() {
        return imagePicker.isShowCamera() ? 1 : 0;
    }

    private void onCellClick(int position) {
        if (position < cameraCells()) {
            takePicture();
            return;
        }
        ImageItem item = images.get(position - cameraCells());
        if (imagePicker.isMultiMode()) {
            if (selected.contains(item)) {
                selected.remove(item);
            } else if (selected.size() < imagePicker.getSelectLimit()) {
                selected.add(item);
            } else {
                Toast.makeText(this, "最多选择" + imagePicker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
            }
            updateDoneButton();
            adapter.notifyDataSetChanged();
        } else {
            pickSingle(item);
        }
    }

    private void updateDoneButton() {
        doneButton.setText(selected.isEmpty() ? "完成" : "完成(" + selected.size() + "/" + imagePicker.getSelectLimit() + ")");
        doneButton.setEnabled(!selected.isEmpty());
    }

    private void pickSingle(ImageItem item) {
        ArrayList<ImageItem> result = new ArrayList<>();
        if (imagePicker.isCrop()) {
            ImageItem cropped = crop(item);
            if (cropped == null) {
                Toast.makeText(this, "图片裁剪失败", Toast.LENGTH_SHORT).show();
                return;
            }
            result.add(cropped);
        } else {
            result.add(item);
        }
        returnItems(result);
    }

    private void returnItems(ArrayList<ImageItem> items) {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(items));
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    /** Crops the centred focusWidth:focusHeight area, scales it to outPutX x outPutY and saves it. */
    private ImageItem crop(ImageItem item) {
        // Unlike the library, whose picker opens a crop screen where the user moves the frame,
        // this stub never shows a crop screen. It also never reads getStyle or isSaveRectangle, so
        // a CIRCLE style still gives a plain rectangular JPEG.
        Bitmap source = BitmapFactory.decodeFile(item.path);
        if (source == null) {
            return null;
        }
        int outX = Math.max(1, imagePicker.getOutPutX());
        int outY = Math.max(1, imagePicker.getOutPutY());
        float aspect = (float) Math.max(1, imagePicker.getFocusWidth()) / Math.max(1, imagePicker.getFocusHeight());
        int width = source.getWidth();
        int height = Math.round(width / aspect);
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = Math.round(height * aspect);
        }
        Bitmap area = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        Bitmap scaled = Bitmap.createScaledBitmap(area, outX, outY, true);
        File dir = new File(getCacheDir(), "ImagePicker");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        ImageItem cropped = new ImageItem();
        cropped.path = file.getAbsolutePath();
        cropped.name = file.getName();
        return cropped;
    }

    /** Asks the camera app to save a photo into the media store. */
    private void takePicture() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            cameraUri = null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraUri == null || intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || cameraUri == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            getContentResolver().delete(cameraUri, null, null);
            return;
        }
        String path = null;
        String name = null;
        try (Cursor cursor = getContentResolver().query(cameraUri,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
                name = cursor.getString(1);
            }
        }
        if (path == null) {
            return;
        }
        ImageItem item = new ImageItem();
        item.path = path;
        item.name = name;
        if (imagePicker.isMultiMode()) {
            images.add(0, item);
            if (selected.size() < imagePicker.getSelectLimit()) {
                selected.add(item);
            }
            updateDoneButton();
            adapter.notifyDataSetChanged();
        } else {
            pickSingle(item);
        }
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size() + cameraCells();
        }

        @Override
        public Object getItem(int position) {
            return position < cameraCells() ? null : images.get(position - cameraCells());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = new FrameLayout(ImageGridActivity.this);
            cell.setLayoutParams(new AbsListLayoutParams(cellSize));
            if (position < cameraCells()) {
                TextView camera = new TextView(ImageGridActivity.this);
                camera.setText("拍照");
                camera.setGravity(Gravity.CENTER);
                camera.setTextColor(Color.WHITE);
                camera.setBackgroundColor(0xff3c3c3c);
                cell.addView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return cell;
            }
            ImageItem item = images.get(position - cameraCells());
            ImageView image = new ImageView(ImageGridActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (imagePicker.getImageLoader() != null) {
                imagePicker.getImageLoader().displayImage(ImageGridActivity.this, item.path, image, cellSize, cellSize);
            }
            if (imagePicker.isMultiMode() && selected.contains(item)) {
                View mask = new View(ImageGridActivity.this);
                mask.setBackgroundColor(0x88000000);
                cell.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView check = new TextView(ImageGridActivity.this);
                check.setText("✓");
                check.setTextColor(Color.WHITE);
                check.setTextSize(20);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            return cell;
        }
    }

    /** Square grid cells. */
    private static class AbsListLayoutParams extends android.widget.AbsListView.LayoutParams {
        AbsListLayoutParams(int size) {
            super(size, size);
        }
    }
}
