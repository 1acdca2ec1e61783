package com.welnetro.wiki.bean;

/**
 * One picture of an entry's gallery; imgUrl is the address the gallery shows.
 */
public class Img {
    private String imgUrl;
    private String imgDesc;

    public Img(String imgUrl, String imgDesc) {
        this.imgUrl = imgUrl;
        this.imgDesc = imgDesc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
