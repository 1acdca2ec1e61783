/*
 * Shows a text-recognition failure over the source image tinted with the a7_black color. Code 1
 * gets its own fixed message; any other value, including the default 0 when the extra is missing,
 * uses the sorry_not_detect string resource.
 */
package com.welnetro.detectimage.activity

import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.welnetro.base.base.BaseActivity
import com.welnetro.detectimage.R

import jp.wasabeef.glide.transformations.ColorFilterTransformation

import kotlinx.android.synthetic.main.activity_detect_text_failure.*

@Route(path = "/detect/DetectTextFailureActivity")
class DetectTextFailureActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detect_text_failure)
        val path = intent.getStringExtra("path")
        val code = intent.getIntExtra("code", 0)
        val msg =
            if (code == 1) "抱歉，动动没有识别到文字" else getString(R.string.sorry_not_detect)
        tv_retry.text = msg
        Glide.with(this).load(path).bitmapTransform(ColorFilterTransformation(Glide.get(this).bitmapPool, ActivityCompat.getColor(this, R.color.a7_black)))
            .placeholder(R.drawable.default_entry_pic).error(R.drawable.default_entry_pic).into(iv_image)
        // Clicks go to onClick below, where both icons finish the activity after the BaseActivity
        // handling.
        iv_back.setOnClickListener(this)
        iv_camera.setOnClickListener(this)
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
        }
    }
}
