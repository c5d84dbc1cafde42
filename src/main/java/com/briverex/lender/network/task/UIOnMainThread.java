package com.briverex.lender.network.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread: at once when called there, otherwise posted to the main looper.
 */
public class UIOnMainThread {

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
