package com.welnetro.base.bean

/**
 * Json格式实体类: result 为 1 表示成功，resource 为数据，msg 为提示信息
 */
class BResultBean<T> {
    var result: Int = 0
    var resource: T? = null
    var msg: String? = null
}
