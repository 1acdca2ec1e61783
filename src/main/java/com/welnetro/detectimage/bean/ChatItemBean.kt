/*
 * Holds one chat row whose constructor type is returned by getItemType, so a multi-type list
 * adapter can choose its layout; DataSupport lets LitePal store it.
 */
package com.welnetro.detectimage.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import org.litepal.crud.DataSupport

class ChatItemBean(var type: Int, var text: String) : DataSupport(), MultiItemEntity {
     var docs: List<String>?=null
     var otherDoc: String? = null
    override fun getItemType(): Int {
       return  type
    }

     override fun toString(): String {
         return "ChatItemBean(type=$type, text='$text', docs=$docs, otherDoc=$otherDoc)"
     }

}
