// Stand-in for hongyangAndroid okhttputils 2.6.2 (com.zhy:okhttputils, JCenter only; not on Maven Central): a built request, ready to run.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Request;

public class RequestCall {
    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public Request getRequest() {
        return request;
    }

    public int getId() {
        return id;
    }

    /** Sends the request in the background; the callback's results arrive on the main thread. */
    public void execute(Callback callback) {
        OkHttpUtils.getInstance().execute(this, callback);
    }
}
