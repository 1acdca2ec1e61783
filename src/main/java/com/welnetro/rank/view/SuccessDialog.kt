/*
 * Builds a centered, full-width result dialog that shows the user's avatar, name and amount. Below
 * them are a share button and the same optional benefit image as the rank-out dialog. The share
 * button and the image run the caller's two listeners without closing the dialog. Only the close
 * icon dismisses it from inside the dialog, and touching outside does not.
 */
package com.welnetro.rank.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.welnetro.rank.R
import com.welnetro.rank.core.RankHelper

class SuccessDialog private constructor(context:Context,theme:Int):Dialog(context,theme){
    companion object{
        fun create(context:Context,avatarUrl:String?,userName:String?,money:String,listener:()-> Unit,listenerAD:()->Unit ):SuccessDialog{
            val dialog = SuccessDialog(context, R.style.RankDialogTheme)
            dialog.setContentView(R.layout.dialog_rank_success)
            // Outside touches are ignored, but the back key can still cancel the dialog.
            dialog.setCanceledOnTouchOutside(false)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.attributes.gravity = Gravity.CENTER

            // A null or failing avatar address falls back to icon_head, which also shows while
            // loading. dontAnimate skips Glide's transition.
            Glide.with(context).load(avatarUrl)
                    .placeholder(R.drawable.icon_head)
                    .error(R.drawable.icon_head)
                    .dontAnimate()
                    .into(dialog.findViewById<ImageView>(R.id.civ_head))

            dialog.findViewById<TextView>(R.id.tv_name).text = userName

            // Prefixes the fullwidth yen sign, so money "8.88" is displayed as that sign followed
            // by 8.88. The money string is shown as given, with no formatting.
            dialog.findViewById<TextView>(R.id.tv_money).text = "\uFFE5$money"


            dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                dialog.dismiss()
            }

            // Neither this listener nor listenerAD closes the dialog, so the caller decides
            // whether it stays open.
            dialog.findViewById<Button>(R.id.btn_share).setOnClickListener {
                listener()
            }
            dialog.findViewById<ImageView>(R.id.iv_benefit).setOnClickListener {
                listenerAD()
            }

            val ivBenefit = dialog.findViewById<ImageView>(R.id.iv_benefit)
            val view = dialog.findViewById<View>(R.id.view_line)
            val tvBenefit = dialog.findViewById<TextView>(R.id.tv_benefit)
            val adUrl = RankHelper.getAdImageUrl()
            // A null or empty ad address hides the image, divider and label. Otherwise the bitmap
            // is set manually when Glide delivers it, and a failed load leaves the image visible.
            when{
                TextUtils.isEmpty(adUrl)->{
                    tvBenefit.visibility = View.GONE
                    view.visibility = View.GONE
                    ivBenefit.visibility = View.GONE
                }
                else->{
                    ivBenefit.visibility = View.VISIBLE
                    Glide.with(context).load(adUrl).asBitmap().into(object :com.bumptech.glide.request.target.SimpleTarget<Bitmap>(){
                        override fun onResourceReady(resource: Bitmap?, glideAnimation: com.bumptech.glide.request.animation.GlideAnimation<in Bitmap>?) {
                            ivBenefit.setImageBitmap(resource)
                        }
                        override fun onLoadCleared(drawable: Drawable?) {
                        }
                    })
                }
            }

            return dialog
        }
    }
}
