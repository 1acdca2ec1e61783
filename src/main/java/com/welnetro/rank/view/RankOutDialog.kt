/*
 * Builds a centered, full-width themed dialog with a close icon and an optional benefit image
 * whose address comes from RankHelper.getAdImageUrl(). With no address, the image, divider and
 * label are hidden. Otherwise the image is made visible and Glide fills it once the bitmap
 * arrives. A tap on the image runs the caller's listener.
 */
package com.welnetro.rank.view

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.welnetro.rank.R
import com.welnetro.rank.core.RankHelper

class RankOutDialog private constructor(context: Context, theme:Int):Dialog(context, theme){
    companion object{
        fun create(context:Context, listener:()->Unit):RankOutDialog{
            val dialog = RankOutDialog(context, R.style.RankDialogTheme)
            dialog.setContentView(R.layout.dialog_rank_out)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.attributes.gravity = Gravity.CENTER

            dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                dialog.dismiss()
            }
            // The listener runs but the dialog stays open, so closing it after the tap is left to
            // the caller.
            dialog.findViewById<ImageView>(R.id.iv_benefit).setOnClickListener {
                listener()
            }
            val ivBenefit = dialog.findViewById<ImageView>(R.id.iv_benefit)
            val view = dialog.findViewById<View>(R.id.view_line)
            val tvBenefit = dialog.findViewById<TextView>(R.id.tv_benefit)
            val adUrl = RankHelper.getAdImageUrl()
            // TextUtils.isEmpty is true for both null and "", so either hides the whole benefit
            // block. The label and divider are only ever hidden here, never shown.
            when{
                TextUtils.isEmpty(adUrl)->{
                    tvBenefit.visibility = View.GONE
                    view.visibility = View.GONE
                    ivBenefit.visibility = View.GONE
                }
                else->{
                    ivBenefit.visibility = View.VISIBLE
                    // Loading into a SimpleTarget rather than the ImageView means the bitmap is
                    // set by hand in onResourceReady. If the load fails, the visible image keeps
                    // its previous drawable.
                    Glide.with(context).load(adUrl).asBitmap().into(object :com.bumptech.glide.request.target.SimpleTarget<Bitmap>(){
                        override fun onResourceReady(resource: Bitmap?, glideAnimation: com.bumptech.glide.request.animation.GlideAnimation<in Bitmap>?) {
                            ivBenefit.setImageBitmap(resource)
                        }
                        // Left empty, so when Glide clears the request the bitmap already set
                        // stays on the view.
                        override fun onLoadCleared(drawable: Drawable?) {
                        }
                    })
                }
            }


            return dialog
        }
    }
}
