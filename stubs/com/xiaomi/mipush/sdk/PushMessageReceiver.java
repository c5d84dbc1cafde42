/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush), which is not served: the receiver the SDK
 * hands messages and command results to. No push server sends anything to this machine, so the
 * broadcast itself carries nothing to hand on; the callbacks are called as the SDK would call them
 * (a test does so with its own message).
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
