package com.briverex.lender.entities;

/**
 * App update offer as JS hands it to the download module: title and message of the update
 * dialog, update level (1 is a forced update) and the apk url.
 */
public class AppUpdateInfo extends BaseObject {

    private String title;
    private String content;
    private int    level;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
