/*
 * Checks the module's location calls against ALocationSDK. location() asks for coarse location
 * permission first, while backgroundLocation() goes straight to the AMap client without asking.
 * Results reach JS as a map with code 0, or as a rejection of AMap's error code and a message.
 * answerWith injects a result by calling the SDK's private listener, while answer lets AMap's own
 * thread and the looper clock run. The singleton is destroyed after each test.
 */
package com.briverex.lender.thirdsdk.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.briverex.lender.RNHost;
import com.briverex.lender.activity.MainActivity;
import com.briverex.lender.rn.module.RNSDKManagerModule;
import com.briverex.lender.thirdsdk.SdkJobs;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** location() / backgroundLocation() through ALocationSDK and the real AMap client. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private MainActivity main;
    private RNSDKManagerModule sdk;

    @Before
    public void start() {
        // startMain has already answered MainActivity's start-up permission request, so the next
        // request in the activity is the location one.
        main = SdkJobs.startMain().get();
        sdk = RNHost.module(RNSDKManagerModule.class);
    }

    @After
    public void stop() {
        ALocationSDK.getInstance().destroy();
    }

    /** Lets AMap's own thread and clock run until the promise is settled. */
    private static Object answer(SdkJobs.P p) throws InterruptedException {
        for (int i = 0; i < 300 && p.settled.isEmpty(); i++) {
            // Each round advances the main looper's clock by one second, while the sleep gives
            // AMap's thread real time. After 300 rounds, await takes over.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
        }
        return p.await();
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void locationAsksPermissionFirst() {
        SdkJobs.P denied = new SdkJobs.P();
        // The location call stays pending until the permission request is answered.
        sdk.location(denied.promise);
        RNHost.idle();
        assertTrue(denied.settled.isEmpty());
        // Denying coarse location rejects with -111 and shows an alert that points to the location
        // setting.
        assertEquals(COARSE, SdkJobs.answerPermissions(main, PackageManager.PERMISSION_DENIED)[0]);
        assertEquals("-111 当前应用缺少定位权限", denied.await());
        assertTrue(alert().startsWith("当前应用需要访问手机定位"));
    }

    /**
     * The real AMap client answers. Only its missing-permission answer is certain here: with the
     * permission, AMap's GPS check and network attempt race on a device that has neither.
     */
    @Test
    public void amapAnswersBackgroundLocationWithoutAskingAndIgnoresASecondCall() throws Exception {
        SdkJobs.P first = new SdkJobs.P();
        SdkJobs.P second = new SdkJobs.P();
        // Keeping MainActivity's own last request shows that backgroundLocation asks for nothing:
        // the same object is still the latest after both calls.
        Object mainsRequest = shadowOf(main).getLastRequestedPermission();
        sdk.backgroundLocation(first.promise);
        sdk.backgroundLocation(second.promise);
        assertSame(mainsRequest, shadowOf(main).getLastRequestedPermission());
        // AMap itself finds the location permission missing; no settings prompt without the check.
        assertEquals("12 定位失败，当前应用缺少定位权限", answer(first));
        assertNull(alert());
        // The second call, made while the first is running, is ignored, and its promise never
        // settles.
        assertTrue(second.settled.isEmpty());
    }

    /** A running request answered by AMap with the given result, as AMap calls the listener. */
    private Object answerWith(AMapLocation location) throws Exception {
        SdkJobs.P p = new SdkJobs.P();
        sdk.backgroundLocation(p.promise);
        // The listener is read by reflection from the private field aMapLocationListener, so
        // renaming that field breaks this helper.
        Field listener = ALocationSDK.class.getDeclaredField("aMapLocationListener");
        listener.setAccessible(true);
        ((AMapLocationListener) listener.get(ALocationSDK.getInstance())).onLocationChanged(location);
        return p.await();
    }

    /**
     * Code, info and detail all differ, so a test can see which one supplies a code's message.
     */
    private static AMapLocation failed(int code) {
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(code);
        location.setErrorInfo("info " + code);
        location.setLocationDetail("detail " + code);
        return location;
    }

    @Test
    public void amapResultsMapToWhatJsGets() throws Exception {
        AMapLocation found = new AMapLocation("lbs");
        found.setLatitude(31.2);
        found.setLongitude(121.5);
        found.setCity("上海市");
        found.setExtras(new Bundle());
        ReadableMap map = (ReadableMap) answerWith(found);
        // Success resolves with a map: code 0, plus latitude and city copied from the location.
        assertEquals(0, map.getInt("code"));
        assertEquals(31.2, map.getDouble("latitude"), 0);
        assertEquals("上海市", map.getString("city"));

        // Codes 13 and 7 get fixed messages, 33 falls back to the location detail, and a null
        // location rejects with -110.
        assertEquals("13 定位失败，请检查当前的网络连接", answerWith(failed(13)));
        assertEquals("7 定位KEY错误", answerWith(failed(7)));
        assertEquals("33 detail 33", answerWith(failed(33)));
        assertEquals("-110 定位失败,获取位置信息失败", answerWith(null));
    }
}
