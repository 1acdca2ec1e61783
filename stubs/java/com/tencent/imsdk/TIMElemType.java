// Stand-in for the Tencent IM SDK 3.x/4.x old TIM API (com.tencent.imsdk; Central only serves 5.1.62, whose API lacks these members): message element kinds.
package com.tencent.imsdk;

public enum TIMElemType {
    Text,
    GroupSystem
}
