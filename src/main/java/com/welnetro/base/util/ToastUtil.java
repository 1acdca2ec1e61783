package com.welnetro.base.util;

/**
 * ToastUtils under the name part of the callers use.
 */
public class ToastUtil extends ToastUtils {

    public static void show(String content) {
        showToast(content);
    }
}
