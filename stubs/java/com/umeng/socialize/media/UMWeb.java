// Stand-in for the Umeng share SDK (not served by any registry): a web page to share.
package com.umeng.socialize.media;

public class UMWeb {
    private final String mUrl;
    private UMImage mThumb;
    private String mTitle;
    private String mDescription;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
