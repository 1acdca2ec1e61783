package com.welnetro.base.util;

import com.android.volley.Response;
import com.welnetro.wiki.net.ApiJsonRequest;

import org.json.JSONObject;

/**
 * The app's JSON request (status below 1 toasts "msg"; showToast false keeps it quiet) under the
 * name part of the callers use.
 */
public class ApiJsonObjectRequest extends ApiJsonRequest {

    public ApiJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public ApiJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean showToast) {
        super(method, url, jsonRequest, listener, errorListener, showToast);
    }
}
