/*
 * Holds one item of the JieMi article list: its title, picture address, page address and the isAd
 * flag, each with a plain getter and setter.
 */
package com.welnetro.wiki.bean;

/**
 * One article of the JieMi list; isAd is 1 for the advert row put into the list.
 */
public class JieMiResult {
    private String article_title;
    private String article_img;
    private String article_url;
    /**
     * JieMiAdapter compares this flag with 1 to show the advert marker and open the advert page.
     * Any other value, including the default 0, is an ordinary article.
     */
    private int isAd;

    public String getArticle_title() {
        return article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public String getArticle_img() {
        return article_img;
    }

    public void setArticle_img(String article_img) {
        this.article_img = article_img;
    }

    public String getArticle_url() {
        return article_url;
    }

    public void setArticle_url(String article_url) {
        this.article_url = article_url;
    }

    public int getIsAd() {
        return isAd;
    }

    public void setIsAd(int isAd) {
        this.isAd = isAd;
    }
}
