/*
 * Reflective List<T> type for Gson, with raw type List and one type argument, the owning
 * AResultRequest's element class; it sits inside AResultListType.
 */
package com.welnetro.base.util

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * List<T> 的参数化类型，T 取自请求的 getClazz()
 */
class ListType(private val owner: AResultRequest<*>) : ParameterizedType {

    // 返回持有 这个原始类型的 先人类型，或null
    override fun getOwnerType(): Type? {
        return ownerTypeOrNull()
    }

    // 返回原始类型
    override fun getRawType(): Type {
        return rawListClass()
    }

    // 返回泛型参数的实际反射类型
    override fun getActualTypeArguments(): Array<Type> {
        // The element class is read from the request on each call, not stored.
        return arrayOf(owner.getClazz())
    }

    fun rawListClass(): Class<List<*>> {
        return List::class.java
    }

    fun ownerTypeOrNull(): Type? {
        return null
    }
}
