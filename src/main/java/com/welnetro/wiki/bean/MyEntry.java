/*
 * Mutable holder for one entry: title, summary image link and last edit time.
 */
package com.welnetro.wiki.bean;

public class MyEntry {
    public String docTitle;

    public String summaryImgUrl;

    public long lastEditTime;


}
