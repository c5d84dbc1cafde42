/*
 * Stand-in for the Getui push SDK (com.igexin), which is not served. No push server is reachable
 * from this machine: initialize only remembers the services, nothing is sent, no client id is
 * given out, and feedback for a message is not delivered anywhere.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * The real SDK would now connect to its server through serviceClass and later hand a client id
     * to the intent service; there is no server here, so nothing connects and no id comes.
     */
    public void initialize(Context context, Class<? extends PushService> serviceClass) {
    }

    /**
     * Names the service that receives messages and client ids; with no server nothing is
     * delivered to it.
     */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
    }

    /**
     * Reports the receipt of a message back to the push server. There is no server to reach, so
     * nothing is sent and false is returned.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
