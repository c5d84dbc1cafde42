/*
 * Stand-in for the Getui push SDK (com.igexin), which is not served: the service the app declares
 * for the SDK's connection to the push server. There is no push server here, so it holds no
 * connection and binds to nothing.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
