/*
 * Volley request that sends form parameters from a caller-supplied map and delivers the reply as a
 * JSONObject, always decoding the body as utf-8. An empty body becomes a ParseError, and a status
 * below 1 posts a toast with the server msg while the reply is still delivered as a success.
 * Errors go to the listener and are then toasted by type, and a null error listener skips both.
 * The error toasts are tested in the same order as in ApiJsonRequest.
 */
package com.welnetro.wiki.net;

import android.text.TextUtils;

import com.common.os.handler.DelayHandler;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UtfJsonRequest extends Request {

    private final Response.Listener<JSONObject> responseListener;
    private static Map<String, String> headers = new HashMap<>();
    private Response.ErrorListener errorListener;
    private Map<String, String> params = new HashMap<>();

    private DelayHandler mainThreadPoster = new DelayHandler();
    @Override
    protected void deliverResponse(Object response) {
        notifyResponse((JSONObject) response);
    }
    public UtfJsonRequest(int method, String url, Map<String,String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        Logger.logInfo(getClass().getSimpleName(), "url:" + url);
        this.responseListener = listener;
        this.errorListener = errorListener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley builds its form-encoded body from the map returned here.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            response.headers.put("HTTP.CONTENT_TYPE","utf-8");
            // Decodes as utf-8 whatever charset the response headers declare.
            final String jsonString = new String(response.data, "utf-8");
            Logger.logInfo(HttpGetRequest.class.getSimpleName(),"返回数据："+jsonString);
            // An empty body is delivered as a parse error.
            if (TextUtils.isEmpty(jsonString)) return Response.error(new ParseError(response));
            final JSONObject json = new JSONObject(jsonString);
            if (json == null)
                return null;
            // A missing or non-numeric status reads as 0 and also takes the toast path.
            int status = json.optInt("status");
            if (status < 1) {
                mainThreadPoster.post(new Runnable() {
                    @Override
                    public void run() {
                        final String msg = json.optString("msg");//错误信息
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(msg);
                        }
                    }
                });
            }
            // Every parsed reply is a success whatever its status, so the listener must check
            // status itself.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Logger.logException(e);
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            Logger.logException(e);
            return Response.error(new ParseError(e));
        }
    }

    protected void notifyResponse(JSONObject response) {
        responseListener.onResponse(response);
    }
    @Override
    public void deliverError(VolleyError error) {
        // Without an error listener no toast is shown either.
        if (errorListener == null) {
            return;
        }
        errorListener.onErrorResponse(error);
        // NoConnectionError, a Volley subclass of NetworkError, is excluded here so the later
        // branch gives it its own message.
        if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
            ToastUtils.showToast("网络异常");
        } else if (error instanceof ServerError) {
            ToastUtils.showToast("服务端异常"+error.getMessage());
        } else if (error instanceof AuthFailureError) {
            // 认证失败不提示
        } else if (error instanceof ParseError) {
            ToastUtils.showToast("数据解析异常");
        }else if (error instanceof NoConnectionError) {
            ToastUtils.showToast("请检查网络连接");
        }else if (error instanceof TimeoutError) {
            ToastUtils.showToast("请求超时");
        }
    }
}
