// Stand-in for hongyangAndroid okhttputils 2.6.2 (com.zhy:okhttputils, JCenter only; not on Maven Central): common request settings.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    /** Passed back to the callback as id (0: no call sets it). */
    protected int id;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /** Tags the request (OkHttp's Request.tag). */
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public abstract RequestCall build();
}
