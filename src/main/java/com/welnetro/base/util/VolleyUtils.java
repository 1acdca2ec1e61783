package com.welnetro.base.util;

import android.content.Context;

public class VolleyUtils {
    private static com.android.volley.h requestQueue;


    public static void init(Context context){
        // Double-checked under the class lock, so only the first call builds the queue and later
        // calls reuse it.
        if(requestQueue == null){
            synchronized (VolleyUtils.class){
                if(requestQueue == null){
                    requestQueue = com.android.volley.toolbox.o.a(context);
                }
            }
        }

        requestQueue.a();
    }

    public static com.android.volley.h getRequestQueue(){
        // Fails until init has run at least once.
        if(requestQueue==null) throw new RuntimeException("请先初始化mRequestQueue");
        return requestQueue;
    }
}
