package com.briverex.lender.shareSDK.entity;

/**
 * One share target from the JS share JSON: the platform key (see ShareMappingContants), the web
 * page to share (title, text, link, image) and the name its grid cell shows.
 */
public class ShareContent {

    private String key;
    private String name;
    private String title;
    private String text;
    private String link;
    private String image;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
