package com.welnetro.wiki.bean;

/**
 * The "extras" of a push message; type is a decimal string (2, 3 or 4) that picks the dialog rows.
 */
public class PushInfo {
    private String type;
    private String telphone;
    private String name;
    private String question;
    private String redPacket;
    private String operator;

    public String getType() {
        return type;
    }

    public String getTelphone() {
        return telphone;
    }

    public String getName() {
        return name;
    }

    public String getQuestion() {
        return question;
    }

    public String getRedPacket() {
        return redPacket;
    }

    public String getOperator() {
        return operator;
    }
}
