/*
 * Camera screen that takes a photo, or lets the user pick one from the gallery, and opens the
 * "/discern/discerning" route with the image path and a recognition type. The type comes from the
 * launching intent and picks the overlay, the prompt and whether the front/back toggle is shown. A
 * shutter press posts takePicture to a lazily made HandlerThread. The CameraView callback then
 * decodes, rotates, compresses and writes the JPEG on a single-thread executor, and returns to the
 * UI thread to navigate. The camera starts in onResume or onPermissionsGranted once camera
 * permission is held, stops in onPause, and onDestroy shuts the executor down and quits the
 * handler's looper.
 */
package com.welnetro.detectimage.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.view.View
import android.widget.SeekBar

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.cameraview.CameraView
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.GlideImageLoader
import com.welnetro.base.util.Logger
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.view.ProgressDialog2
import com.welnetro.detectimage.R
import com.welnetro.detectimage.util.ImageFileUtil
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.activity_take_photo_layout.*

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Registered with ARouter under this path so other screens can open it by route string; callers
 * pass an Int extra "type".
 */
@Route(path = "/discern/TakePhotoActivity")
class TakePhotoActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    private var progressDialog: ProgressDialog2? = null

    /**
     * These values arrive in the "type" extra and are forwarded unchanged to the discerning route.
     */
    private val TYPE_PLANT = 1
    private val TYPE_TEXT = 2
    private val TYPE_FACE = 3
    /**
     * Request code for ImageGridActivity; onActivityResult ignores results that carry any other
     * code.
     */
    private val REQUEST_PICK_IMAGE = 1006

    /**
     * Assigned in initViews before its zero check, so it is non-null when the !! calls run.
     */
    private var takeType: Int? = null

    /**
     * Shared index into flashModes and flashIcons, which must keep the same length and order; 0
     * selects the first pair.
     */
    private var flashIndex = 0

    /**
     * Created lazily by getBackgroundHandler and cleared in onDestroy after its looper quits.
     */
    private var backgroundHandler: Handler? = null

    /**
     * Created on the first capture; with a single thread, captures are decoded and saved one at a
     * time, in order.
     */
    private var executor: ExecutorService? = null

    /**
     * Each value is assigned to CameraView.flash, and flashIcons at the same index gives the
     * button icon for that mode.
     */
    private val flashModes: IntArray = intArrayOf(3, 0, 1)
    private val flashIcons: IntArray = intArrayOf(
        R.drawable.icon_flash_auto,
        R.drawable.icon_flashlight_closed,
        R.drawable.icon_flashlight_open
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_photo_layout)
        initViews()

        //配置图片选择器
        val init = ImagePicker.getInstance()
        init.setImageLoader(GlideImageLoader())   //设置图片加载器
        init.setShowCamera(false)
        init.setCrop(false)
        init.setSaveRectangle(true)
        // Single mode with a limit of one, so onActivityResult reads only the first returned item.
        init.setSelectLimit(1)
        init.setMultiMode(false)
    }

    private fun initViews() {
        updateTitle("", true)
        // A missing extra defaults to 0; the method then returns before the progress dialog, the
        // camera callback, the click listeners and the permission request are set up.
        takeType = intent.getIntExtra("type", 0)
        if (takeType == 0) {
            ToastUtils.showToast("type can't is zero...")
            return
        }
        if (takeType == TYPE_PLANT) {
            tv_prompt.visibility = View.VISIBLE
            iv_camera_bg.setImageResource(R.drawable.icon_camera_bg)
        } else if (takeType == TYPE_TEXT) {
            tv_prompt.visibility = View.GONE
            iv_camera_bg.setImageResource(R.drawable.icon_camera_bg_text)
        } else if (takeType == TYPE_FACE) {
            // Only face mode shows the camera-switch control and registers its click handler.
            ll_self.visibility = View.VISIBLE
            ll_self.setOnClickListener(this)
            tv_prompt.visibility = View.VISIBLE
            tv_prompt.text = getString(R.string.take_aphoto_seesee)
            iv_camera_bg.setImageResource(R.drawable.icon_camera_bg_face)
        }
        tv_select.setOnClickListener(this@TakePhotoActivity)
        progressDialog = ProgressDialog2.createProgressDialog(this)
        camera_view.addCallback(cameraCallback)
        take_picture.setOnClickListener(this)
        iv_flash.setOnClickListener(this)
        iv_top_robot.setOnClickListener(this)
        seek_bar.setOnSeekBarChangeListener(zoomListener)
        // The answer comes back through onRequestPermissionsResult, which EasyPermissions routes
        // to onPermissionsGranted or onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA))
            EasyPermissions.requestPermissions(
                this@TakePhotoActivity,
                "为了正常使用识图功能，接下来将申请相机权限",
                R.string.yes,
                R.string.no,
                REQUEST_CAMERA_PERMISSION,
                Manifest.permission.CAMERA
            )
    }


    /**
     * Progress is passed straight through as the zoom level; startCamera sets the bar's max to the
     * camera's maxZoom.
     */
    private val zoomListener: SeekBar.OnSeekBarChangeListener =
            object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    camera_view.setZoom(progress)
                }
            }


    private val cameraCallback = object : CameraView.Callback() {
        override fun onCameraOpened(cameraView: CameraView) {
        }

        override fun onCameraClosed(cameraView: CameraView) {
        }

        @RequiresApi(Build.VERSION_CODES.N)
        override fun onPictureTaken(cameraView: CameraView, data: ByteArray, angle: Int) {
            Logger.logWiki("angle:" + angle)
            progressDialog?.show()
            // Made here on first use rather than in onCreate; onDestroy shuts it down and sets it
            // back to null.
            if (executor == null) executor = Executors.newSingleThreadExecutor()
            executor?.execute {
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.RGB_565
                // Decoding at a quarter of the width and height turns 4000x3000 into 1000x750, and
                // RGB_565 stores 2 bytes per pixel, so memory is 1/32 of a full ARGB_8888 decode.
                options.inSampleSize = 4
                var bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)
                // Rotates by the angle the camera reports; a 90 or 270 degree angle swaps width
                // and height.
                bitmap = rotateBitmap(bitmap, angle)
                Logger.logWiki("bitmap:" + bitmap.width + "*" + bitmap.height)
                // Photos go under the external cache in baike/image, named "shitu" plus the
                // current time in milliseconds.
                val savePath = externalCacheDir.absoluteFile.absolutePath + "/baike/image/"
                ImageFileUtil.prepareFile(savePath + "shitu" + System.currentTimeMillis() + ".jpg")
                val file =
                    File(
                        savePath,
                        "shitu" + System.currentTimeMillis() + ".jpg"
                    )
                saveBitmap(bitmap, file)
                runOnUiThread {
                    // The activity may have finished while the executor worked, so the UI step is
                    // skipped then.
                    if (isFinishing) return@runOnUiThread
                    progressDialog?.dismiss()
                    // saveBitmap deletes the file when writing fails, so its existence is the
                    // success check.
                    if (!file.exists()) {
                        ToastUtils.showToast("图片保存失败")
                        return@runOnUiThread
                    }
                    val buildBundle = ARouter.getInstance().build("/discern/discerning")
                    // Same "type" and "data" keys as the gallery path in onActivityResult, so the
                    // discerning screen gets a file path either way.
                    buildBundle.withInt("type", takeType!!)
                        .withString("data", file.absolutePath)
                        .navigation()

                }
            }

        }
    }


    /**
     * postRotate takes degrees; filter=true smooths the resampled pixels, and the result is a new
     * bitmap.
     */
    private fun rotateBitmap(bitmap: Bitmap, rotate: Int): Bitmap {
        val m = Matrix()
        m.postRotate(rotate.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
    }

    /**
     * The first call starts a HandlerThread named "background"; later calls reuse its handler.
     */
    private fun getBackgroundHandler(): Handler { //保证在子线程里面
        if (backgroundHandler == null) {
            val thread = HandlerThread("background")
            thread.start()
            backgroundHandler = Handler(thread.looper)
        }
        return backgroundHandler as Handler
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_select -> {
                openImagePicker()
            }
            R.id.take_picture -> {
                if (!hasCamera()) {
                    ToastUtils.showToast("未检测到可用的相机")
                    return
                }
                // Runs takePicture off the UI thread; the image arrives later in
                // cameraCallback.onPictureTaken.
                getBackgroundHandler().post(Runnable {
                    camera_view.takePicture()

                })
            }
            R.id.iv_flash -> {
                // Cycles the index 0, 1, 2, 0, keeping icon and flash mode in step.
                flashIndex = (flashIndex + 1) % flashModes.size
                iv_flash.setImageResource(flashIcons[flashIndex])
                camera_view.flash = flashModes[flashIndex]
            }
            R.id.iv_top_robot -> {
                finish()
            }
            R.id.ll_self -> {
                if (camera_view != null) {
                    val facing = camera_view.facing
                    // Toggles between front and back; any facing other than front switches to
                    // front.
                    camera_view.facing =
                            if (facing == CameraView.FACING_FRONT) CameraView.FACING_BACK else CameraView.FACING_FRONT
                }
            }
        }
    }

    private fun openImagePicker() {
        val intent = Intent(this, ImageGridActivity::class.java)
        startActivityForResult(intent, REQUEST_PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker returns result code 1004 with the picked items under "extra_result_items".
        if (resultCode == 1004 && requestCode == REQUEST_PICK_IMAGE && data != null) {
            //添加图片返回
            val images =
                    data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
            if (images.isEmpty()) {
                ToastUtils.showToast("请重新选择")
                return
            }
            // Only the first item is read.
            val path = images[0].path
            val buildBundle = ARouter.getInstance().build("/discern/discerning")
                    .withString("data", path)
            buildBundle.withInt("type", takeType!!).navigation()
        }
    }

    /**
     * Starts at quality 80 and lowers it by 10 while the output exceeds 1024 KB; with integer
     * division, 1,049,600 bytes gives 1025 and triggers another pass, while 1,049,599 gives 1024
     * and stops.
     */
    fun saveBitmap(bmp: Bitmap, file: File) {
        val out = ByteArrayOutputStream()
        var quality = 80
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out)
        while ((out.toByteArray().size / 1024) > 1024) {    //循环判断如果压缩后图片是否大于1024kb,大于继续压缩
            out.reset()//重置out即清空out
            quality -= 10//每次减少10
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out)//这里压缩quality%，把压缩后的数据存放到out中
        }
        try {
            // The finally block closes the stream even when write or flush throws.
            val fileOutputStream: FileOutputStream? = FileOutputStream(file)
            try {
                fileOutputStream?.write(out.toByteArray())
                fileOutputStream?.flush()
            } finally {
                fileOutputStream?.close()
            }
            // Recycled only after a successful write, so the caller must not use bmp afterwards.
            bmp.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
            // Removes a partial file so the existence check in onPictureTaken reports the failure.
            file.delete()
        }
    }

    override fun onResume() {
        super.onResume()

        // Presence is judged by whether any activity handles ACTION_IMAGE_CAPTURE.
        if (!hasCamera()) {
            ToastUtils.showToast("未检测到可用的相机")
            return
        }
        // Without permission, the camera waits for onPermissionsGranted instead.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            startCamera()
        }
    }

    override fun onPause() {
        // Stops the camera before the superclass pause so it is released whenever the screen
        // leaves the foreground.
        camera_view.stop()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets already queued save tasks finish; their UI step checks isFinishing before
        // acting.
        executor?.shutdown()
        executor = null
        if (backgroundHandler != null) {
            // quitSafely, on API 18 and up, still handles messages that are already due, while
            // quit drops everything pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                backgroundHandler?.looper?.quitSafely()
            else
                backgroundHandler?.looper?.quit()
            backgroundHandler = null
        }
    }

    private fun hasCamera(): Boolean {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return activities.size > 0
    }

    private fun startCamera() {
        try {
            camera_view.start()
            // Read after start, so the zoom bar's range follows the opened camera.
            seek_bar.max = camera_view.maxZoom.toInt()
            camera_view.setComputeImageAngle(true)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast("相机打开失败")
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Covers the case where the camera was skipped in onResume because permission was not
            // yet granted.
            startCamera()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            val permissionText =
                    when {
                        // Types 1 and 2 get their own messages; any other value, including 3,
                        // falls to the else branch.
                        takeType == 1 -> {
                            "打开相机权限才能正常使用拍照识植物"
                        }
                        takeType == 2 -> {
                            "打开相机权限才能正常使用拍照识文字"
                        }
                        else -> {
                            "打开相机权限才能正常使用拍照识女神"
                        }
                    }
            ToastUtils.showToast(permissionText)
        }
        //当用户选择了不再提醒的时候弹出
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Runs for any request code, not only the camera one.
            AppSettingsDialog.Builder(this).setTitle("权限申请").setRationale(getString(R.string.ask_for_camera_permission))
                    .setPositiveButton("好吧").setNegativeButton("取消").build().show()
        }
    }

    /**
     * Property initializers run during construction, so this holds its value before onCreate reads
     * it, even though it is declared last.
     */
    private val REQUEST_CAMERA_PERMISSION = 10032
}
