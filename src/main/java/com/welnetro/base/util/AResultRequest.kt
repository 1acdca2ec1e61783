/*
 * Volley request that parses a JSON body with Gson into AResultBean<List<T>> and turns the outcome
 * into a list callback or a Chinese error message. parseNetworkResponse decodes the bytes and
 * builds the generic type from ListType and AResultListType around this request's element class.
 * Volley then hands the bean to deliverResponse, which routes it through handleResult. Transport
 * failures go to deliverError, which maps Volley's error subclasses to messages.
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
import com.welnetro.base.bean.AResultBean

import java.nio.charset.Charset

/**
 * 解析 AResultBean<List<T>> 格式响应的请求
 */
class AResultRequest<T>(
        private val _clazz: Class<T>,
        url: String,
        private val listener: Listener<T>?,
        private val errorListener: ErrorListener?,
        method: Int = Request.Method.GET) : Request<AResultBean<List<T>>>(method, url, null) {

    // 供 ListType 取得列表元素类型
    fun getClazz() = _clazz

    interface Listener<T> {
        fun onSuccess(t: List<T>)
    }

    interface ErrorListener {
        fun onError(msg: String)
    }

    override fun deliverResponse(response: AResultBean<List<T>>?) {
        handleResult(response)
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<AResultBean<List<T>>> {
        var json: String
        try {
            // Uses the charset from the Content-Type header; Charset.forName throws
            // IllegalArgumentException for an unknown or malformed name, and the platform default
            // charset is used instead.
            json = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
        } catch (e: IllegalArgumentException) {
            json = String(response.data)
        }
        val gson = Gson()
        // ListType reads the element class back through getClazz, so Gson sees the full
        // AResultBean<List<T>> type instead of parsing into generic maps. An empty body makes Gson
        // return null, which handleResult reports as 未知错误.
        val listType = ListType(this)
        val aResultType = AResultListType(listType)
        return Response.success(gson.fromJson<AResultBean<List<T>>>(json, aResultType), HttpHeaderParser.parseCacheHeaders(response))
    }

    /**
     * A null bean and success == false both go to errorListener, using msg or the default message;
     * only success passes obj on, an empty list when the answer holds none.
     */
    protected fun handleResult(response: AResultBean<List<T>>?) {
        if (response == null) {
            errorListener?.onError("未知错误")
        } else if (!response.success) {
            errorListener?.onError(response!!.msg ?: "未知错误")
        } else {
            listener?.onSuccess(response.obj ?: emptyList())
        }
    }

    override fun deliverError(error: VolleyError) {
        if (errorListener != null) {
            // In Volley, NoConnectionError is a subclass of NetworkError, so it is excluded here
            // to reach its own message further down.
            if (error is NetworkError && error !is NoConnectionError) {
                // 网络异常
                errorListener?.onError("网络异常")

            } else if (error is ServerError) {
                // 服务端异常
                errorListener?.onError("服务端异常")

            } else if (error is ParseError) {
                // 数据解析异常
                errorListener?.onError("数据解析异常")
            } else if (error is NoConnectionError) {
                // 请检查网络连接
                errorListener?.onError("请检查网络连接")
            } else if (error is TimeoutError) {
                // 请求超时
                errorListener?.onError("请求超时")
            } else if (error is AuthFailureError) {

                errorListener?.onError("未知错误")
            } else {
                errorListener?.onError("未知错误")
            }
        }
    }
}
