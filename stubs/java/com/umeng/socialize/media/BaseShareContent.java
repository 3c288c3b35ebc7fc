// Stands in for the base of the Umeng share contents: title, text and link of one share.
package com.umeng.socialize.media;

public class BaseShareContent {
    public String title, text, url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String text) {
        this.text = text;
    }

    public void setTargetUrl(String url) {
        this.url = url;
    }

    public void setShareImage(UMImage image) {
    }
}
