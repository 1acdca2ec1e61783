/*
 * Shows a failure screen for an image detection: loads the image from the path extra with Glide
 * and picks one of two layouts from the code extra. Code -2 reveals the failure block and hides
 * the retry line, with text chosen by type; -1 or any non-negative code does the reverse and
 * writes a retry message. Every tappable element, including the links inside the messages, just
 * finishes the activity.
 */
package com.welnetro.detectimage.activity

import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.welnetro.base.base.BaseActivity
import com.welnetro.detectimage.R

import kotlinx.android.synthetic.main.activity_detect_failure.*

@Route(path = "/detect/DetectFailureActivity")
class DetectFailureActivity : BaseActivity(), View.OnClickListener {

    // Both are read once from the intent in onCreate; a missing extra yields 0, so an absent code
    // lands in the retry branch below.
    private var type = 0
    private var code = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detect_failure)

        val path = intent.getStringExtra("path")
        type = intent.getIntExtra("type", 0)
        code = intent.getIntExtra("code", 0)

        // The default entry picture is shown both while loading and if the path cannot be loaded.
        Glide.with(this).load(path).placeholder(R.drawable.default_entry_pic).error(R.drawable.default_entry_pic).into(iv_image)

        iv_back.setOnClickListener(this)
        iv_camera.setOnClickListener(this)
        // Other negative codes show nothing
        when {
            code == -2 -> {
                val ll_failure: LinearLayout = findViewById(R.id.ll_failure)
                ll_failure.visibility = View.VISIBLE
                val tv_retry: TextView = findViewById(R.id.tv_retry)
                tv_retry.visibility = View.GONE
                // Types other than 3 and 1 leave the failure text as the layout defines it.
                when (type) {
                    3 -> {
                        val tv_failure_below: TextView = findViewById(R.id.tv_failure_below)
                        tv_failure_below.visibility = View.GONE
                        val msg = "抱歉，动动还不认识ta，重新试试"

                        val ss = SpannableString(msg)
                        // The link spans msg.length - 4 to msg.length; for this 16-character
                        // message that is indices 12 to 15, its last four characters.
                        ss.setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                finish()
                            }
                        }, msg.length - 4, msg.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ss.setSpan(ForegroundColorSpan(ActivityCompat.getColor(this, R.color.color_333333)), msg.length - 4, msg.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        val tv_failure: TextView = findViewById(R.id.tv_failure)
                        tv_failure.text = ss
                        // LinkMovementMethod is what routes taps to the ClickableSpan; without it
                        // the colored text would not respond.
                        tv_failure.movementMethod = LinkMovementMethod.getInstance()
                    }
                    1 -> {
                        // Type 1 shows the name extra as it is; a missing extra leaves the text
                        // empty.
                        val name = intent.getStringExtra("name")
                        val tv_failure: TextView = findViewById(R.id.tv_failure)
                        tv_failure.text = name
                    }
                }
            }
            code == -1 || code >= 0 -> {
                val ll_failure: LinearLayout = findViewById(R.id.ll_failure)
                ll_failure.visibility = View.GONE
                val tv_retry: TextView = findViewById(R.id.tv_retry)
                tv_retry.visibility = View.VISIBLE
                var ss: SpannableString
                // This one type and code pair gets a plain message with no link, so nothing in the
                // retry line is tappable.
                if (type == 3 && code == 216402) {
                    val msg = "抱歉，动动暂时无法识别\n我猜ta不是女神"
                    ss = SpannableString(msg)
                } else {
                    val msg = "动动暂时无法识别，请重试"
                    ss = SpannableString(msg)
                    // Indices 9 to 12 are fixed against this 12-character message and cover its
                    // last three characters; changing the wording means recomputing them.
                    ss.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            finish()
                        }
                    }, 9, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ss.setSpan(ForegroundColorSpan(ActivityCompat.getColor(this, R.color.color_333333)), 9, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                tv_retry.text = ss
                tv_retry.movementMethod = LinkMovementMethod.getInstance()
            }
        }

    }

    // The back and camera icons both just close this screen.
    override fun onClick(v: View?) {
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
