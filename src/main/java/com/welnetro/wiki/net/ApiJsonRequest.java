/*
 * Volley request that sends an optional JSON body and delivers the reply as a JSONObject. Parsing
 * decodes the bytes, parses them and, when the status field is below 1, posts a toast with the
 * server's msg while still returning success. Errors go to the error listener first and then
 * produce a toast chosen by error type. The showToast flag silences every toast in this class but
 * never stops the listeners from being called.
 */
package com.welnetro.wiki.net;

import android.text.TextUtils;

import com.common.os.handler.DelayHandler;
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
import com.android.volley.toolbox.JsonRequest;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiJsonRequest extends JsonRequest {

    /**
     * Kept so deliverResponse can route through notifyResponse, which a subclass may override.
     */
    private Response.Listener<JSONObject> responseListener;
    private Response.ErrorListener errorListener;
    private DelayHandler mainThreadPoster = new DelayHandler();
    /**
     * Defaults to true; only the six-argument constructor can turn toasts off.
     */
    private boolean showToast = true;

    @Override
    protected void deliverResponse(Object response) {
        notifyResponse((JSONObject) response);
    }

    public ApiJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null request object sends no body; otherwise its toString text becomes the body.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
        Logger.logInfo(getClass().getSimpleName(), "url:" + url);
        this.responseListener = listener;
        this.errorListener = errorListener;
    }

    public ApiJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,boolean showToast) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
        Logger.logInfo(getClass().getSimpleName(), "url:" + url);
        this.responseListener = listener;
        this.errorListener = errorListener;
        this.showToast = showToast;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Logger.logInfo(getClass().getSimpleName(), "parseNetworkResponse:");
        try {
            // The charset comes from the Content-Type header and falls back to utf-8.
            final String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            Logger.logInfo(getClass().getSimpleName(), "jsonString:"+jsonString);
            final JSONObject json = new JSONObject(jsonString);
            if (json == null)
                return null;
            // optInt returns 0 when status is missing or not numeric, so such replies also take
            // the toast path.
            int status = json.optInt("status");
            if (status < 1) {
                // The toast is posted rather than shown directly, and the reply is still delivered
                // as a success below.
                mainThreadPoster.post(new Runnable() {
                    @Override
                    public void run() {
                        final String msg = json.optString("msg");//错误信息
                        if (!TextUtils.isEmpty(msg)&&showToast) {
                            ToastUtils.showToast(msg);
                        }
                    }
                });
            }
            // Delivers a new JSONObject parsed from the same text, not the instance captured by
            // the toast task.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            if(showToast) ToastUtils.showToast("无法连接到服务器，请稍后再试");
            Logger.logException(e);
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            if(showToast) ToastUtils.showToast("系统繁忙，请稍后再试");
            Logger.logException(je);
            return Response.error(new ParseError(je));
        }
    }

    protected void notifyResponse(JSONObject response) {
        responseListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
            // The listener runs before any toast and regardless of showToast.
            errorListener.onErrorResponse(error);
            // In Volley NoConnectionError is a subclass of NetworkError, so it is excluded here
            // and gets its own message further down.
            if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                if(showToast) ToastUtils.showToast("网络异常");
            } else if (error instanceof ServerError) {
                if(showToast) ToastUtils.showToast("服务端异常");
            } else if (error instanceof AuthFailureError) {
                // 认证失败不提示
            } else if (error instanceof ParseError) {
                if (showToast) ToastUtils.showToast("数据解析异常");
            } else if (error instanceof NoConnectionError) {
                if(showToast) ToastUtils.showToast("请检查网络连接");
            } else if (error instanceof TimeoutError) {
                if(showToast) ToastUtils.showToast("请求超时");
            }

    }
}
