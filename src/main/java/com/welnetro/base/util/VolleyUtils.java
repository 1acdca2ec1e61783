/*
 * Keeps one Volley RequestQueue for the whole process. init creates it once using double-checked
 * locking and starts it, and getRequestQueue hands it out, throwing if init has never run.
 */
package com.welnetro.base.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyUtils {
    private static RequestQueue requestQueue;


    public static void init(Context context){
        if(requestQueue == null){
            synchronized (VolleyUtils.class){
                if(requestQueue == null){
                    requestQueue = Volley.newRequestQueue(context);
                }
            }
        }

        // start() runs on every init call, including calls made after the queue already exists.
        requestQueue.start();
    }

    public static RequestQueue getRequestQueue(){
        if(requestQueue==null) throw new RuntimeException("请先初始化mRequestQueue");
        return requestQueue;
    }
}
