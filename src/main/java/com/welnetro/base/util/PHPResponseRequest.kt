/*
 * Volley request that parses a JSON body with Gson into PHPResponseBean<T>, with T given as a
 * reflective Type, and delivers the result or an error message. The listener receives the whole
 * bean in onResponse during parsing, then the result in onSuccess at delivery. Failures reach
 * errorListener as text.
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
import com.welnetro.base.bean.PHPResponseBean

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.charset.Charset

class PHPResponseRequest<T>(method: Int, private val type: Type, url: String, private val listener: Listener<T>?,
                            private val errorListener: ErrorListener?)
    : Request<PHPResponseBean<T>>(method, url, null) {

    interface Listener<T> {
        fun onSuccess(result: T)

        /**
         * Unlike the BResultRequest listener, this method has no default body, so every listener
         * must implement it.
         */
        fun onResponse(bean: PHPResponseBean<T>)
    }

    interface ErrorListener {
        fun onError(msg: String?)
    }

    fun getType() = type

    override fun deliverResponse(response: PHPResponseBean<T>?) {
        handleResult(response)
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<PHPResponseBean<T>> {
        var json: String
        try {
            json = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
        } catch (e: IllegalArgumentException) {
            json = String(response.data)
        }
        val gson = Gson()
        // Builds PHPResponseBean<type> by hand so Gson fills result with the caller's type instead
        // of a generic map.
        val aResultType = object : ParameterizedType {
            override fun getOwnerType(): Type? = null

            override fun getRawType(): Type = PHPResponseBean::class.java

            override fun getActualTypeArguments(): Array<Type> {
                return arrayOf(type)
            }
        }
        val bResult = gson.fromJson<PHPResponseBean<T>>(json, aResultType)
        // Called inside the parse step, before handleResult, whatever status the bean holds.
        listener?.onResponse(bResult)
        return Response.success(bResult, HttpHeaderParser.parseCacheHeaders(response))
    }

    // status 代表是否成功
    protected fun handleResult(response: PHPResponseBean<T>?) {
        if (response == null) {
            errorListener?.onError("未知错误")
        } else if (response.status != 1 || response.result == null) {
            val err = response.error
            val errMsg = err?.msg ?: "未知错误"
            errorListener?.onError(errMsg)
        } else {
            listener?.onSuccess(response.result!!)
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
