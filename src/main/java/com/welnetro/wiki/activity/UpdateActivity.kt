/*
 * Shows the new version and its notes and, when the update button is tapped, downloads the package
 * through UpdateService and hands it to the installer. startDownload checks the url and the
 * network, disables the button and binds the service. Once connected, the service is given the
 * ProgressHandler, the target file and the url, and starts. Its messages drive the bar and label
 * on the main thread: success unbinds and opens the installer, while failure unbinds and offers a
 * retry through the same button. A forced update hides cancel and blocks back, and leaving the
 * page unbinds.
 */
package com.welnetro.wiki.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.ToastUtils
import com.welnetro.baike3g.R
import com.welnetro.wiki.service.UpdateService
import java.io.File

/**
 * 版本更新页：显示新版本号与更新内容，"立即更新"时由UpdateService下载安装包并显示进度，下载完成后打开安装界面。
 * Extras (from UpdateChecker): "message", "url", "version_name", "force_update"; a forced update
 * cannot be dismissed.
 */
class UpdateActivity : BaseActivity() {

    private val url: String? by lazy { intent.getStringExtra("url") }
    private val forceUpdate by lazy { intent.getBooleanExtra("force_update", false) }
    /**
     * The app's private external Downloads folder, or internal files when getExternalFilesDir
     * returns null because external storage is unavailable; install reads the same file.
     */
    private val apkFile by lazy {
        File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: filesDir, "baike_update.apk")
    }
    /**
     * Set at the end of onCreate; the connection reads it only after a tap, so it is always ready
     * by then.
     */
    private lateinit var progress: ProgressContainer
    private var bound = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            val service = (binder as UpdateService.ServiceBinder).getService()
            // url!! is safe to use here because startDownload returns before binding when url is
            // null or empty.
            service.configure(progress.handler, apkFile, url!!)
            service.startDownload()
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        swipeFinishEnable = false
        // A touch outside the page does not close it.
        setFinishOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_version).text = "发现新版本 " + (intent.getStringExtra("version_name") ?: "")
        findViewById<TextView>(R.id.tv_message).text = intent.getStringExtra("message")
        findViewById<Button>(R.id.btn_update).setOnClickListener(this)
        val cancel = findViewById<Button>(R.id.btn_cancel)
        cancel.visibility = if (forceUpdate) View.GONE else View.VISIBLE
        cancel.setOnClickListener(this)
        progress = ProgressContainer(findViewById(R.id.progress_bar), findViewById(R.id.tv_progress))
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_update -> startDownload()
            R.id.btn_cancel -> finish()
        }
    }

    private fun startDownload() {
        if (url.isNullOrEmpty()) {
            ToastUtils.showToast("下载地址无效")
            return
        }
        if (!isNetworkConnected()) {
            ToastUtils.showToastResId(R.string.check_network)
            return
        }
        val button = findViewById<Button>(R.id.btn_update)
        // Disabled so a second tap cannot bind again while the download runs.
        button.isEnabled = false
        button.text = "正在下载"
        // Records whether bindService succeeded, so stopDownload only unbinds a live binding.
        bound = bindService(Intent(this, UpdateService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    /** Unbinding ends the service, which stops the download. */
    private fun stopDownload() {
        // Keeps unbinding to once; unbindService on a connection that is no longer bound throws
        // IllegalArgumentException.
        if (bound) {
            unbindService(connection)
            bound = false
        }
    }

    private fun install() {
        val intent = Intent(Intent.ACTION_VIEW)
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri = if (Build.VERSION.SDK_INT < 24) {
            Uri.fromFile(apkFile)
        } else {
            FileProvider.getUriForFile(this, "com.welnetro.baike3g.updateProvider", apkFile)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // Starts only when some activity handles the package type, avoiding
        // ActivityNotFoundException.
        if (packageManager.queryIntentActivities(intent, 0).size > 0) {
            startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // A forced update cannot be left with the back button.
        if (forceUpdate) {
            ToastUtils.showToast("请更新到最新版本")
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Leaving the page ends any download still running.
        stopDownload()
        super.onDestroy()
    }

    /**
     * The progress bar and its label, updated from UpdateService's messages: what 0 carries the
     * total bytes in arg1, 1 the percent in arg1 and the bytes so far in arg2, 2 is success, 3 is
     * failure.
     */
    inner class ProgressContainer(private val bar: ProgressBar, private val label: TextView) {
        val handler = ProgressHandler()

        /**
         * Bound to the main looper, so the service's messages update views on the UI thread
         * whatever thread sends them.
         */
        inner class ProgressHandler : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    0 -> {
                        bar.max = 100
                        bar.progress = 0
                        bar.visibility = View.VISIBLE
                        label.visibility = View.VISIBLE
                        // arg1 carries the total size in bytes.
                        label.text = "0%  共" + formatSize(msg.arg1)
                    }
                    1 -> {
                        bar.progress = msg.arg1
                        label.text = msg.arg1.toString() + "%  已下载" + formatSize(msg.arg2)
                    }
                    2 -> {
                        bar.progress = 100
                        label.text = "下载完成"
                        // The binding is released because the service is no longer needed after
                        // success.
                        stopDownload()
                        val button = findViewById<Button>(R.id.btn_update)
                        button.isEnabled = true
                        button.text = "立即安装"
                        // From now on a tap installs instead of downloading; install also runs
                        // once straight away.
                        button.setOnClickListener { install() }
                        install()
                    }
                    3 -> {
                        label.text = "下载失败"
                        stopDownload()
                        ToastUtils.showToast("下载失败，请稍后再试")
                        val button = findViewById<Button>(R.id.btn_update)
                        button.isEnabled = true
                        // The button keeps the activity's listener, so a tap runs startDownload
                        // and binds again.
                        button.text = "重新下载"
                    }
                }
            }

            private fun formatSize(bytes: Int): String {
                // Converts bytes to megabytes with one decimal. Example: 5,242,880 bytes gives
                // "5.0M".
                return String.format("%.1fM", bytes / 1024f / 1024f)
            }
        }
    }
}
