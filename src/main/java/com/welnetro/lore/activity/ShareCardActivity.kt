/*
 * Builds a share card screen from intent extras, then lets the user share or save a snapshot of
 * that card. onCreate fills the card views according to the type extra, draws a QR code and fills
 * a grid of share targets. Tapping a grid item either logs analytics events and routes a
 * compressed snapshot to the share screen, or saves the snapshot to the album. Both paths draw the
 * card layout into a bitmap through captureShareCard, so they need the card to be laid out first.
 * The lazy intent-backed properties are read on first use and shared by both phases.
 */
package com.welnetro.lore.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SimpleAdapter
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.google.zxing.encoding.EncodingHandler
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.UserService
import com.welnetro.base.service.EventTracker
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ImageLoader2
import com.welnetro.base.util.MatchWidth
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.view.ProgressDialog2 as ProgressDialog
import com.welnetro.lore.R
import com.makeramen.roundedimageview.RoundedImageView

import me.codeboy.android.aligntextview.AlignTextView

import java.util.ArrayList
import java.util.HashMap

@Route(path = "/Lore/ShareCardActivity")
class ShareCardActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemClickListener {

    // 从上个界面传过来的参数
    private val type: String? by lazy {
        // Selects both the card text set up in onCreate and the extra analytics event sent on
        // share; a null or unknown value gets neither.
        intent.getStringExtra("type")
    }

    private val userService by lazy {
        // Resolved through the router on first access; only used to read the current user name for
        // the card title.
        ARouter.getInstance().build("/app/UserService").navigation() as UserService
    }

    private val pd by lazy {
        ProgressDialog.createProgressDialog(this)
    }

    private val columnId by lazy {
        // Falls back to -1 when the extra is absent; it then appears as -1 in the QR link built
        // for the lore type.
        intent.getIntExtra("column_id", -1)
    }
    private val loreId by lazy {
        intent.getStringExtra("lore_id")
    }
    private val loreImg by lazy {
        intent.getStringExtra("lore_img")
    }
    private val columnImgUrl by lazy {
        intent.getStringExtra("column_img")
    }
    private val columnTitle by lazy {
        intent.getStringExtra("column_title")
    }
    private val loreTitle by lazy {
        intent.getStringExtra("lore_title")
    }
    private val loreDesc by lazy {
        intent.getStringExtra("lore_desc")
    }
    private val url by lazy {
        intent.getStringExtra("url")
    }

    // 弹框中gv的数据
    private val shareNames = arrayOf("微信好友", "朋友圈", "新浪微博", "QQ好友", "QQ空间", "保存")
    /**
     * Must stay the same length and order as shareNames, because onCreate pairs them by index into
     * one grid item each.
     */
    private val shareIcons = intArrayOf(R.drawable.icon_tweixin, R.drawable.icon_circle, R.drawable.icon_sina,
            R.drawable.icon_qq, R.drawable.icon_qq_zone, R.drawable.icon_lore_save)

    /**
     * Holds only the five share targets; grid positions 0 to 4 index into it, so it must keep the
     * order of the first five shareNames entries.
     */
    private val shareChannels = arrayOf("wechatfriend", "wechatcircle", "sina", "qqfriend", "qqzone")

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (position) {
            0, 1, 2, 3, 4 -> {
                // The generic card share event is sent for every channel, before any type-specific
                // event.
                EventTracker.sendEvent("event_lore-card-share") {
                    it.put("channel", shareChannels[position])
                }

                // Adds a second event that depends on where the card came from; for example type
                // lore with position 2 sends the generic event and then the lore share event, both
                // carrying the third channel name.
                when (type) {
                    "lore_detail" -> {
                        EventTracker.sendEvent("event_lore_detail_share") {
                            it.put("channel", shareChannels[position])
                        }
                    }
                    "jiemi" -> {
                        EventTracker.sendEvent("event_index_jiemi_share") {
                            it.put("channel", shareChannels[position])
                        }
                    }
                    "entry" -> {
                        EventTracker.sendEvent("event_index_lore_entry") {
                            it.put("channel", shareChannels[position])
                        }
                    }
                    "lore" -> {
                        EventTracker.sendEvent("event_index_lore_share") {
                            it.put("channel", shareChannels[position])
                        }
                    }
                }

                // use router
                val bs = AppUtils.compressBitmap(captureShareCard(), 200)
                // The position travels with the image bytes so the share screen can pick the
                // matching channel.
                ARouter.getInstance().build("/share/ShareActionActivity")
                        .withByteArray("bitmap", bs)
                        .withInt("position", position)
                        .navigation()
            }
            // The last grid item, the sixth name and icon, saves instead of sharing.
            5 -> {
                // save
                EventTracker.sendEvent("event_lore_card_save")
                saveCardToAlbum()
            }
            else -> {
            }
        }
    }

    private fun captureShareCard(): Bitmap {
        // The bitmap is sized to the card layout's current size, so the card must already be
        // measured; Bitmap.createBitmap rejects a zero width or height. RGB_565 stores two bytes
        // per pixel with no alpha channel.
        val bitmap = Bitmap.createBitmap(findViewById<LinearLayout>(R.id.ll_share_card).width,
                findViewById<LinearLayout>(R.id.ll_share_card).height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        // Drawing the view into the canvas copies what is currently rendered, including any image
        // Glide has loaded by then.
        findViewById<LinearLayout>(R.id.ll_share_card).draw(canvas)

        return bitmap
    }

    override fun onClick(view: View?) {
        // The base class handles the click first; this override only reacts to the cancel text.
        super.onClick(view)
        when (view) {
            // when compares the clicked view by equality against the looked-up cancel view.
            findViewById<TextView>(R.id.tv_cancel) -> finish()
            else -> {
            }
        }
    }

    /**
     * Any failure in capture or save shows a failure toast. The dialog is dismissed either way.
     */
    private fun saveCardToAlbum() {
        // Capture and save run synchronously on the calling thread, between this show and the
        // dismiss below.
        pd.show()
        try {
            val bitmap = captureShareCard()
            AppUtils.saveScreenshot(this@ShareCardActivity, bitmap, 200) //保存Bitmap
            ToastUtils.showToast("已保存到相册")
        } catch (e: Exception) {
            ToastUtils.showToast("保存失败")
        }

        pd.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_card)

        // 从上个界面传过来并判断是否为词条分享自己名字
        when (type) {
            "jiemi" -> {
                // The jiemi setup sets the title, QR code and text. The entry and lore branches
                // do the same.
                run {

                    // TextUtils.isEmpty treats null and empty names alike, so either one falls
                    // back to the default pronoun.
                    val nickname = if (TextUtils.isEmpty(userService.getUserName())) "我" else userService.getUserName()
                    val style = SpannableString(nickname + "在示例知库发现了好东西")
                    // Colors only the nickname prefix; with a one-character nickname the span
                    // covers index 0 to 1.
                    style.setSpan(ForegroundColorSpan(
                            ActivityCompat.getColor(this@ShareCardActivity, R.color.text_black)),
                            0, nickname.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    findViewById<TextView>(R.id.tv_title).text = style

                    // Only the jiemi card hides the top section.
                    findViewById<LinearLayout>(R.id.view_top).visibility = View.GONE

                    // 生成并展示二维码
                    val qrCodeBitmap = EncodingHandler
                            .createQRCode(this@ShareCardActivity, url, AppUtils.dpToPx(this@ShareCardActivity, 100f))
                    val findViewById = findViewById<ImageView>(R.id.iv_qr_code)
                    findViewById.setImageBitmap(qrCodeBitmap)

                    findViewById<TextView>(R.id.tv2).text = "查看更多内容"
                }
            }
            "entry" -> {
                run {

                    val nickname = if (TextUtils.isEmpty(userService.getUserName())) "我" else userService.getUserName()
                    val style = SpannableString(nickname + "在示例知库发现了好东西")
                    style.setSpan(ForegroundColorSpan(
                            ActivityCompat.getColor(this@ShareCardActivity, R.color.text_black)),
                            0, nickname.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

                    findViewById<TextView>(R.id.tv_title).text = style
                    // The entry card always shows a fixed default icon instead of a loaded column
                    // image.
                    findViewById<RoundedImageView>(R.id.iv_column).setImageResource(R.drawable.icon_micro_baike_default)
                    // 生成并展示二维码
                    val qrCodeBitmap = EncodingHandler
                            .createQRCode(this@ShareCardActivity, url, AppUtils.dpToPx(this@ShareCardActivity, 100f))
                    val findViewById = findViewById<ImageView>(R.id.iv_qr_code)
                    findViewById.setImageBitmap(qrCodeBitmap)

                    findViewById<TextView>(R.id.tv2).text = "查看更多内容"
                }
            }
            "lore" -> {
                run {

                    val nickname = if (TextUtils.isEmpty(userService.getUserName())) "我" else userService.getUserName()
                    val style = SpannableString(nickname + "发现了有趣的快知识并立即分享给了你")
                    style.setSpan(ForegroundColorSpan(
                            ActivityCompat.getColor(this@ShareCardActivity, R.color.text_black)),
                            0, nickname.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

                    findViewById<TextView>(R.id.tv_title).text = style
                    // 生成并展示二维码
                    val url = "http://share.example/detail/" + columnId + "/" + loreId
                    val qrCodeBitmap = EncodingHandler
                            .createQRCode(this@ShareCardActivity, url, AppUtils.dpToPx(this@ShareCardActivity, 100f))
                    val findViewById = findViewById<ImageView>(R.id.iv_qr_code)
                    findViewById.setImageBitmap(qrCodeBitmap)
                    // Only the lore card loads a column image, using a placeholder until it
                    // arrives.
                    ImageLoader2.loadImageWithPlaceholder(this@ShareCardActivity, columnImgUrl,
                            findViewById<RoundedImageView>(R.id.iv_column))
                }
            }
            else -> {
            }
        }

        // Kotlin string concatenation turns a null title into the text null between the hash
        // marks.
        findViewById<TextView>(R.id.tv_column_title).text = "#" + columnTitle + "#"
        findViewById<TextView>(R.id.tv_lore_title).text = loreTitle
        findViewById<AlignTextView>(R.id.tv_lore_desc).text = loreDesc
        // The description view is hidden when the extra is null or empty, so the card shrinks
        // rather than showing a blank block.
        if (TextUtils.isEmpty(loreDesc)) {
            findViewById<AlignTextView>(R.id.tv_lore_desc).visibility = View.GONE
        }
        val style = SpannableString("分享自：示例知库")
        // The label is 8 characters long, so the span from 3 to 8 colors the last five, from the
        // colon onward.
        style.setSpan(ForegroundColorSpan(
                ActivityCompat.getColor(this@ShareCardActivity, R.color.c_column_title)),
                3, "分享自：示例知库".length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tv_name).text = style

        // (按钮文字可以根据数组适配)
        val shareItems = ArrayList<HashMap<String, Any>>()
        for (i in shareNames.indices) {
            val item = HashMap<String, Any>()
            // Keys here must match the from array passed to SimpleAdapter below; an Int value
            // makes the adapter set it as an image resource on iv_share.
            item["img"] = shareIcons[i]
            item["name"] = shareNames[i]
            shareItems.add(item)
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)

        /**
         * simple adapter
         */
        val simpleAdapter = SimpleAdapter(this@ShareCardActivity, shareItems,
                R.layout.gv_item_share, arrayOf("img", "name"),
                intArrayOf(R.id.iv_share, R.id.tv_share))
        findViewById<GridView>(R.id.gv_share).adapter = simpleAdapter
        // Grid clicks come back to onItemClick with the item position, which indexes the share
        // arrays.
        findViewById<GridView>(R.id.gv_share).onItemClickListener = this

        // A null or empty image extra hides the image view entirely.
        if (TextUtils.isEmpty(loreImg)) {
            findViewById<ImageView>(R.id.iv_img).visibility = View.GONE
        } else {
            // 图片宽度按 ScrollView 宽度加载，高度保持原始比例
            findViewById<ScrollView>(R.id.scroll_view).post {
                // The request is sized to the ScrollView width and passed through MatchWidth
                // before being set on iv_img.
                Glide.with(this@ShareCardActivity)
                        .load(loreImg)
                        .asBitmap()
                        .override(findViewById<ScrollView>(R.id.scroll_view).width, Int.MIN_VALUE)
                        .transform(MatchWidth(this@ShareCardActivity))
                        .into(findViewById<ImageView>(R.id.iv_img))
            }
        }
    }
}
