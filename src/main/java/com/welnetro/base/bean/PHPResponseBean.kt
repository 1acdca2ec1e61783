package com.welnetro.base.bean

/**
 * Json格式实体类: status 为 1 表示成功，result 为数据，失败时 error.msg 为错误信息
 */
class PHPResponseBean<T> {
    var status: Int = 0
    var result: T? = null
    var error: Error? = null

    class Error {
        var msg: String? = null
    }
}
