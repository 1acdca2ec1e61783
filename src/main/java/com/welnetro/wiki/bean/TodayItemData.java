package com.welnetro.wiki.bean;

import java.io.Serializable;

/**
 * year is held as a String, so no numeric range check or ordering applies here.
 */
public class TodayItemData implements Serializable {
    public String img;//事件图片链接
    public String title;//事件标题
    public String url;//事件百科链接
    public String year;//事件年份
}
