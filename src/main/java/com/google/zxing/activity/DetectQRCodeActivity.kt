/*
 * Shows a camera preview that reads QR codes and uses the decoded text to approve a login for the
 * signed-in user. onResume checks for a camera app and the camera permission before starting the
 * preview, and onPause stops it. Captured pictures are decoded on a background HandlerThread that
 * is created when the camera first opens. A successful decode sends the code to qrcodeLogin, which
 * finishes the activity when the server answers with status 1. onDestroy quits that thread's
 * looper.
 */
package com.google.zxing.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import java.net.URLEncoder

import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.Response
import com.google.android.cameraview.CameraView
import com.google.zxing.Constant
import com.google.zxing.R
import com.google.zxing.camera.CameraManager
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.UserService
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.wiki.net.ApiJsonRequest
import kotlinx.android.synthetic.main.activity_detect_qrcode.*

class DetectQRCodeActivity : BaseActivity() {
    // Created in onCameraOpened and reused when the camera reopens; it stays null until the first
    // open, so pictures taken before then are dropped by the safe call.
    private var mBackgroundHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detect_qrcode)
        updateTitle("扫码登录", true)

        // Must run before onPictureTaken calls CameraManager.get() to decode.
        CameraManager.init(application)
        camera_view.apply {
            addCallback(object : CameraView.Callback() {

                override fun onCameraOpened(cameraView: CameraView?) {
                    ToastUtils.showToast("开启")
                    if (mBackgroundHandler == null) {
                        val thread = HandlerThread("background")
                        thread.start()
                        mBackgroundHandler = Handler(thread.looper)
                    }
                }

                override fun onCameraClosed(cameraView: CameraView?) {
                    ToastUtils.showToast("关闭")
                }

                override fun onPictureTaken(cameraView: CameraView?, data: ByteArray?) {
                    if (cameraView != null && data != null) {
                        mBackgroundHandler?.post {
                            // Decoding runs off the main thread; a null result sends nothing.
                            CameraManager.get().decode(data)?.let { qrcodeLogin(it) }
                        }
                    }
                }

            })
            setAutoFocus(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Without an app that handles image capture, the preview is not started and the activity
        // stays open.
        if (!hasCamera()) {
            ToastUtils.showToast("未检测到可用的相机")
            return
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) { // 已经被用户授权。
            showCamera()
        } else {
            // The answer arrives in onRequestPermissionsResult, which starts the camera or
            // finishes the activity.
            ActivityCompat.requestPermissions(this as Activity,
                    arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)

        }
    }

    override fun onPause() {
        // Only an opened camera is stopped, which covers pauses while permission is pending or
        // after start failed.
        if (camera_view.isCameraOpened)
            camera_view.stop()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as when the request is cancelled, is ignored and leaves the
        // activity open without a preview.
        if (requestCode == PERMISSIONS_REQUEST_CAMERA && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCamera()
            } else {
                finish()
            }
        }
    }

    /** Sends the scanned code with the signed-in user to the QR-login endpoint; a refusal's msg is toasted by ApiJsonRequest. */
    private fun qrcodeLogin(code: String) {
        // The user service is looked up by route path; the cast throws if the route resolves to
        // another type.
        val userService = ARouter.getInstance().build("/app/UserService").navigation() as UserService
        // Only the code is URL-encoded; the user identifier is appended as returned. Example: code
        // "a b" becomes qrcode=a+b.
        val url = Constant.QRCODE_LOGIN_URL + "?qrcode=" + URLEncoder.encode(code, "UTF-8") + "&userIden=" + userService.getUserIden()
        VolleyUtils.getRequestQueue().add(ApiJsonRequest(Request.Method.GET, url, null, Response.Listener { json ->
            if (json.optInt("status") == 1) {
                ToastUtils.showToast(json.optString("msg"))
                finish()
            }
        }, Response.ErrorListener { }))
    }

    /** 判断设备是否有相机功能。 */
    private fun hasCamera(): Boolean {
        val packageManager = packageManager
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // MATCH_DEFAULT_ONLY keeps activities that accept the default category, so this is true
        // when some app can capture an image rather than strictly when camera hardware exists.
        val list: List<ResolveInfo> = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.isNotEmpty()

    }

    /** 打开相机并开启预览界面。 */
    private fun showCamera() {
        // Any exception while opening the camera shows a toast and ends the activity.
        try {
            camera_view.start()
        } catch (ex: Exception) {
            ToastUtils.showToast("开启相机失败")
            finish()
        }
    }

    companion object {
        private const val PERMISSIONS_REQUEST_CAMERA = 1
    }

    override fun onDestroy() {
        super.onDestroy()
        // quitSafely, available from API 18, lets already queued decode tasks finish; older
        // versions use quit, which drops pending messages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) mBackgroundHandler?.looper?.quitSafely()
        else mBackgroundHandler?.looper?.quit()
    }

    override fun onBackPressed() {
        camera_view.takePicture()
    }
}
