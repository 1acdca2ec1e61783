// Stand-in for the Tencent IM SDK 3.x/4.x old TIM API (com.tencent.imsdk; Central only serves 5.1.62, whose API lacks these members): one element of a message.
package com.tencent.imsdk;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
