/*
 * Builds the failure dialog for a ranking round. create fills in the cleared-player count and the
 * prize text, stops outside touches from cancelling the dialog, and routes the share button and
 * the benefit image to the two callbacks. The benefit area (label, divider, image) is hidden when
 * RankHelper gives no ad image URL. Otherwise Glide loads the image as a bitmap and sets it once
 * it is ready.
 */
package com.welnetro.rank.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.welnetro.rank.R
import com.welnetro.rank.core.RankHelper

/**
 * @description 榜单失败弹窗
 */
class RankFailDialog private constructor(context: Context, theme: Int) : Dialog(context, theme) {
    companion object Factory {
        @SuppressLint("SetTextI18n")
        fun create(context: Context, personNumber: String?, money: String, listener: () -> Unit, listenerAD: () -> Unit): RankFailDialog {
            val dialog = RankFailDialog(context, R.style.RankDialogTheme)
            dialog.setContentView(R.layout.dialog_rank_fail)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val window = dialog.window
            val layoutParams = window!!.attributes
            layoutParams.gravity = Gravity.CENTER
            val tvPersonNumber = dialog.findViewById<TextView>(R.id.tv_person_number)
            // A null count shows as an empty string, so only "人通关" appears; "128" gives "128人通关".
            tvPersonNumber.text = "${personNumber.orEmpty()}人通关"
            val tvMoney = dialog.findViewById<TextView>(R.id.tv_money)
            // The money string is shown as given after the yuan sign, with no formatting, e.g.
            // "5.00" gives "￥5.00".
            tvMoney.text = "￥$money"
            dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
            dialog.findViewById<Button>(R.id.btn_share).setOnClickListener { listener() }
            // The benefit click is wired even when the image is hidden below; a view set to GONE
            // receives no clicks.
            dialog.findViewById<ImageView>(R.id.iv_benefit).setOnClickListener { listenerAD() }
            val ivBenefit = dialog.findViewById<ImageView>(R.id.iv_benefit) // 福利
            val view = dialog.findViewById<View>(R.id.view_line)
            val tvBenefit = dialog.findViewById<TextView>(R.id.tv_benefit)

            // A null URL is treated like an empty one, so both cases hide the benefit area.
            val adImageUrl = RankHelper.getAdImageUrl() ?: ""
            if (adImageUrl.isEmpty()) {
                tvBenefit.visibility = View.GONE
                view.visibility = View.GONE
                ivBenefit.visibility = View.GONE
            } else {
                ivBenefit.visibility = View.VISIBLE
                // SimpleTarget receives the decoded bitmap directly instead of loading into the
                // ImageView; onLoadCleared leaves the last image in place.
                val target = object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, animation: com.bumptech.glide.request.animation.GlideAnimation<in Bitmap>?) {
                        ivBenefit.setImageBitmap(resource)
                    }

                    override fun onLoadCleared(drawable: Drawable?) {
                    }
                }
                // Glide.with(context) ties the request to that context's lifecycle; asBitmap comes
                // before into so that the target receives a Bitmap.
                Glide.with(context)
                        .load(adImageUrl)
                        .asBitmap()
                        .into(target)
            }

            return dialog
        }
    }
}
