/*
 * Volley string request that decodes the body with the header charset, falling back to utf-8, and
 * hands the text unchanged to the listener. Failures reach the error listener first and then a
 * toast chosen by the error type. Unlike ApiJsonRequest it has no flag to silence these toasts.
 */
package com.welnetro.wiki.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.ToastUtils;

import java.io.IOException;

public class CallbackRequest extends StringRequest {

    private Response.Listener<String> responseListener;
    private Response.ErrorListener errorListener;

    public CallbackRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        responseListener = listener;
        this.errorListener = errorListener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The content is not inspected, so any decodable body, including an empty one, counts
            // as a success.
            String stringResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

            return Response.success(stringResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            ToastUtils.showToast("无法连接到服务器，请稍后再试");
            Logger.logException(e);
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        responseListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // The listener is called before the toast is chosen.
        errorListener.onErrorResponse(error);
        // NoConnectionError is tested before NetworkError, its Volley superclass, so it keeps its
        // own message, and every other NetworkError gets the generic one.
        if (error instanceof NoConnectionError) {
            ToastUtils.showToast("请检查网络连接");
        } else if (error instanceof ServerError) {
            ToastUtils.showToast("服务端异常");
        } else if (error instanceof AuthFailureError) {
            // 认证失败不提示
        } else if (error instanceof ParseError) {
            ToastUtils.showToast("数据解析异常");
        }else if (error instanceof NetworkError) {
            ToastUtils.showToast("网络异常");
        }else if (error instanceof TimeoutError) {
            ToastUtils.showToast("请求超时");
        }
    }
}
