package com.briverex.lender.thirdsdk.entity;

import java.io.Serializable;

/**
 * One push message as the push JSON carries it ({"messageId", "title", "content"}). It travels as
 * a Serializable intent extra from the notification back to MainActivity, and back to JS as JSON.
 */
public class NotifyMessage implements Serializable {

    private String messageId;
    private String title;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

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
}
