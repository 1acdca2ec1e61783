/*
 * Shows a swipeable gallery of images passed in as a JSON string extra and saves the image on
 * screen to a folder on external storage. onCreate parses the "pic" extra into LoreImageBean
 * items, hands them to ImagePagerAdapter and opens at the "position" extra, and page changes
 * refresh the index and caption labels. Saving runs saveImage (storage and permission checks),
 * then downloadImage (Glide fetches the file), then SaveImageTask on a new thread, which copies
 * the bytes and reports back through ImageHandler. saveDir is set once in onCreate and is read by
 * both the duplicate check and the copy task.
 */
package com.welnetro.lore.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.alibaba.android.arouter.facade.annotation.Route
import com.bm.library.PhotoView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.EventTracker
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.lore.R
import com.welnetro.lore.bean.LoreImageBean
import com.welnetro.lore.view.CubePageTransformer
import kotlinx.android.synthetic.main.activity_view_image.*
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * des: 详情界面浏览大图
 */
@Route(path = "/Lore/ViewImageActivity")
class ViewImageActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    /**
     * Read only in onDestroy, to pick which cancel event to send.
     */
    private val type: String? by lazy {
        intent.getStringExtra("type")
    }
    private val pics: String? by lazy {
        intent.getStringExtra("pic")
    }
    /**
     * Zero-based index of the first page shown; it is 0 when the extra is absent.
     */
    private val position: Int by lazy {
        intent.getIntExtra("position",0)
    }
    /**
     * Stays null until onCreate parses it; later code dereferences it with !!, so it relies on
     * that parse having run.
     */
    private var imageList: List<LoreImageBean>? = null
    /**
     * Stays null when external storage is not mounted, which saveImage checks before anything
     * else.
     */
    private var saveDir: File? = null
    private var handler: ImageHandler? = null

    /**
     * Turns the zero-based page into a one-based label, e.g. page 2 of a 5-item list shows "3/5".
     */
    override fun onPageSelected(position: Int) {
        tv_index.text = "" + (position + 1) + "/" + imageList!!.size
        tv_desc.text = imageList!![position].title
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_image)
        updateTitle("浏览大图", true)
        if (!isNetworkConnected()) {
            ToastUtils.showToast("请检查网络连接")
        }
        // On malformed JSON the activity finishes and returns early, so no views are wired to a
        // list that was never built.
        imageList = try {
            Gson().fromJson<List<LoreImageBean>>(pics, ImageListTypeToken().type)
        } catch (e: JsonParseException) {
            ToastUtils.showToast("图片错误")
            finish()
            return
        }
        iv_save.setOnClickListener(this)
        // One progress_bar is shared by every page the adapter creates.
        viewpager.adapter = ImagePagerAdapter(this, imageList!!, progress_bar)
        viewpager.currentItem = position
        val screenWidth = resources.displayMetrics.widthPixels
        viewpager.setPageTransformer(false, CubePageTransformer(screenWidth.toFloat()))
        // The page-change listener fires only on later changes, so the labels for the starting
        // page are set here directly.
        tv_index.text = "" + (position + 1) + "/" + imageList!!.size
        tv_desc.text = imageList!![position].title
        viewpager.addOnPageChangeListener(this)

        // Created on the thread running onCreate, so messages from the save thread are handled
        // back on that thread.
        handler = ImageHandler(this)
        if (AppUtils.isExternalStorageMounted()) {
            // SD卡根目录
            val sdRoot = Environment.getExternalStorageDirectory()
            // Builds <storage root>/<packageName>/image, the same path that the toasts report to
            // the user.
            saveDir = File(sdRoot.absolutePath + File.separator + packageName + File.separator + "image")
            if (!saveDir!!.exists()) {
                saveDir?.mkdirs()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Maps the launch type to a cancel event; a null or unlisted type sends nothing.
        when (type) {
            "lore" -> EventTracker.sendEvent("event_index_lore_pic_cancel")
            "entry" -> EventTracker.sendEvent("event_index_entry_pic_cancel")
            "jiemi" -> EventTracker.sendEvent("event_index_jiemi_pic_cancel")
            "topic" -> EventTracker.sendEvent("event_lore_topic_pic_cancel")
            "lore_detail" -> EventTracker.sendEvent("event_lore_detail_pic_cancel")
        }

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // A null view gives a null id, so neither branch runs.
        when (v?.id) {
            R.id.iv_save -> {
                val currentItem = viewpager.currentItem
                // Saves the page currently on screen; an item without an img URL is skipped
                // silently.
                val img = imageList!![currentItem].img
                if (img != null) {
                    saveImage(img)
                }
            }
            R.id.iv_title_left -> {
                finish()
                EventTracker.sendEvent("event_lore_detail_pic_cancel")
            }
        }
    }

    /**
     * Order is: no saveDir stops here; a granted write permission goes straight to the download;
     * otherwise permission is requested, first through an explanatory dialog when the system says
     * a rationale should be shown.
     */
    private fun saveImage(url: String) {
        if (saveDir == null) {
            ToastUtils.showToast("SD卡不存在")
            return
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // 有读写内存卡的权限
            downloadImage(url)
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder(this).setTitle("下载图片").setMessage("没有SD卡写权限，无法保存图片！")
                        .setPositiveButton("点我去给权限") { _, _ ->
                            ActivityCompat.requestPermissions(this,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
                        }.create().show()
            } else {
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
            }
        }
    }

    /**
     * Glide's downloadOnly fetches the URL into a local File, and the callbacks below report
     * start, failure or the ready file.
     */
    private fun downloadImage(url: String) {
        if (imageList == null) {
            return
        }
        // 异步下载指定URL的图片
        Glide.with(this)
                .load(url)
                .downloadOnly(object : com.bumptech.glide.request.target.SimpleTarget<File>() {
                    override fun onResourceReady(file: File?, glideAnimation: com.bumptech.glide.request.animation.GlideAnimation<in File>) {
                        if (file != null && file.exists()) {
                            // 初始化文件名
                            var fileLab = file.name
                            // Falls back to the current time in milliseconds when the downloaded
                            // file has no name.
                            if (TextUtils.isEmpty(fileLab)) {
                                fileLab = System.currentTimeMillis().toString()
                            }
                            // 判断是否为jpg
                            if (!fileLab.endsWith(".jpg")) {
                                // Appends the extension when missing, e.g. a name "x" becomes
                                // "x.jpg".
                                fileLab = "$fileLab.jpg"
                            }
                            // 创建保存文件的file
                            val savedFile = File(saveDir, fileLab)
                            // A file of the same name and byte length in saveDir counts as already
                            // saved, so no copy is started.
                            if (savedFile.exists() && savedFile.length() == file.length()) {
                                // 判断是否已经保存
                                ToastUtils.showToast("图片已经保存过，路径为SD卡根目录/" + packageName + "/image/" + savedFile.name)
                                return
                            }
                            // 开启一个线程来保存图片
                            Thread(SaveImageTask(file)).start()
                        } else {
                            ToastUtils.showToast("下载失败")
                        }
                    }

                    override fun onStart() {
                        ToastUtils.showToast("下载中")
                    }

                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                        ToastUtils.showToast("下载失败")
                    }
                })
    }

    /**
     * Inner class so it can read saveDir; it copies the downloaded file there under the name
     * file.name + ".jpg", worked out on its own rather than taken from downloadImage.
     */
    inner class SaveImageTask(private val file: File) : Runnable {
        override fun run() {
            var input: FileInputStream? = null
            var output: FileOutputStream? = null
            try {
                input = FileInputStream(file)
                // 创建保存文件的file
                val savedFile = File(saveDir, file.name + ".jpg")
                output = FileOutputStream(savedFile)
                val buff = ByteArray(1024)
                // read returns -1 at end of stream; each write passes only len bytes, so a short
                // final chunk is not padded with stale buffer data.
                var len = input.read(buff)
                while (len != -1) {
                    output.write(buff, 0, len)
                    len = input.read(buff)
                }
                output.flush()
                // The result goes through the handler because the toast and broadcast must run on
                // the handler's thread, not this worker.
                handler?.sendMessage(handler?.obtainMessage(MSG_SUCCESS, savedFile))

            } catch (e: FileNotFoundException) {
                handler?.sendMessage(handler?.obtainMessage(MSG_ERROR, "文件无法写入"))
                e.printStackTrace()
            } catch (e: IOException) {
                handler?.sendMessage(handler?.obtainMessage(MSG_ERROR, "IO异常"))
                e.printStackTrace()
            } finally {
                // Runs on success and on failure; a stream that was never opened is still null and
                // is skipped.
                try {
                    input?.close()
                    output?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Each page is a new PhotoView that also serves as the page key object, which is why
     * isViewFromObject compares by identity.
     */
    internal class ImagePagerAdapter(private val context: Context, private val items: List<LoreImageBean>, val progressBar: ProgressBar) : PagerAdapter() {

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return createPageView(container, position)
        }

        fun createPageView(container: ViewGroup, position: Int): View {
            val view = PhotoView(context)
            //使图片支持缩放平移
            view.setEnable(true)
            //实现图片自适应手机屏幕
            view.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // Shown for every page created and hidden by the Glide listener on success or failure;
            // the ViewPager also builds neighbouring pages, so whichever load finishes first hides
            // it.
            progressBar.visibility = View.VISIBLE
            loadImage(view, items[position].img)
            // Removes the views of any parent the PhotoView already has before it is added to the
            // pager container.
            if (view.parent != null) {
                (view.parent as ViewGroup).removeAllViews()
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Removes the same view that instantiateItem returned as the page key.
            container.removeView(obj as View)
        }

        private fun loadImage(view: ImageView, url: String?) {
            Glide.with(context).load(url)
                    .placeholder(R.drawable.default_entry_pic)
                    .error(R.drawable.default_entry_pic)
                    .dontAnimate()
                    .listener(object : com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable> {
                        override fun onException(e: Exception?, url: String?, target: com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable>?, isFirstResource: Boolean): Boolean {
                            ToastUtils.showToast("图片加载失败")
                            progressBar.visibility = View.GONE
                            // Returning false leaves Glide to apply its own handling, here the
                            // error drawable, to the view.
                            return false
                        }

                        override fun onResourceReady(resource: com.bumptech.glide.load.resource.drawable.GlideDrawable?, url: String?, target: com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                            // Returning false lets Glide put the loaded image into the PhotoView
                            // as usual.
                            progressBar.visibility = View.GONE
                            return false
                        }
                    })
                    .into(view)

        }
    }

    /**
     * The subclass keeps the generic type List<LoreImageBean> at runtime, so Gson builds
     * LoreImageBean items rather than generic maps.
     */
    private class ImageListTypeToken : TypeToken<List<LoreImageBean>>()

    /**
     * Holds the activity weakly so pending messages do not keep it alive; a message arriving after
     * the activity is collected is dropped.
     */
    class ImageHandler(activity: ViewImageActivity) : Handler() {
        private val activityRef: WeakReference<ViewImageActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = activityRef.get()
            if (activity != null) {
                // On success the media scanner broadcast lets the gallery find the newly saved
                // file.
                if (msg.what == MSG_SUCCESS) {
                    val file = msg.obj as File
                    ToastUtils.showToast("文件已保存在SD卡根目录/" + activity.packageName + "/image/" + file.name)
                    // 通知相册更新
                    activity.sendBroadcast(Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                } else if (msg.what == MSG_ERROR) {
                    ToastUtils.showToast(msg.obj.toString())
                }
            }
        }
    }

    companion object {
        /**
         * msg.obj carries a File for MSG_SUCCESS and a String text for MSG_ERROR, and
         * handleMessage casts it according to this code.
         */
        private val MSG_SUCCESS = 0
        private val MSG_ERROR = 1
        /**
         * Passed with each write-permission request made by saveImage.
         */
        val PERMISSION_REQUEST_CODE = 10
    }
}
