/*
 * Mutable holder for one message: id, title, content, type and long time.
 */
package com.welnetro.wiki.bean;

public  class Message {
    public int id;
    public String docTitle;
    public String content;
    public int type;
    public long time;
}
