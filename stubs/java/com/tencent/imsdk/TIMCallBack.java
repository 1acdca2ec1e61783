// Stand-in for the Tencent IM SDK 3.x/4.x old TIM API (com.tencent.imsdk; Central only serves 5.1.62, whose API lacks these members): result of an operation.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
