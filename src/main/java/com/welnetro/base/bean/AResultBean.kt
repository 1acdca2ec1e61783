/*
 * Holds a typed payload obj together with the status and success flags and msg text.
 */
package com.welnetro.base.bean

/**
 * Json格式实体类
 */
class AResultBean<T> {
    /**obj为T,是为了解析数据方便
     * 你可以定T为String、JSONObject等类型
     * 只需在response.body().的地方指定T的类型
     * 再创建相对于的实体类就行了
     */
    var obj: T? = null
    var status: Boolean = false
    var success: Boolean = false
    var msg: String? = null
}
