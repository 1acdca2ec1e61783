package com.welnetro.lore.bean

/**
 * One page of the entries of a category (the resource of queryDocsForCat.do).
 */
class MicroBaikeDetailBean {

    var data: List<DATABean>? = null

    class DATABean {
        var title: String? = null
        var summaryText: String? = null
        var summaryImgUrl: String? = null
    }
}
