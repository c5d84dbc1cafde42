/*
 * Runs the app's React Native host under Robolectric, through RNHost helpers that start the React
 * context, drain queued work and record what native code sends to JS. setUp releases
 * RNLoadManager's state because that singleton outlives each test's application. Tests launch
 * SplashActivity or MainActivity and call the native modules directly, as the bridge would. They
 * read results back through calls() for JS method calls, RNHost.events for emitted events, logFile
 * for log files, umengEvent for the analytics store, and Robolectric's records of started
 * activities and dialogs. Module calls that touch views go through onModulesThread, which posts
 * them to the native modules queue and then idles.
 */
package com.briverex.lender.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.briverex.lender.RNHost.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;

import com.briverex.lender.RNHost;
import com.briverex.lender.thirdsdk.SdkJobs;
import com.briverex.lender.activity.MainActivity;
import com.briverex.lender.activity.SplashActivity;
import com.briverex.lender.activity.TestActivity;
import com.briverex.lender.activity.logActivity.LogCatListActivity;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.rn.manager.RNLoadManager;
import com.briverex.lender.rn.module.RNConfigModule;
import com.briverex.lender.rn.module.RNDebugLogModule;
import com.briverex.lender.rn.module.RNSDKManagerModule;
import com.briverex.lender.rn.module.RNStatisticModule;
import com.briverex.lender.rn.module.RNUtilModule;
import com.briverex.lender.rn.module.RNViewUtilModule;
import com.briverex.lender.rn.view.RNReactRootView;
import com.briverex.lender.stub.BundleServer;
import com.briverex.lender.thirdsdk.entity.NotifyMessage;
import com.briverex.lender.utils.FileUtil;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.modules.permissions.PermissionsModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * React Native host: the splash starts the app's React instance, MainActivity shows the
 * "App" component, and the JS-called modules configure, Util, statistics, nativeDebug, viewUtil
 * and the sdkManager events, each reached from the running React context.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHostTest {

    private LoanApplication app;

    @Before
    public void setUp() {
        app = LoanApplication.getInstance();
        // singletons outlive the app of an earlier test
        RNLoadManager.getInstance().releaseRNLoad();
        RNLoadManager.getInstance().releaseRNLoadPage();
    }

    private ActivityController<MainActivity> main(HashMap<String, Object> config) {
        // The config map rides in the KEY_CONFIG extra; one test passes null instead of a map.
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.KEY_CONFIG, config);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idles so work posted during setup, such as the runApplication call later read through
        // calls(), has run before the caller goes on.
        RNHost.idle();
        return controller;
    }

    /** Waits for the one log file whose name ends with "--key" in the log folder sub. */
    private static String logFile(String sub, String key) throws Exception {
        // Log files live under FileUtil.getLogPath(), one subfolder per type.
        File dir = new File(FileUtil.getLogPath(), sub);
        File[] found = new File[1];
        await(sub + " log " + key, () -> {
            // Matches names ending in "--" plus the key, so the key must be the last part of the
            // file name.
            File[] files = dir.listFiles((d, name) -> name.endsWith("--" + key));
            // Succeeds only when exactly one match exists and it is not empty, which skips a file
            // still being written; two matches keep the await waiting until it gives up.
            found[0] = files != null && files.length == 1 && files[0].length() > 0 ? files[0] : null;
            return found[0] != null;
        });
        return new String(Files.readAllBytes(found[0].toPath()), "UTF-8");
    }

    /**
     * The file of Umeng's own database, from its helper (UMDBCreater, com.umeng.analytics.pro.d in
     * 7.5.4): the helper keeps the first Application of this JVM, so the file may lie in an earlier
     * test's data folder.
     */
    private String umengDatabase() {
        SQLiteOpenHelper umeng = ReflectionHelpers.callStaticMethod(app.getClassLoader(), "com.umeng.analytics.pro.d", "a",
                ReflectionHelpers.ClassParameter.from(Context.class, app));
        // getReadableDatabase opens or creates the file, so its path is known before any event is
        // written.
        return umeng.getReadableDatabase().getPath();
    }

    /**
     * What Umeng has written to its own event table for eventId, or "". Read over a connection of
     * its own: Umeng closes the helper's connection after each write.
     */
    private static String umengEvent(String database, String eventId) {
        // Opened read-only; returns the __s column of the row for eventId, or "" when no row
        // exists yet, so it can be polled inside an await.
        try (SQLiteDatabase ua = SQLiteDatabase.openDatabase(database, null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = ua.rawQuery("select __s from __et where __e = ?", new String[]{eventId})) {
            return row.moveToFirst() ? row.getString(0) : "";
        }
    }

    /** Runs calls the way the bridge makes them: on the native modules thread. */
    private static void onModulesThread(ReactApplicationContext context, Runnable calls) {
        // Posts the calls to the native modules queue, then idles so they and any work they post
        // finish before the test continues.
        context.runOnNativeModulesQueueThread(calls);
        RNHost.idle();
    }

    private static List<ReadableNativeArray> calls(String module, String method) {
        List<ReadableNativeArray> args = new ArrayList<>();
        // Walks every JS call RNHost recorded and keeps the argument arrays of those matching
        // module and method.
        for (CatalystInstanceImpl.PendingJSCall call : RNHost.jsCalls()) {
            if (call.mModule.equals(module) && call.mMethod.equals(method)) {
                args.add((ReadableNativeArray) call.mArguments);
            }
        }
        return args;
    }

    /** The "App" component: splash, configure.loadAppPage, runApplication, loadRNPageCompleted. */
    @Test
    public void splashLoadsReactNativeAndJsOpensTheAppPage() throws Exception {
        // The stub only has to answer the bundle check; finally stops it even when the launch
        // fails.
        BundleServer server = new BundleServer(0);
        SplashActivity splash;
        try {
            server.putConfig("hotline", "400-000");
            app.getAppBuildConfig().setBaseUrl(server.getBaseUrl());
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, SplashActivity.class.getName());
            splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            // Waits until the instance exists and has begun creating its first context; after that
            // the server is no longer needed.
            await("splash starts React Native", () -> app.getReactNativeHost().hasInstance()
                    && app.getReactNativeHost().getReactInstanceManager().hasStartedCreatingInitialContext());
        } finally {
            server.stop();
        }
        RNHost.start();
        RNConfigModule configure = RNHost.module(RNConfigModule.class);

        // what the JS bundle does once loaded
        configure.loadAppPage();
        // loadAppPage starts MainActivity from the splash.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RNHost.idle();

        // The React root view is the first child of the content frame.
        RNReactRootView root = (RNReactRootView) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        List<ReadableNativeArray> run = calls("AppRegistry", "runApplication");
        assertEquals(1, run.size());
        assertEquals("App", run.get(0).getString(0));
        ReadableMap params = run.get(0).getMap(1);
        // runApplication was called for that root view's tag, with the answer's config passed
        // under initialProps.
        assertEquals(root.getRootViewTag(), params.getInt("rootTag"));
        assertEquals("400-000", params.getMap("initialProps").getMap("config").getString("hotline"));

        // Signals that the page has rendered: the splash finishes and MainActivity stays.
        configure.loadRNPageCompleted();
        assertTrue(splash.isFinishing());
        assertFalse(main.isFinishing());
    }

    /** Permissions with the settings prompt, a tapped push to JS, closing on destroy. */
    @Test
    public void mainActivityAsksPermissionsForwardsTappedPushAndClosesAll() throws Exception {
        RNHost.start();
        // A second activity that must finish when MainActivity is destroyed.
        ActivityController<TestActivity> other = Robolectric.buildActivity(TestActivity.class).setup();
        ActivityController<MainActivity> controller = main(new HashMap<>());
        MainActivity main = controller.get();

        // The four permissions MainActivity asks for, in order; answerPermissions grants the
        // first, denies the rest and returns what was asked.
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
        int denied = PackageManager.PERMISSION_DENIED;
        assertArrayEquals(asked, SdkJobs.answerPermissions(main, PackageManager.PERMISSION_GRANTED, denied, denied, denied));
        // A denial brings up a dialog prompting for settings; its message begins with the storage
        // text.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("当前应用需要访问手机存储"));

        NotifyMessage message = new NotifyMessage();
        message.setMessageId("m-7");
        message.setTitle("还款提醒");
        // A new intent carrying the push extra stands for a tap on the notification while
        // MainActivity runs.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("pushReciveMessage", message));
        List<Object> clicks = RNHost.events("clickPushNotifyEmitter");
        assertEquals(1, clicks.size());
        // The message reaches JS as JSON text in the event's message field.
        assertTrue(((ReadableMap) clicks.get(0)).getString("message").contains("\"messageId\":\"m-7\""));

        // back and permission results of React Native's own modules go through BaseRNActivity
        main.onBackPressed();
        // Back is forwarded to JS as a hardwareBackPress event.
        assertEquals(1, RNHost.events("hardwareBackPress").size());
        List<Object> camera = new ArrayList<>();
        // React Native's own PermissionsModule asks through the activity; the promise records
        // "granted" or "rejected".
        RNHost.module(PermissionsModule.class).requestPermission(Manifest.permission.CAMERA,
                new PromiseImpl(args -> camera.add(args[0]), args -> camera.add("rejected")));
        SdkJobs.answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        // React Native delivers the stored permission result on resume, hence the pause and
        // resume.
        controller.pause().resume();
        assertEquals(java.util.Arrays.asList("granted"), camera);

        // Destroying MainActivity must finish the other activity and unmount the root component.
        controller.pause().stop().destroy();
        RNHost.idle();
        assertTrue(other.get().isFinishing());
        // releaseRN unmounted the component
        assertEquals(1, calls("AppRegistry", "unmountApplicationComponentAtRootTag").size());
    }

    /** Debug mode: a shake opens the log list. */
    @Test
    public void shakeOpensLogListInDebugMode() {
        app.getAppBuildConfig().setDebugMode(true);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Robolectric's SensorManager has no accelerometer by default; one is added so
        // MainActivity can listen to it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity main = SdkJobs.startMain().get();

        // 25 on x with gravity's 9.8 on z: a strong sideways push meant to count as a shake.
        SensorEvent shake = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{25f, 0f, 9.8f}).build();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LogCatListActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Configure constants and the status bar methods on the current activity. */
    @Test
    public void configureConstantsAndStatusBar() {
        MainActivity main = SdkJobs.startMain().get();
        RNConfigModule configure = RNHost.module(RNConfigModule.class);

        // Defaults before debug mode: release environment, official channel, version 1.0.0 and the
        // status bar height of 24 this environment reports.
        Map<String, Object> constants = configure.getConstants();
        assertEquals(false, constants.get("debug"));
        assertEquals("0", constants.get("isLog"));
        assertEquals("release", constants.get("environment"));
        assertEquals("official", constants.get("channel"));
        assertEquals("1.0.0", constants.get("appVersion"));
        assertEquals(app.getPackageName(), constants.get("packageName"));
        assertEquals(24, constants.get("statusBarHeight"));
        assertTrue(constants.keySet().containsAll(java.util.Arrays.asList("bundleVersion", "deviceId", "imei", "model")));
        // Debug is read on each getConstants call, so turning it on changes both debug and isLog.
        app.getAppBuildConfig().setDebugMode(true);
        assertEquals(true, configure.getConstants().get("debug"));
        assertEquals("1", configure.getConstants().get("isLog"));

        // Black first, so that the switch to transparent can be seen.
        main.getWindow().setStatusBarColor(Color.BLACK);
        configure.transparentStatusBar();
        // Idles because the status bar change is posted rather than done inline.
        RNHost.idle();
        assertEquals(Color.TRANSPARENT, main.getWindow().getStatusBarColor());
        View decor = main.getWindow().getDecorView();
        // "black" sets the light status bar flag (dark icons) and "white" clears it again.
        configure.changeStatusBarStyle("black", "home");
        RNHost.idle();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        configure.changeStatusBarStyle("white", "home");
        RNHost.idle();
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Util, statistics, nativeDebug and viewUtil. */
    @Test
    public void utilStatisticsDebugLogAndViewUtil() throws Exception {
        ReactApplicationContext context = RNHost.start();
        ActivityController<TestActivity> other = Robolectric.buildActivity(TestActivity.class).setup();
        MainActivity main = main(null).get();
        RNUtilModule util = RNHost.module(RNUtilModule.class);

        // goDesktop starts the home screen with a MAIN intent in the HOME category.
        util.goDesktop();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        util.gotoSetting();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        List<Object> answers = new ArrayList<>();
        // The callback gets true while notifications are on, then false after the notification
        // manager turns them off.
        util.checkNotifyPermission(args -> answers.add(args[0]));
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        util.checkNotifyPermission(args -> answers.add(args[0]));
        assertEquals(java.util.Arrays.asList(true, false), answers);

        // request log only in debug mode
        RNDebugLogModule nativeDebug = RNHost.module(RNDebugLogModule.class);
        // Debug mode is still off, so no request folder may appear.
        nativeDebug.logRequest("http://127.0.0.1/api/proxy", "loan.list", RNHost.map("{\"page\":1}"), null);
        assertFalse(new File(FileUtil.getLogPath(), "request").exists());
        app.getAppBuildConfig().setDebugMode(true);
        nativeDebug.logRequest("http://127.0.0.1/api/proxy", "loan.list", RNHost.map("{\"page\":1}"),
                RNHost.map("{\"code\":\"success\",\"data\":{\"items\":[1,2]}}"));
        // The log is named by apiKey and lists the URL, then the key, then the request and the
        // response.
        String request = logFile("request", "loan.list");
        assertTrue(request.startsWith("requestUrl:   http://127.0.0.1/api/proxy\n\napiKey:   loan.list"));
        assertTrue(request.contains("request:   {\"page\":1"));
        assertTrue(request.contains("\"items\":[1"));

        RNStatisticModule statistics = RNHost.module(RNStatisticModule.class);
        // Read before tracking so the database file exists when it is polled.
        String umeng = umengDatabase();
        statistics.onPageStart("home");
        statistics.track(RNHost.map("{\"eventId\":\"apply_click\",\"amount\":500,\"tags\":[\"a\"]}"));
        statistics.onPageEnd("home");
        String statistic = logFile("statistic", "apply_click");
        assertTrue(statistic.contains("\"eventId\":\"apply_click\""));
        // Arrays are stored as JSON text inside the event, hence the escaped quotes.
        assertTrue(statistic.contains("\"tags\":\"[\\\"a\\\"]\""));
        // Umeng writes the event to its own store when the page pauses.
        other.pause().resume();
        await("Umeng's store", () -> {
            RNHost.idle();
            return umengEvent(umeng, "apply_click").contains("\"amount\":\"500.0\"");
        });

        // viewUtil: a view React made gets the activity as its context; an unknown tag still resolves
        UIManagerModule ui = RNHost.module(UIManagerModule.class);
        // The rootTag used by MainActivity's runApplication, so the new view can be attached to
        // it.
        int rootTag = calls("AppRegistry", "runApplication").get(0).getMap(1).getInt("rootTag");
        onModulesThread(context, () -> {
            // Tag 2 is a plain RCTView; collapsable false keeps it as a real view, so
            // findViewById(2) finds it.
            ui.createView(2, "RCTView", rootTag, RNHost.map("{\"width\":10,\"height\":10,\"collapsable\":false}"));
            ui.setChildren(rootTag, RNHost.array("[2]"));
            ui.onBatchComplete();
        });
        View view = main.findViewById(2);
        // Before correctContext, the view's context is React's ThemedReactContext, not the
        // activity.
        assertTrue(view.getContext() instanceof ThemedReactContext);
        List<Object> resolved = new ArrayList<>();
        RNViewUtilModule viewUtil = RNHost.module(RNViewUtilModule.class);
        onModulesThread(context, () -> {
            // Both promises must resolve, including the one for the unknown tag 999.
            viewUtil.correctContext(2, new PromiseImpl(args -> resolved.add("view"), args -> resolved.add("rejected")));
            viewUtil.correctContext(999, new PromiseImpl(args -> resolved.add("unknown"), args -> resolved.add("rejected")));
            ui.onBatchComplete();
        });
        assertSame(main, view.getContext());
        assertEquals(java.util.Arrays.asList("view", "unknown"), resolved);
        assertNotSame(context, view.getContext());

        // exitApp finishes every open activity, MainActivity and the other one alike.
        util.exitApp();
        assertTrue(main.isFinishing());
        assertTrue(other.get().isFinishing());
    }

    /** sdkManager events reach JS only with a React instance; native errors are logged. */
    @Test
    public void sdkEventsNeedReactInstanceAndNativeErrorsAreLogged() throws Exception {
        // Sent before any React instance exists: none is started, and the later event counts show
        // it is not queued either.
        RNSDKManagerModule.sendPushMessage(app, true, "{\"messageId\":\"early\"}");
        assertFalse("no React instance is started for an event", app.getReactNativeHost().hasInstance());

        ReactApplicationContext context = RNHost.start();
        RNSDKManagerModule.sendGeTuiDeviceIdUpdate(app, "gt-1");
        // The empty id is not forwarded; only gt-1 and xm-1 reach JS, hence two events.
        RNSDKManagerModule.sendXiaoMiDeviceIdUpdate(app, "");
        RNSDKManagerModule.sendXiaoMiDeviceIdUpdate(app, "xm-1");
        RNSDKManagerModule.sendPushMessage(app, false, "{\"messageId\":\"9\"}");
        List<Object> ids = RNHost.events("pushIdChangedEmitter");
        assertEquals(2, ids.size());
        assertEquals("gt-1", ((ReadableMap) ids.get(0)).getString("getuiId"));
        assertEquals("xm-1", ((ReadableMap) ids.get(1)).getString("xiaomiId"));
        List<Object> pushes = RNHost.events("pushReceivedEmitter");
        assertEquals(1, pushes.size());
        // The false argument becomes isForeground false, and the message text is passed on
        // unchanged.
        assertFalse(((ReadableMap) pushes.get(0)).getBoolean("isForeground"));
        assertEquals("{\"messageId\":\"9\"}", ((ReadableMap) pushes.get(0)).getString("message"));

        // an exception in a native module call goes to RNNativeModuleCallExceptionHandler
        app.getAppBuildConfig().setDebugMode(true);
        // A throw on the native modules queue goes to the app's handler, which writes an error log
        // named after the exception's simple class name and destroys the instance.
        context.runOnNativeModulesQueueThread(() -> {
            throw new IllegalStateException("module failed");
        });
        String error = logFile("error", "IllegalStateException");
        // The log holds only the exception's toString.
        assertEquals("java.lang.IllegalStateException: module failed", error);
        RNHost.idle();
        assertTrue(context.getCatalystInstance().isDestroyed());
    }
}
