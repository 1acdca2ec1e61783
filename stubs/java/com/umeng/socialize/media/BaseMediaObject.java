// Stand-in for Umeng share 6.9 (com.umeng.socialize, Umeng repository only; not on Maven Central): what a share carries.
package com.umeng.socialize.media;

/** A shared item: its URL or data, and the title, description and thumbnail shown with it. */
public abstract class BaseMediaObject {
    protected String mText;
    private String title;
    private String description;
    private UMImage thumb;

    protected BaseMediaObject() {
    }

    protected BaseMediaObject(String url) {
        this.mText = url;
    }

    public String toUrl() {
        return mText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public UMImage getThumbImage() {
        return thumb;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
