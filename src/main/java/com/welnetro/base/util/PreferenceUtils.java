/*
 * Static helpers that store and read string, boolean, int and long values in SharedPreferences.
 * Each call opens the preferences again, and writes go through an editor committed with apply().
 * One group of methods reaches the preferences through the application instance, and the other
 * through a caller-supplied Context. The short overloads at the end forward to the numbered
 * methods. Unless a default is passed, a missing string reads as "" and a missing int or long
 * reads as 0.
 */
package com.welnetro.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnetro.base.BaseApplication;

/**
 * Every method uses the same private "hdWiki" file. The Context overloads and the
 * BaseApplication.getInstance() ones read and write the same keys. Reading a key with a different type than
 * it was stored with throws ClassCastException.
 */
public class PreferenceUtils {

    public static void putString(String key, String value){
        // Precondition: BaseApplication.getInstance() must already return the application by the
        // time this is called, or this line throws NullPointerException.
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("hdWiki", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Storing a null string removes the key, so a later read returns the default ("" here).
        editor.putString(key, value);
        // apply() returns at once without a success flag. Reads in the same process see the new
        // value right away, and the disk write finishes in the background.
        editor.apply();
    }

    public static void putBoolean(String key, boolean bool){
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("hdWiki", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, bool);
        editor.apply();
    }

    public static String getString2(String key){
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("hdWiki",
                Context.MODE_PRIVATE);
        // A missing key and a stored empty string both come back as "", so callers cannot tell
        // them apart.
        return sp.getString(key, "");
    }

    public static String getStringOrDefault(String key,String deName){
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("hdWiki",
                Context.MODE_PRIVATE);
        // deName is returned only when the key is absent; a stored value always wins.
        return sp.getString(key, deName);
    }

    public static boolean getBoolean2(String key,boolean defValue){
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("hdWiki",
                Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void remove2(String key){
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("hdWiki",
                Context.MODE_PRIVATE);
        // After removal, every getter returns its own default for this key.
        sp.edit().remove(key).apply();
    }

    public static void putInt(String key, int value){
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("hdWiki", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt2(String key){
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("hdWiki",
                Context.MODE_PRIVATE);
        // A stored 0 and an absent key look the same; use getIntOrDefault with a value such as -1
        // when the difference matters.
        return sp.getInt(key, 0);
    }

    public static int getIntOrDefault(String key,int defValue){
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("hdWiki",
                Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    public static void putLong(String key, long value){
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("hdWiki", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong2(String key){
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("hdWiki",
                Context.MODE_PRIVATE);
        // Like getInt2, this returns 0 for both a missing key and a stored 0.
        return sp.getLong(key, 0);
    }

    public static String getString3(Context context,String key){
        SharedPreferences sp = context.getSharedPreferences("hdWiki", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void putInt(Context context, String key, int value){
        SharedPreferences sp = context.getSharedPreferences("hdWiki", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt3(Context context,String key){
        SharedPreferences sp = context.getSharedPreferences("hdWiki", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    /**
     * Unlike getLong2, the caller chooses what an absent key returns.
     */
    public static long getLong3(Context context,String key,long defValue){
        SharedPreferences sp = context.getSharedPreferences("hdWiki", Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    // The callers' overload names for the methods above.
    public static String getString(String key){ return getString2(key); }
    public static String getString(Context context, String key){ return getString3(context, key); }
    public static boolean getBoolean(String key, boolean defValue){ return getBoolean2(key, defValue); }
    /**
     * This overload forwards to getIntOrDefault, so the default is the caller's, while
     * getInt(Context, String) always falls back to 0.
     */
    public static int getInt(String key, int defValue){ return getIntOrDefault(key, defValue); }
    public static int getInt(Context context, String key){ return getInt3(context, key); }
    public static long getLong(String key){ return getLong2(key); }
    public static void remove(String key){ remove2(key); }
}
