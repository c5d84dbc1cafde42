package com.briverex.lender;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test run support: a thread's uncaught exception is printed, as the JVM does by default. Set
 * before the app's crash reporters (Bugly, Umeng) start, it is the handler they hand on to; with
 * none, Bugly ends the process, and here that is the test JVM, with the exception and every later
 * result unseen.
 */
public class BackgroundCrashListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Exception in thread \"" + thread.getName() + "\"");
            e.printStackTrace();
        });
    }
}
