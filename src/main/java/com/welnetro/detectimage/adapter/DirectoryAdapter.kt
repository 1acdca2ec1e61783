/*
 * Lists Directory entries by writing each entry's value into the tv_directory view of the caller's
 * row layout; the initial list may be null.
 */
package com.welnetro.detectimage.adapter

import android.support.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.detectimage.R
import com.welnetro.detectimage.bean.Directory

class DirectoryAdapter(@LayoutRes layoutResId: Int, data: MutableList<Directory>?) :
        BaseQuickAdapter<Directory, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, directory: Directory?) {
        helper?.setText(R.id.tv_directory, directory?.value)
    }

}
