/*
 * Volley request that parses a JSON body with Gson into BResultBean<T>, with T given as a
 * reflective Type, and delivers either the resource or an error message. The listener sees the
 * whole bean in onResponse during parsing, then the resource in onSuccess at delivery.
 */
package com.welnetro.base.util

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.welnetro.base.bean.BResultBean

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.charset.Charset

/**
 * 解析 BResultBean<T> 格式响应的请求，result 为 1 且 resource 非空时算成功
 */
class BResultRequest<T>(method: Int, private val type: Type, url: String, private val listener: Listener<T>?,
                        private val errorListener: ErrorListener?)
    : Request<BResultBean<T>>(method, url, null) {

    interface Listener<T> {
        fun onSuccess(t: T)

        /**
         * The default body does nothing, so a listener only has to implement onSuccess.
         */
        fun onResponse(result : BResultBean<T>) {}
    }

    interface ErrorListener {
        fun onError(msg: String?)
    }

    fun getType() = type

    override fun deliverResponse(response: BResultBean<T>?) {
        handleResult(response)
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<BResultBean<T>> {
        var json: String
        try {
            json = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
        } catch (e: IllegalArgumentException) {
            json = String(response.data)
        }
        val gson = Gson()
        // Builds BResultBean<type> by hand so Gson fills resource with the caller's type, for
        // example a List<Foo> Type taken from a TypeToken.
        val aResultType = object : ParameterizedType {
            override fun getOwnerType(): Type? {
                return null
            }

            override fun getRawType(): Type {
                return BResultBean::class.java
            }

            override fun getActualTypeArguments(): Array<Type> {
                return arrayOf(type)
            }
        }
        val bResult = gson.fromJson<BResultBean<T>>(json, aResultType)
        // Runs inside the parse step, ahead of handleResult, and sees the bean whatever its result
        // code.
        listener?.onResponse(bResult)
        return Response.success(bResult, HttpHeaderParser.parseCacheHeaders(response))
    }

    protected fun handleResult(response: BResultBean<T>?) {
        if (response == null) {
            errorListener?.onError("未知错误")
        } else if (response.result != 1 || response.resource == null) {
            errorListener?.onError(response.msg ?: "未知错误")
        } else {
            listener?.onSuccess(response.resource!!)
        }
    }

    override fun deliverError(error: VolleyError) {
        if (errorListener != null) {
            when (error) {
                is NoConnectionError -> errorListener?.onError("请检查网络连接")
                is NetworkError -> errorListener?.onError("网络异常")
                is ServerError -> errorListener?.onError("服务端异常")
                is ParseError -> errorListener?.onError("数据解析异常")
                is TimeoutError -> errorListener?.onError("请求超时")
                is AuthFailureError -> errorListener?.onError("未知错误")
                else -> errorListener?.onError("未知错误")
            }
        }
    }

}
