/*
 * Downloads a file from a URL inside a foreground service and reports progress through a Handler.
 * A client binds, obtains the instance from ServiceBinder, calls configure and then startDownload.
 * configure must come first, or reading the lateinit fields throws. onCreate registers the
 * notification channel on Android O and later and starts the foreground notification. onDestroy
 * raises the flag that the download thread checks between reads.
 */
package com.welnetro.wiki.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import com.welnetro.baike3g.R
import com.welnetro.wiki.activity.UpdateActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class UpdateService : Service() {


    /**
     * Receives every message from the download thread: what 0 with the total length, 1 with
     * percent and byte count, 2 when finished and 3 on any failure.
     */
    private lateinit var handler: UpdateActivity.ProgressContainer.ProgressHandler

    private lateinit var file: File

    private lateinit var url: String

    /**
     * Written by onDestroy and read by the download thread, so it is volatile to make the change
     * visible inside the loop.
     */
    @Volatile
    private var cancelled = false

    private val notificationManager: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onBind(intent: Intent?): IBinder {
        return ServiceBinder()
    }

    fun configure(handler: UpdateActivity.ProgressContainer.ProgressHandler, file: File, url: String) {
        this.handler = handler
        this.file = file
        this.url = url
    }

    fun startDownload() {
        // 下载没结束时不能消除通知
        notificationManager.notify(3002, buildNotification())
        // The transfer runs on its own thread so the caller is not blocked. Results come back only
        // as handler messages.
        object : Thread() {
            override fun run() {
                var iss: InputStream? = null
                var fos: FileOutputStream? = null

                try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.readTimeout = 10000
                    connection.connectTimeout = 10000

                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        handler.sendEmptyMessage(3)
                        return
                    }

                    iss = connection.inputStream
                    val totalLength = connection.contentLength
                    // contentLength is -1 when the server sends no length. Without a positive
                    // total no percentage can be computed, so this case is reported as failure 3.
                    if (totalLength <= 0) {
                        handler.sendEmptyMessage(3)
                        return
                    }

                    // arg1 carries the total length before any bytes are written.
                    handler.sendMessage(handler.obtainMessage(0, totalLength, 0))

                    fos = FileOutputStream(file)
                    val b = ByteArray(1024)
                    var len = iss.read(b)
                    var count = 0
                    var process = 0

                    while ((len != -1) and !cancelled) {
                        fos!!.write(b, 0, len)
                        count += len
                        // The multiply happens in float, so count * 100 cannot overflow Int on
                        // large files. For example, 5,120 of 20,480 bytes gives 25. A message goes
                        // out only when the whole percent changes.
                        val newProcess = (count * 100.0f / totalLength).toInt()
                        if (process != newProcess) {
                            process = newProcess
                            // arg1 is the percent and arg2 the bytes written so far.
                            handler.sendMessage(handler.obtainMessage(1, process, count))
                        }

                        len = iss.read(b)
                    }

                    // A cancelled download leaves a partial file, so it is deleted and neither a
                    // completion nor a failure message is sent.
                    if (cancelled) {
                        file.delete()
                        return
                    }

                    fos.flush()

                    handler.sendEmptyMessage(2)
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                    handler.sendEmptyMessage(3)
                } catch (e: IOException) {
                    e.printStackTrace()
                    handler.sendEmptyMessage(3)
                } finally {

                    // Runs on every path, including the early returns after a bad response code or
                    // length.
                    iss?.close()
                    fos?.close()
                }
            }

        }.start()
    }

    override fun onCreate() {
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createNotificationChannel2()
        }


        // Uses the same notification id as startDownload, so the later notify replaces this
        // notification instead of adding a second one.
        startForeground(3002, buildNotification())
    }

    private fun buildNotification(): Notification {
        // The channel id "update_id" matches the default id in createNotificationChannel2, so on
        // Android O and later the notification posts to the channel created in onCreate.
        val builder = NotificationCompat.Builder(this, "update_id")
                .setContentTitle("资料库")
                .setContentText("正在下载")
                .setSmallIcon(R.mipmap.icon)
                .setTicker("正在下载")
                .setOngoing(true)
                .setAutoCancel(false)
                .setProgress(100, 0, false)

        return builder.build()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel2(id: String = "update_id",
                                name: String = "update",
                                desc: String = "update_desc") {
        // Skips creation when a channel with this id already exists, for example on a later start
        // of the service.
        if (notificationManager.getNotificationChannel(id) != null){
            return
        }
        val channel = NotificationChannel(
                id,
                name,
                NotificationManager.IMPORTANCE_LOW
        )
        //开启通知指示灯
        channel.enableLights(true)
        //指示灯颜色
        channel.setLightColor(Color.YELLOW)
        //是否显示桌面角标
        channel.setShowBadge(true)
        //设置绕过免打扰模式
        channel.setBypassDnd(true)
        //设置锁屏可见 VISIBILITY_PRIVATE=隐私的 VISIBILITY_PUBLIC=公开的 VISIBILITY_SECRET=秘密的
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        channel.description = desc
        channel.enableVibration(false)
        //向Manager注册NotificationChannel
        notificationManager.createNotificationChannel(channel)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only raises the flag. The thread stops at its next loop check and deletes the partial
        // file.
        cancelled = true

    }

    /**
     * Lets a bound client reach this instance directly so it can call configure and startDownload.
     */
    inner class ServiceBinder : Binder() {
        fun getService(): UpdateService {
            return this@UpdateService
        }
    }
}
