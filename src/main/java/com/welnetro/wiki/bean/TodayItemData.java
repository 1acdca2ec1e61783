/*
 * Serializable holder for one event. Its fields are public, and title, img and url also have
 * getters and setters, while year has none.
 */
package com.welnetro.wiki.bean;

import java.io.Serializable;

public class TodayItemData implements Serializable {
    public String img;//事件图片链接
    public String title;//事件标题
    public String url;//事件百科链接
    public String year;//事件年份

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
