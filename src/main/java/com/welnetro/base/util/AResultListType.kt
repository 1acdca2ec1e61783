/*
 * Gson type token for AResultBean<List<T>>: the raw type is AResultBean, the single type argument
 * is the given ListType, and there is no owner type. AResultRequest builds one for each parse.
 */
package com.welnetro.base.util

import com.welnetro.base.bean.AResultBean

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class AResultListType(private val listType: ListType) : ParameterizedType {

    // 返回持有 这个原始类型的 先人类型，或null
    override fun getOwnerType(): Type? {
        return ownerTypeOrNull()
    }

    // 返回原始类型
    override fun getRawType(): Type {
        return rawResultClass()
    }

    // 返回泛型参数的实际反射类型
    override fun getActualTypeArguments(): Array<Type> {
        // The ListType supplies List<T>, so Gson parses obj as a list of the request's element
        // class.
        return arrayOf(listType)
    }

    fun rawResultClass(): Class<AResultBean<*>> {
        return AResultBean::class.java;
    }

    fun ownerTypeOrNull(): Type? {
        return null
    }
}
