/*
 * Robolectric tests for the view capture module as JS calls it, against a 120x80 view registered
 * as a root view under TAG. takeSnapshot is settled through a PromiseImpl whose resolve and reject
 * write into the settled field, once the test ends the UIManager batch and idles so the queued
 * capture runs. saveImage is reached by reflection, and getConstants is checked against the app's
 * folders. Each test starts a new React context and activity in setUp.
 */
package com.briverex.lender.rn.module.viewshot;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.briverex.lender.RNHost;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.utils.FileUtil;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.common.SizeMonitoringFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WDViewCapture as JS calls it, on a view registered with the UIManager's native hierarchy.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewCaptureTest {
    /**
     * Root view tag that every snapshot targets.
     */
    private static final int TAG = 31;
    private ReactApplicationContext context;
    private RNViewCaptureModule module;
    /**
     * Written by the promise callbacks and reset before each snapshot.
     */
    private Object[] settled;

    @Before
    public void setUp() {
        // With invalid data disallowed, bytes that are not an image decode to nothing, which the
        // undecodable saveImage case relies on.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        context = RNHost.start();
        module = RNHost.module(RNViewCaptureModule.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the host gives the React instance a current activity for the capture.
        LoanApplication.getInstance().getReactNativeHost().getReactInstanceManager().onHostResume(activity, null);
        final SizeMonitoringFrameLayout view = new SizeMonitoringFrameLayout(activity);
        // A solid background gives the view something to draw.
        view.setBackgroundColor(0xFF3366FF);
        // The manual layout fixes the size at 120x80 px, which the size checks below read back.
        view.layout(0, 0, 120, 80);
        // Registration runs on the UI thread, where the UIManager's native hierarchy is kept.
        RNHost.onUi(n -> n.addRootView(TAG, view, new ThemedReactContext(context, activity)));
    }

    /** Runs takeSnapshot as the bridge does (its batch ends) and returns what settled the promise. */
    private Object[] snapshot(int tag, String options) {
        // Cleared so that a snapshot which never settles returns null, not the previous result.
        settled = null;
        Callback resolve = args -> settled = args;
        // Rejection keeps only the error code from the map the promise passes.
        Callback reject = args -> settled = new Object[]{((WritableMap) args[0]).getString("code")};
        module.takeSnapshot(tag, options == null ? null : RNHost.map(options), new PromiseImpl(resolve, reject));
        // Ending the batch flushes the UI operations takeSnapshot queued; without it the capture
        // would not run.
        RNHost.module(UIManagerModule.class).onBatchComplete();
        RNHost.idle();
        return settled;
    }

    private static BitmapFactory.Options size(byte[] image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds only: outWidth and outHeight are filled and no pixels are decoded.
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        return options;
    }

    @Test
    public void snapshotIsWrittenToTheGivenPathOrTheCache() throws Exception {
        File target = new File(context.getFilesDir(), "shots/view.png");
        // Resolves with a file uri of the given path; missing parent folders get created.
        assertEquals("file://" + target.getPath(), snapshot(TAG, "{\"path\":\"" + target.getPath() + "\"}")[0]);
        byte[] png = Files.readAllBytes(target.toPath());
        // The second byte of the PNG signature is 'P', so PNG is the default format.
        assertEquals('P', png[1]);
        // Without width or height the image keeps the view's 120 px width.
        assertEquals(120, size(png).outWidth);

        // Without a path, the file goes to the cache image folder under this fixed name.
        File cached = new File(FileUtil.getCacheImagePath(), "ReactNative-snapshot-image.jpg");
        assertEquals("file://" + cached.getPath(), snapshot(TAG, "{\"format\":\"jpg\",\"quality\":0.8}")[0]);
        // 0xD8 follows 0xFF at the start of every JPEG file.
        assertEquals((byte) 0xD8, Files.readAllBytes(cached.toPath())[1]);
    }

    @Test
    public void snapshotResolvesBase64OrDataUriScaledFromDp() {
        String base64 = (String) snapshot(TAG, "{\"result\":\"base64\",\"width\":30,\"height\":20}")[0];
        float density = context.getResources().getDisplayMetrics().density;
        // Width and height are in dp: 30 dp at density 2 would give 60 px.
        assertEquals((int) (30 * density), size(Base64.decode(base64, Base64.DEFAULT)).outWidth);
        String uri = (String) snapshot(TAG, "{\"result\":\"data-uri\",\"format\":\"jpeg\"}")[0];
        assertTrue(uri.startsWith("data:image/jpeg;base64,"));
        // 23 is the length of the data-uri prefix; unscaled height stays 80.
        assertEquals(80, size(Base64.decode(uri.substring(23), Base64.DEFAULT)).outHeight);
    }

    @Test
    public void badRequestsRejectWithTheirCode() {
        // Null options are rejected with code "-1".
        assertEquals("-1", snapshot(TAG, null)[0]);
        // An unsupported format is rejected with the snapshot error code.
        assertEquals("E_UNABLE_TO_SNAPSHOT", snapshot(TAG, "{\"format\":\"gif\"}")[0]);
    }

    @Test
    public void saveImageCopiesAFileOrBase64IntoDcim() throws Exception {
        // saveImage writes into the DCIM camera folder, which needs storage permissions.
        shadowOf(LoanApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File source = new File(context.getFilesDir(), "source.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file uri is copied; the callback gets true and the saved path.
        Object[] fromFile = saveImage("file://" + source.getPath(), null);
        assertEquals(true, fromFile[0]);
        assertTrue(((String) fromFile[1]).startsWith(FileUtil.getDCIMCameraPath()));
        assertEquals(40, BitmapFactory.decodeFile((String) fromFile[1]).getWidth());

        byte[] png = Files.readAllBytes(source.toPath());
        // Without a path, the base64 content is decoded and saved instead.
        assertEquals(true, saveImage(null, Base64.encodeToString(png, Base64.DEFAULT))[0]);
        // An empty path falls through to the content, which decodes to no bitmap.
        Object[] undecodable = saveImage("", Base64.encodeToString("not an image".getBytes(), Base64.DEFAULT));
        // Failure answers only false, with no path.
        assertEquals(1, undecodable.length);
        assertEquals(false, undecodable[0]);
    }

    /** saveImage is a private @ReactMethod: the bridge reaches it by reflection, so does this. */
    private Object[] saveImage(String path, String content) throws Exception {
        // A one-slot holder, since the lambda cannot assign a local variable.
        final Object[][] result = new Object[1][];
        Method method = RNViewCaptureModule.class.getDeclaredMethod("saveImage", String.class, String.class, Callback.class);
        // The method is private, so access must be opened before invoking it.
        method.setAccessible(true);
        method.invoke(module, path, content, (Callback) args -> result[0] = args);
        // Idling lets any work posted to the main looper call back before the result is read.
        RNHost.idle();
        return result[0];
    }

    @Test
    public void constantsHoldTheFolders() {
        assertEquals(FileUtil.getDCIMCameraPath(), module.getConstants().get("DCIMDir"));
        // CacheDir is the context's internal cache, unlike the cache image folder used for
        // snapshots.
        assertEquals(context.getCacheDir().getAbsolutePath(), module.getConstants().get("CacheDir"));
    }
}
