/*
 * Shows recognized text over the tinted source image and lets the user reformat it, send it to a
 * note, or resize its panel. The text from the data extra is kept in a field so the merge toggle
 * can always restore it. Two flags, merged and expanded, record which state each toggle is in;
 * onClick reads a flag, applies the opposite state, then flips it.
 */
package com.welnetro.detectimage.activity

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.Logger
import com.welnetro.detectimage.R

import jp.wasabeef.glide.transformations.ColorFilterTransformation

import kotlinx.android.synthetic.main.activity_detect_text_result.*

@Route(path = "/detect/DetectTextResultActivity")
class DetectTextResultActivity : BaseActivity() {


    // Both start false, and each is flipped only after its view has been updated, so the value
    // always describes what is currently shown.
    private var merged = false
    private var expanded = false

    // The unmodified recognized text; the displayed copy may have its line breaks removed, but
    // this one never changes after onCreate.
    private var text: String? = null

    private val mClipboard: ClipboardManager by lazy {
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detect_text_result)
        val path = intent.getStringExtra("path")
        Glide.with(this).load(path).bitmapTransform(ColorFilterTransformation(Glide.get(this).bitmapPool, ActivityCompat.getColor(this, R.color.a7_black)))
            .placeholder(R.drawable.default_entry_pic).error(R.drawable.default_entry_pic).into(iv_image)

        text = intent.getStringExtra("data")
        Logger.logWiki(text)
        tv_detect.text = text
        tv_merge.setOnClickListener(this)
        tv_note.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        iv_camera.setOnClickListener(this)
        iv_drag.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.iv_camera -> {
                finish()
            }
            R.id.tv_merge -> {
                if (merged) {
                    //true变成false
                    tv_merge.text = "合并段落"
                    tv_detect.text = text
                } else {
                    //false变true
                    tv_merge.text = "取消合并"
                    // Merging strips every newline, joining all lines into one paragraph; a null
                    // text stays null and shows as empty.
                    tv_detect.text = text?.replace("\n", "")
                }
                merged = !merged
            }
            // Opens the note screen by route with the original text, not the merged copy, and mode
            // 3.
            R.id.tv_note -> {
                //记笔记
                ARouter.getInstance().build("/app/MyNoteActivity").withString("result", text).withInt("mode", 3).navigation()
            }
            R.id.iv_drag -> {
                val rl_result: RelativeLayout = findViewById(R.id.rl_result)
                // Toggles the result panel between 353 dp (collapsed) and 553 dp (expanded) tall
                // at full width; only the expanding path plays a 300 ms bounce with no repeats.
                if (expanded) {
                    iv_drag.setImageResource(R.drawable.icon_expand)
                    val params = rl_result.layoutParams
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params.height = AppUtils.dpToPx(this, 353f)
                    rl_result.layoutParams = params
                } else {
                    iv_drag.setImageResource(R.drawable.icon_retuslt_colose)
                    val params = rl_result.layoutParams
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params.height = AppUtils.dpToPx(this, 553f)
                    rl_result.layoutParams = params
                    YoYo.with(Techniques.BounceInUp)
                        .duration(300)
                        .repeat(0)
                        .playOn(rl_result)
                }
                expanded = !expanded
            }
        }
    }
}
