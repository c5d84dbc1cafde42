/*
 * Tests PermissionUtils on a plain Activity, passing results to requestPermissionsResult by
 * request code as MainActivity does after the system dialog. requestMultiPermissionsAll reports to
 * the grant callback, which records into answers, either at once when everything is already held
 * or after a matching result. checkPermission returns whether the permissions are held and asks
 * when they are not; on a denial it shows an alert whose positive button opens the app's settings
 * page. openedAppSettings drains Robolectric's queue of started activities on each call.
 */
package com.briverex.lender.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** PermissionUtils over PermissionRequest, answered as MainActivity forwards the system's results. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String[] PERMISSIONS = {CAMERA, STORAGE};
    /**
     * Matches PERMISSIONS position by position: camera granted, storage denied.
     */
    private static final int[] STORAGE_DENIED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

    private Activity activity;
    /**
     * Each callback appends one entry, so the list shows the order and the number of answers.
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionUtils.PermissionGrant grant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted() {
            answers.add("granted");
        }

        @Override
        public void onPermissionDenied(String[] permissions, int[] grantResults) {
            answers.add("denied " + Arrays.toString(permissions) + Arrays.toString(grantResults));
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The app settings page the activity has opened since the last call, or null. */
    private Intent openedAppSettings() {
        Intent settings = null;
        // Drains every activity started so far and keeps the last settings intent; the next call
        // returns null unless another settings page was opened.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            settings = Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction()) ? started : settings;
        }
        return settings;
    }

    @Test
    public void grantedPermissionsAnswerAtOnceWithoutAskingTheSystem() {
        // With both permissions held, the grant answers synchronously and no system request is
        // recorded.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        PermissionUtils.requestMultiPermissionsAll(activity, PERMISSIONS, grant);
        assertEquals(Arrays.asList("granted"), answers);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void systemAnswerReachesTheGrantWithResultsWhetherOrNotItMayAskAgain() {
        // A rationale wanted before asking still goes straight on to the system dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        PermissionUtils.requestMultiPermissionsAll(activity, PERMISSIONS, grant);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions are asked for in one request, in the given order.
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        assertTrue(answers.isEmpty());

        // Another request's result is not this one's.
        PermissionUtils.requestPermissionsResult(request.requestCode + 1, PERMISSIONS, STORAGE_DENIED);
        assertTrue(answers.isEmpty());

        // Denied, the system may ask again.
        PermissionUtils.requestPermissionsResult(request.requestCode, PERMISSIONS, STORAGE_DENIED);
        // Denied with "don't ask again": the same report, no settings page opened on its own.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        PermissionUtils.requestPermissionsResult(request.requestCode, PERMISSIONS, STORAGE_DENIED);
        // A later all-granted result for the same code still reaches the grant: every result with
        // the matching code is reported, not just the first.
        PermissionUtils.requestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        String denied = "denied " + Arrays.toString(PERMISSIONS) + Arrays.toString(STORAGE_DENIED);
        assertEquals(Arrays.asList(denied, denied, "granted"), answers);
        assertNull(openedAppSettings());
    }

    @Test
    public void checkPermissionAsksWhenMissingAndADenialLeadsToTheAppSettings() {
        // 311 is the caller's own request code; with nothing held, the call returns false and asks
        // the system under that code.
        assertFalse(PermissionUtils.checkPermission(activity, 311, PERMISSIONS, "需要存储权限"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(311, request.requestCode);

        PermissionUtils.requestPermissionsResult(311, PERMISSIONS, STORAGE_DENIED);
        // The alert is shown through the main looper, so the looper is run before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("需要存储权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings intent's data names this package as "package:" plus the package name.
        assertEquals("package:" + activity.getPackageName(), openedAppSettings().getDataString());

        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // Once both permissions are granted, checkPermission returns true.
        assertTrue(PermissionUtils.checkPermission(activity, 311, PERMISSIONS, "需要存储权限"));
    }
}
