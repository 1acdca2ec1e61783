/*
 * Shows the pictures of one wiki entry in a swipeable pager and lets the user share or save the
 * current picture. onCreate checks the intent extras and then checks the network, which may wait
 * on a dialog. requestImageList fetches the entry's picture list with Volley, and parseImageList
 * cleans it, rewrites each URL to a resized form and installs an ImagePagerAdapter. The adapter
 * loads each page with Glide and records finished positions in loadedPages, which the page
 * listener reads to show or hide the progress bar. Saving downloads through Glide, copies the file
 * on a worker thread and reports back through MessageHandler.
 */
package com.welnetro.wiki.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.base.view.ConfirmDialog;
import com.welnetro.wiki.bean.Img;
import com.welnetro.wiki.util.CommonUtils;
import com.welnetro.wiki.util.transform.CubePageTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered under this path so the screen can be opened through the router by path as well as by
 * class.
 */
@Route(path = "/app/BrowserPicActivity")
public class BrowserPicActivity extends BaseActivity implements DialogInterface.OnClickListener,
        ViewPager.OnPageChangeListener, Response.Listener<JSONObject>, Response.ErrorListener {


    private ViewPager viewPager;
    private TextView pageNumberText;
    private TextView docTitleView;
    private ProgressBar progressBar;
    private ImageView moreButton;

    /**
     * URL-encoded entry title, sent as the objectid query value; it stays null if encoding fails,
     * and onCreate then closes the screen.
     */
    private String encodedDoc;
    private String entryTitle;
    /**
     * Pictures shown by the pager, in server order, with empty-URL entries dropped and URLs
     * rewritten to the resized form; each successful parse replaces it.
     */
    private List<Img> imageList;
    /**
     * Picture the caller wants shown first; it is compared with the raw server URLs to choose the
     * start page, and is rewritten to the resized form only when shown alone.
     */
    private String imageUrl;
    /**
     * Null when external storage isn't mounted; checkPermissionAndSave refuses to save in that
     * case.
     */
    private File imageDir;
    private AlertDialog moreDialog;
    /**
     * From the "type" extra, default 0: type 0 needs a url and opens on the matching picture, type
     * 1 always opens on the first picture.
     */
    private int sourceType;

    /**
     * Positions whose image request has finished, whether it succeeded or failed; each new
     * ImagePagerAdapter recreates it empty.
     */
    private List<Integer> loadedPages;
    private MessageHandler messageHandler;
    @BindView(R.id.tv_total)
    TextView tvTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry title is required for every type, because the picture list is requested by
        // title.
        entryTitle = getIntent().getStringExtra("doc");
        if (TextUtils.isEmpty(entryTitle)) {
            ToastUtils.showToast("词条为空");
            finish();
            return;
        }
        imageUrl = getIntent().getStringExtra("url");
        // Only type 0 needs a start URL; other types may arrive without one.
        sourceType = getIntent().getIntExtra("type", 0);
        if (TextUtils.isEmpty(imageUrl) && sourceType == 0) {
            ToastUtils.showToast("网址为空");
            finish();
            return;
        }
        // If encoding throws, encodedDoc stays null and the emptiness check below closes the
        // screen.
        try {
            encodedDoc = URLEncoder.encode(entryTitle, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(encodedDoc)) {
            ToastUtils.showToast("词条为空");
            finish();
            return;
        }
        setContentView(R.layout.content_browser_pic);
        // Binding has to follow setContentView so that the tv_total view exists when tvTotal is
        // looked up.
        ButterKnife.bind(this);
        updateTitle("图片浏览",true);
        viewPager = findViewById(R.id.view_pager);
        pageNumberText = findViewById(R.id.tv);
        docTitleView = findViewById(R.id.tv_doc);
        progressBar = findViewById(R.id.progress_bar);
        moreButton = findViewById(R.id.iv_more);

        docTitleView.setOnClickListener(this);
        docTitleView.setText(entryTitle);
        viewPager.addOnPageChangeListener(this);
        viewPager.setPageTransformer(true, new CubePageTransformer(45.0F));
        moreButton.setOnClickListener(this);


        // The directory is created up front so a later save can write into it directly.
        if (CommonUtils.isExternalStorageMounted()) {
            imageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator
                    +getPackageName()+File.separator+"image"); //sd卡根目录/包名/image
            if (!imageDir.exists()) {
                imageDir.mkdirs();  //创建目录
            }
        }
        // Handler is built here on the main thread, so messages that SaveImageTask posts from its
        // worker thread are handled on the main thread.
        messageHandler = new MessageHandler(this);
        // Loading starts only through the network check, which may wait for the user's choice in a
        // dialog.
        checkNetworkAndLoad((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
    }

    @Override
    public void onResponse(JSONObject response) {
        // Volley delivers the successful JSON here on the main thread, so the pager can be set up
        // directly.
        parseImageList(response);
    }

    /**
     * Built once on the first tap of the more button and reused; the order of the items must match
     * the cases in onClick(DialogInterface, int).
     */
    private void showMoreDialog() {
        moreDialog = new AlertDialog.Builder(this)
                .setItems(new String[]{"作为表情发给微信好友", "分享给微信好友", "保存图片"}, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped item; the position is read at tap time, so the action
        // applies to the page visible then.
        int position = viewPager.getCurrentItem();
        switch (which) {
            case 0:
                //作为表情分享给微信好友
                ARouter.getInstance()
                        .build("/share/ShareActionActivity")
                        .withString("image_url", imageList.get(position).getImgUrl())
                        .withBoolean("weixin_gif_mode", true)
                        .navigation();
                break;
            case 1:
                //分享给微信好友
                ARouter.getInstance()
                        .build("/share/ShareActionActivity")
                        .withString("image_url", imageList.get(position).getImgUrl())
                        .withBoolean("weixin_pic_mode", true)
                        .navigation();
                break;
            case 2:
                //保存
                checkPermissionAndSave(position);
                break;
        }
    }

    /**
     * With no active network, "retry" calls this method again and "cancel" closes the screen; on a
     * mobile connection, loading waits until the user accepts the data cost; any other connection
     * type loads straight away.
     */
    private void checkNetworkAndLoad(final ConnectivityManager cm) {
        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            //无网络
            final ConfirmDialog dialog = new ConfirmDialog(this, "当前无网络", "重试", "取消");
            dialog.setCancelable(true);
            dialog.setOkListener(new ConfirmDialog.OkListener() {
                @Override
                public void onOkClick() {
                    // Each retry checks again from the start, so with still no network another
                    // dialog appears.
                    checkNetworkAndLoad(cm);
                }
            });
            dialog.setCancelListener(new ConfirmDialog.CancelListener() {
                @Override
                public void onCancelClick() {
                    finish();
                }
            });
            dialog.show();
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            //流量网络
            final ConfirmDialog dialog = new ConfirmDialog(this, "当前非wifi网络，查看大图会消耗手机流量", "确定", "取消");
            dialog.setCancelable(true);
            dialog.setOkListener(new ConfirmDialog.OkListener() {
                @Override
                public void onOkClick() {
                    requestImageList();
                }
            });
            dialog.setCancelListener(new ConfirmDialog.CancelListener() {
                @Override
                public void onCancelClick() {
                    finish();
                }
            });
            dialog.show();
        } else {
            requestImageList();
        }
    }

    private void requestImageList() {
        // The progress bar stays visible until the request fails or the pager's first image
        // finishes.
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest req = new JsonObjectRequest(
                Request.Method.GET,
                "http://api.docpics.example/docPicDealNew.do?action=execute&objectid=" + encodedDoc,
                (JSONObject) null,
                this,
                this
        );
        // Tagged with the activity so onDestroy can cancel every pending request for this screen.
        req.setTag(this);
        VolleyUtils.getRequestQueue().add(req);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.INVISIBLE);
        // A network failure and a bad response both end in the same retry-or-close dialog.
        showLoadError();
    }

    /**
     * Accepts only status "1" with statusCode "200" and a non-empty imgList; any other response
     * shows the load error dialog.
     */
    public void parseImageList(JSONObject json) {
        String status = json.optString("status");
        if (status.equals("1")) {
            if (!json.optString("statusCode").equals("200")) {
                showLoadError();
                return;
            }
            JSONArray arr = json.optJSONArray("imgList");
            if (arr == null) {
                showLoadError();
                return;
            }
            Gson gson = new Gson();
            // A JSON array that holds no items gives an empty list, which the next check treats as
            // a failure.
            imageList = gson.fromJson(arr.toString(), new TypeToken<List<Img>>() {
            }.getType());
            if (imageList == null || imageList.size() == 0) {
                showLoadError();
                return;
            }
            // Removing an item shifts the rest left, so i is stepped back to check the item that
            // moved into the slot; for [A, "", B] with imageUrl B, index 1 is removed, B is
            // checked at index 1 and anchor becomes 1.
            int anchor = -1;
            for (int i = 0; i < imageList.size(); i++) {
                String url = imageList.get(i).getImgUrl();
                if (TextUtils.isEmpty(url)) {
                    imageList.remove(i);
                    i--;
                } else {
                    if (url.equals(imageUrl)) {
                        anchor = i;
                    }
                }
            }
            //图片地址统一换成 _02_640_360 尺寸
            for (Img img : imageList) {
                String url = img.getImgUrl();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                int lastPoint = url.lastIndexOf(".");
                if (lastPoint != -1) {
                    img.setImgUrl(url.substring(0, lastPoint) + "_02_640_360"
                            + url.substring(url.lastIndexOf(".")));
                }
            }
            // Type 1 ignores the anchor and always opens on page 1 of n.
            if (sourceType == 1) {
                viewPager.setAdapter(new ImagePagerAdapter());
                viewPager.setCurrentItem(0);
                pageNumberText.setText(String.valueOf(1));
                tvTotal.setText("/" + imageList.size());
            } else {
                // The anchor was matched against the URLs before rewriting, so imageUrl must be
                // given in the server's raw form to be found.
                if (anchor == -1) {
                    showSingleImage();
                } else {
                    viewPager.setAdapter(new ImagePagerAdapter());
                    viewPager.setCurrentItem(anchor);
                    pageNumberText.setText(String.valueOf(anchor + 1));
                    tvTotal.setText("/" + imageList.size());
                }
            }
            // The more button becomes visible only after a successful parse; the long-press
            // handler checks this visibility before opening the menu.
            moreButton.setVisibility(View.VISIBLE);
        } else {
            showLoadError();
        }
    }


    //有时候需要查看的图片没有在后台返回的列表中，这时候改为查看单张图片
    private void showSingleImage() {
        // The page counter is hidden because there is a single page; tvTotal is not changed here.
        pageNumberText.setVisibility(View.INVISIBLE);
        if (imageList != null) {
            imageList.clear();
        } else {
            imageList = new ArrayList<>();
        }
        // The same rewrite as the list URLs, for example "x/a.png" to "x/a_02_640_360.png", so the
        // single picture is loaded in the resized form.
        int lastPoint = imageUrl.lastIndexOf(".");
        if (lastPoint != -1) {
            imageUrl = imageUrl.substring(0, lastPoint) + "_02_640_360"
                    + imageUrl.substring(imageUrl.lastIndexOf("."));
        }
        imageList.add(new Img(imageUrl, ""));
        viewPager.setAdapter(new ImagePagerAdapter());
    }

    //获取图片列表失败
    private void showLoadError() {
        // Retry sends the same request again; cancel closes the screen.
        ConfirmDialog dialog = new ConfirmDialog(this, "图片获取失败", "重试", "取消");
        dialog.setCancelable(true);
        dialog.setOkListener(new ConfirmDialog.OkListener() {
            @Override
            public void onOkClick() {
                requestImageList();
            }
        });
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void onCancelClick() {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The progress bar shows on a newly selected page only while that page's image request is
        // still running.
        if (loadedPages.contains(position)) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        pageNumberText.setText(String.valueOf(position + 1));
        tvTotal.setText("/" + imageList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; this method then handles the more button
        // and the entry title.
        super.onClick(v);
        if (v == moreButton) {
            if (moreDialog == null) {
                showMoreDialog();
            }
            moreDialog.show();
        } else if (v == docTitleView) {
            Intent it = new Intent(this, EntryDetailActivity.class);
            it.putExtra("entry", entryTitle);
            startActivity(it);
            // The viewer closes once the entry detail screen is opened.
            finish();
        }
    }

    /**
     * Saves at once when the write permission is granted; otherwise it asks for it with request
     * code 10, after an explanation dialog if the system advises one.
     */
    private void checkPermissionAndSave(int position) {
        if (imageDir == null) {
            ToastUtils.showToast("SD卡不存在");
            return;
        }
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            saveImage(position);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(this)
                    .setMessage("下载图片")
                    .setMessage("没有SD卡写权限，无法保存图片！")
                    .setPositiveButton("点我去给权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 10 must match the check in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(BrowserPicActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                        }
                    })
                    .create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After a grant, the page current at that moment is saved; any other result, including
        // results for other request codes, shows the denial toast.
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveImage(viewPager.getCurrentItem());
        } else {
            Toast.makeText(this, "权限被拒", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveImage(int position) {
        // Saving is not possible until a picture list exists.
        if (imageList == null) {
            return;
        }
        Glide
                .with(this)
                .load(imageList.get(position).getImgUrl())
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onStart() {
                        ToastUtils.showToast("下载中");
                    }

                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        if (resource == null || !resource.exists()) {
                            ToastUtils.showToast("下载失败");
                            return;
                        }
                        // Glide's cache name is used, with ".jpg" added when missing; for example
                        // "abc" becomes "abc.jpg", and an empty name is replaced by the current
                        // time in milliseconds.
                        String fileName = resource.getName();
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = String.valueOf(System.currentTimeMillis());
                        }
                        if (!fileName.endsWith(".jpg")) {
                            fileName += ".jpg";
                        }
                        final File saveFile = new File(imageDir, fileName);
                        // A file of the same name and length already in imageDir counts as saved
                        // before, so no copy is made.
                        if (saveFile.exists() && saveFile.length() == resource.length()) {
                            ToastUtils.showToast("图片已经保存过，路径为SD卡根目录/"
                                    + getPackageName() + "/image/" + saveFile.getName());
                            return;
                        }
                        // The copy runs on its own thread; its result comes back to the main
                        // thread through messageHandler.
                        new Thread(new SaveImageTask(resource)).start();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        ToastUtils.showToast("下载失败");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Drops any list request still queued or running, so no callback reaches this finished
        // activity.
        VolleyUtils.getRequestQueue().cancelAll(this);
        super.onDestroy();
    }


    /**
     * Holds the activity only weakly, so a message that arrives after the activity is gone is
     * dropped.
     */
    static class MessageHandler extends Handler {
        final WeakReference<BrowserPicActivity> activityRef;

        public MessageHandler(BrowserPicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // what 0 carries the saved File: show its path and ask the media scanner to index it;
            // what 1 carries an error text to show.
            if (msg.what == 0) {
                File targetFile = (File) msg.obj;
                String tips = "文件已保存在SD卡根目录/" +
                        activity.getPackageName() + "/image/" +
                        targetFile.getName();
                ToastUtils.showToast(tips);
                // The broadcast lets the gallery find the new file without waiting for a full
                // media scan.
                activity.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(targetFile)
                ));
            } else if (msg.what == 1) {
                ToastUtils.showToast(msg.obj.toString());
            }
        }
    }

    /**
     * Copies a downloaded file into imageDir as name + ".jpg" and posts either a what 0 message
     * with the new File or a what 1 message with an error text.
     */
    class SaveImageTask implements Runnable {
        private final File sourceFile;

        public SaveImageTask(File sourceFile) {
            this.sourceFile = sourceFile;
        }

        @Override
        public void run() {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(sourceFile);
                // The name is always given ".jpg", so "abc" is saved as "abc.jpg".
                File saveFile = new File(imageDir, sourceFile.getName() + ".jpg");
                fos = new FileOutputStream(saveFile);
                int len;
                // Copies 1 KB at a time until read returns -1 at end of file.
                byte[] buff = new byte[1024];
                while ((len = fis.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                }
                fos.flush();
                messageHandler.sendMessage(messageHandler.obtainMessage(0, saveFile));
            } catch (FileNotFoundException e) {
                messageHandler.sendMessage(messageHandler.obtainMessage(1, "文件无法写入"));
                e.printStackTrace();
            } catch (IOException e) {
                messageHandler.sendMessage(messageHandler.obtainMessage(1, "IO异常"));
                e.printStackTrace();
            } finally {
                // Both streams are closed whether or not the copy succeeded.
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates one PhotoView per page and sizes itself from imageList, so the list must be set
     * before the adapter is installed.
     */
    class ImagePagerAdapter extends PagerAdapter {
        public ImagePagerAdapter() {
            // A new adapter means a new list, so the recorded positions from the previous one are
            // cleared.
            loadedPages = new LinkedList<>();
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets its own zoomable view, built on demand and removed again in
            // destroyItem.
            final PhotoView photoView = new PhotoView(BrowserPicActivity.this);
            photoView.setEnable(true);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens the same menu as the more button, but only once a list
                    // has loaded successfully.
                    if (moreButton.getVisibility() == View.VISIBLE) {
                        onClick(moreButton);
                    }
                    return true;
                }
            });
            loadPhoto(position, photoView);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The cast makes remove take the Integer as an object to remove, not as an index into
            // the list.
            loadedPages.remove((Integer) position);
        }

        /**
         * Loads one page and records its position in loadedPages when the request ends; the
         * progress bar is hidden only if that page is the one on screen.
         */
        private void loadPhoto(final int position, final PhotoView photoView) {
            Glide
                    .with(BrowserPicActivity.this)
                    .load(imageList.get(position).getImgUrl())
                    .error(com.welnetro.lore.R.drawable.default_news_cat_pic)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<GlideDrawable> target, boolean isFirstResource) {
                            // After a failure, tapping the picture starts the load again.
                            photoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadPhoto(position, photoView);
                                }
                            });
                            loadedPages.add(position);
                            if (position == viewPager.getCurrentItem()) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            // Returning false lets Glide show the error drawable set above.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource,
                                                       String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            // After a success, the retry click from any earlier failure is
                            // removed.
                            photoView.setOnClickListener(null);
                            loadedPages.add(position);
                            if (position == viewPager.getCurrentItem()) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            // Returning false lets Glide put the drawable into the view as usual.
                            return false;
                        }
                    })
                    .into(photoView);
        }
    }

}
