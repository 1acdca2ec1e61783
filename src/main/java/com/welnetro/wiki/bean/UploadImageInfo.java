package com.welnetro.wiki.bean;

import java.util.List;

/**
 * Answer of the note image upload; each uploaded image gets its address in resourceUrl.
 */
public class UploadImageInfo {
    public List<ImgInfo> imgInfos;

    public static class ImgInfo {
        public String resourceUrl;
    }
}
