package com.briverex.lender.thirdsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.briverex.lender.RNHost;
import com.briverex.lender.activity.MainActivity;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the SDK jobs: the app's MainActivity running over its React context, and a
 * promise as JS gets it (each settlement recorded as "resolve" + value or code + message).
 */
public class SdkJobs {

    /** MainActivity started, its own start-up permission request granted as a user would. */
    public static ActivityController<MainActivity> startMain() {
        RNHost.start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        answerPermissions(main.get(), 0, 0, 0, 0);
        return main;
    }

    /**
     * Answers the activity's oldest pending permission request with results, as Android returns
     * it (the system's request screen finishing), and gives the permissions that were asked.
     */
    public static String[] answerPermissions(Activity activity, int... results) {
        ShadowActivity.IntentForResult asked;
        do {
            asked = shadowOf(activity).getNextStartedActivityForResult();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction()));
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        RNHost.idle();
        return names;
    }

    public static class P {
        public final List<Object> settled = Collections.synchronizedList(new ArrayList<>());
        public final Promise promise = new PromiseImpl(
                args -> settled.add(args[0]),
                args -> settled.add(((ReadableMap) args[0]).getString("code") + " " + ((ReadableMap) args[0]).getString("message")));

        /** Waits (running the main looper and RN queues) until settled, and returns the one outcome. */
        public Object await() {
            for (int i = 0; i < 500 && settled.isEmpty(); i++) {
                RNHost.idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            if (settled.size() != 1) {
                throw new AssertionError("settled " + settled);
            }
            return settled.get(0);
        }
    }
}
