// Stand-in for TalkingData App Analytics (vendor SDK; not on Maven Central): account types.
package com.tendcloud.tenddata;

public class TDAccount {
    public enum AccountType {
        REGISTERED,
        WEIXIN
    }
}
