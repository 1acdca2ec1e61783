/*
 * Shows detection results as swipeable cards over a color-filtered copy of the source image. The
 * parcelable result list from the intent is copied into a DetectResultPagerAdapter, which is then
 * handed both to a DetectPageTransformer and to the ViewPager. Each page selection attaches a
 * ScrollToTopListener to that card's scroll view so it is reset to the top on layout.
 */
package com.welnetro.detectimage.activity

import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.Logger
import com.welnetro.detectimage.R
import com.welnetro.detectimage.adapter.DetectResultPagerAdapter
import com.welnetro.detectimage.bean.DetectResult
import com.welnetro.detectimage.view.DetectPageTransformer

import jp.wasabeef.glide.transformations.ColorFilterTransformation

import kotlinx.android.synthetic.main.activity_discern_result.*

@Route(path = "/detect/DetectResultActivity")
class DetectResultActivity : BaseActivity(), View.OnClickListener {

    private var transformer: DetectPageTransformer? = null
    private var adapter: DetectResultPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discern_result)
        val path = intent.getStringExtra("path")
        // The data extra is required: the non-null declared type makes a missing list fail here.
        val list: ArrayList<DetectResult> = intent.getParcelableArrayListExtra("data")
        Glide.with(this).load(path).placeholder(R.drawable.default_entry_pic).error(R.drawable.default_entry_pic).bitmapTransform(ColorFilterTransformation(Glide.get(this).bitmapPool, ActivityCompat.getColor(this, R.color.a5_black))).into(iv_image)
        iv_back.setOnClickListener(this)
        iv_camera.setOnClickListener(this)
        adapter = DetectResultPagerAdapter()
        for (i in 0 until list.size) {
            adapter?.addResult(list[i])
        }
        // The transformer gets the pager and the already filled adapter, so results are added
        // before it is built.
        transformer = DetectPageTransformer(view_pager, adapter)
        view_pager.adapter = adapter
        view_pager.setPageTransformer(false, transformer)
        // Keeps up to three pages on each side of the current one alive, so neighboring cards are
        // not destroyed while swiping.
        view_pager.offscreenPageLimit = 3
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                Logger.logWiki("position:$position")
                // Every selection adds a new listener to this card's view tree; the listener
                // resets the scroll on each later layout pass rather than once.
                val sv: NestedScrollView = adapter!!.getCardView(position).findViewById(R.id.scrollview)
                val vto = sv.viewTreeObserver
                vto.addOnGlobalLayoutListener(ScrollToTopListener(sv))
            }
        })
    }


    // super.onClick runs first, so any BaseActivity handling happens before these cases.
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> {
                //点击返回聊天
                startActivity(ChatActivity::class.java)
            }
            R.id.iv_camera -> {
                finish()
            }
        }
    }
}
