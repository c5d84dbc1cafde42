package com.briverex.lender;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briverex.lender.activity.MainActivity;
import com.briverex.lender.activity.SplashActivity;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.rn.module.RNConfigModule;
import com.briverex.lender.stub.BundleServer;
import com.briverex.lender.utils.Util;
import com.facebook.react.bridge.CatalystInstanceImpl;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The start: launches the app as Android does (LoanApplication, then SplashActivity from the
 * launcher intent) under Robolectric, against the stub backend (stubs/.../BundleServer) holding a
 * newer bundle made here, and prints what the app shows and does until MainActivity shows the React
 * Native root view. No JavaScript runs here: the start plays the bundle's one call at load,
 * configure.loadAppPage(). Run: mvn test-compile exec:exec@start (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        LoanApplication app = LoanApplication.getInstance();
        File zip = File.createTempFile("bundle", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.android.bundle"));
            out.write("/* bundle patch 2 */".getBytes(StandardCharsets.UTF_8));
        }
        BundleServer server = new BundleServer(0);
        server.addBundle(zip, 2, app.getPackageName(), Util.getVersionName(app), 1, 0);
        server.putConfig("hotline", "400-000-0000");
        app.getAppBuildConfig().setBaseUrl(server.getBaseUrl());
        say("stub backend at " + server.getBaseUrl() + " holds patch 2 for " + app.getPackageName()
                + " " + Util.getVersionName(app));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        show(splash);
        long deadline = System.currentTimeMillis() + 60_000;
        while (!app.getReactNativeHost().hasInstance()
                || app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext() == null) {
            if (System.currentTimeMillis() > deadline) {
                show(splash);
                throw new AssertionError("React Native did not load within 60 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        RNHost.idle();
        for (String request : server.getRequests()) {
            say("backend got: " + (request.length() > 160 ? request.substring(0, 160) + "..." : request));
        }
        show(splash);
        say("React Native context running; the bundle calls configure.loadAppPage()");
        RNHost.module(RNConfigModule.class).loadAppPage();
        RNHost.idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        say("started: " + next.getComponent().getClassName() + " with " + next.getExtras());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RNHost.idle();
        show(main);
        for (CatalystInstanceImpl.PendingJSCall call : RNHost.jsCalls()) {
            say("sent to JS: " + call.mModule + "." + call.mMethod + " " + call.mArguments);
        }
        server.stop();
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    private static void show(Activity activity) {
        say("screen: " + activity.getClass().getSimpleName());
        dump(activity.getWindow().getDecorView(), "  ");
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ProgressBar) {
            line.append(" progress ").append(((ProgressBar) view).getProgress());
        }
        say(line.toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
