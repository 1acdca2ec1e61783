package com.welnetro.wiki.bean;

/**
 * The WeChat user info answer.
 */
public class WXUser {
    public String unionid;
    public String openid;
    public String nickname;
    public String headimgurl;
}
