package com.google.zxing.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.cameraview.CameraView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.ReaderException
import com.google.zxing.R
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.camera.CameraManager
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.ToastUtils
import kotlinx.android.synthetic.main.activity_capture.*

/**
 * Scans a QR code: while the camera is open it takes a picture every [SCAN_DELAY] ms and decodes
 * it on a background thread. A web address is opened in the app's web page, any other text is
 * shown; then the screen closes.
 */
class CaptureActivity : BaseActivity() {

    private var backgroundHandler: Handler? = null
    private var handled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)
        updateTitle(getString(R.string.capture_title), true)
        CameraManager.init(application)
        val thread = HandlerThread("capture")
        thread.start()
        backgroundHandler = Handler(thread.looper)

        camera_view.addCallback(object : CameraView.Callback() {
            override fun onCameraOpened(cameraView: CameraView?) {
                scanLater()
            }

            override fun onCameraClosed(cameraView: CameraView?) {
                backgroundHandler?.removeCallbacksAndMessages(null)
            }

            override fun onPictureTaken(cameraView: CameraView?, data: ByteArray?) {
                val picture = data ?: return
                backgroundHandler?.post {
                    val text = decode(picture)
                    runOnUiThread {
                        if (text == null) scanLater() else showResult(text)
                    }
                }
            }
        })
        camera_view.setAutoFocus(true)
    }

    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
        }
    }

    override fun onPause() {
        if (camera_view.isCameraOpened) camera_view.stop()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        backgroundHandler?.removeCallbacksAndMessages(null)
        backgroundHandler?.looper?.quit()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST_CAMERA && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera()
            } else {
                ToastUtils.showToast("打开相机权限才能扫一扫")
                finish()
            }
        }
    }

    private fun startCamera() {
        try {
            camera_view.start()
        } catch (ex: Exception) {
            ToastUtils.showToast("开启相机失败")
            finish()
        }
    }

    private fun scanLater() {
        if (handled || isFinishing) return
        backgroundHandler?.postDelayed({
            if (camera_view.isCameraOpened) camera_view.takePicture()
        }, SCAN_DELAY)
    }

    private fun showResult(text: String) {
        if (handled || isFinishing) return
        handled = true
        if (text.startsWith("http://") || text.startsWith("https://")) {
            ARouter.getInstance().build("/app/WebviewActivity")
                    .withString("entry", getString(R.string.capture_title))
                    .withString("url", text)
                    .navigation()
        } else {
            ToastUtils.showToast(text)
        }
        finish()
    }

    companion object {
        private const val PERMISSIONS_REQUEST_CAMERA = 1
        private const val SCAN_DELAY = 1000L

        /** The text of the QR code in a JPEG picture, or null when it holds none. */
        private fun decode(jpeg: ByteArray): String? {
            val options = BitmapFactory.Options()
            options.inSampleSize = 2
            val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, options) ?: return null
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
            bitmap.recycle()
            val hints = mapOf(DecodeHintType.TRY_HARDER to true, DecodeHintType.CHARACTER_SET to "utf-8")
            return try {
                QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), hints).text
            } catch (e: ReaderException) {
                null
            }
        }
    }
}
