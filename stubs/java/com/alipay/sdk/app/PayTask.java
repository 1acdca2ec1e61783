// Stand-in for the Alipay payment SDK (a payment service is not rebuilt here): the app only creates the task; it pays nothing.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }
}
