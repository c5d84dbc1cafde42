/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush), which is not served: a message from the
 * push server. None arrives here by itself; a test builds the message it delivers.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
