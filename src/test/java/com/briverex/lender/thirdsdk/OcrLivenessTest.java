/*
 * Exercises the module's ID-card OCR and liveness calls for both providers: type 1 goes through
 * the FaceID managers, and type 2 through the Tencent Cloud SDKs, which also get the order map
 * built from TENCENT. Each test sets a provider's next result with its static setNextResult, calls
 * the ocr or liveness helper, and compares what the promise settles with. Each queued result is
 * used once; with none queued, the provider cannot reach its server and the call rejects with -1.
 * cameraAndPermissions must run before any call that is expected to reach a provider.
 */
package com.briverex.lender.thirdsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.briverex.lender.RNHost;
import com.briverex.lender.activity.MainActivity;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;
import com.briverex.lender.rn.module.RNSDKManagerModule;
import com.facebook.react.bridge.ReadableMap;
import com.megvii.faceid.zzplatform.sdk.manager.FaceIdManager;
import com.megvii.faceidiol.sdk.manager.IDCardInfo;
import com.megvii.faceidiol.sdk.manager.IDCardManager;
import com.megvii.faceidiol.sdk.manager.IDCardResult;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXIDCardResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** showOCR / showLiveness from JS over the FaceID and Tencent Cloud SDKs. */
@RunWith(RobolectricTestRunner.class)
public class OcrLivenessTest {

    /**
     * These are the five names the camera calls request, in the order answerPermissions receives
     * them. PERMISSIONS[0] is the camera, the first name the liveness request asks for.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * Handed to type 2 calls as a map; its orderNo "o-1" is what a successful Tencent liveness
     * resolves with.
     */
    private static final String TENCENT = "{\"orderNo\":\"o-1\",\"appId\":\"app\",\"signSDK\":\"s\",\"faceId\":\"f\"}";
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private RNSDKManagerModule sdk;

    @Before
    public void start() {
        // The controller is kept so the FaceID test can pause and stop this activity before
        // starting a second one.
        mainController = SdkJobs.startMain();
        main = mainController.get();
        sdk = RNHost.module(RNSDKManagerModule.class);
    }

    private void cameraAndPermissions() {
        // Camera id 0 plus granted permissions let calls pass the camera checks, which otherwise
        // reject with -4.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    private Object ocr(int type) {
        SdkJobs.P p = new SdkJobs.P();
        // Only type 2 gets the order map; type 1 passes null.
        sdk.showOCR(type, "sign", "1", type == 2 ? RNHost.map(TENCENT) : null, p.promise);
        return p.await();
    }

    private Object liveness(int type) {
        SdkJobs.P p = new SdkJobs.P();
        // A successful type 1 liveness resolves with the token passed here, "token-1".
        sdk.showLiveness(type, "token-1", type == 2 ? RNHost.map(TENCENT) : null, p.promise);
        return p.await();
    }

    /** Debug builds log each OCR result to logcat and to a file under other/. */
    private void debugLogs() {
        // Turns on both the app's debug mode and L's file logging; assertLogsHoldNo turns the file
        // logging off again.
        LoanApplication.getInstance().getAppBuildConfig().setDebugMode(true);
        L.writeDebugLogs(true);
    }

    /** The logcat lines and the log file of the OCR result logged as key; none holds the card. */
    private void assertLogsHoldNo(String key, String... cardFields) throws Exception {
        String dir = LogCatHelper.getInstance().getFileDir("other/");
        // The log file may still be missing or empty when the promise settles, so this waits for a
        // file whose path ends with the key and has content.
        RNHost.await(key + " log", () -> FileUtil.getAllFile(dir, true).stream()
                .anyMatch(path -> path.endsWith(key) && new File(path).length() > 0));
        StringBuilder logs = new StringBuilder();
        for (String path : FileUtil.getAllFile(dir, true)) logs.append(FileUtil.readFile(new File(path)));
        // Logcat lines captured by ShadowLog are added to the file contents, so one search covers
        // both.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) logs.append(item.msg);
        // File logging is switched off before the assertions, so a failing check does not leave it
        // on.
        L.writeDebugLogs(false);
        for (String field : cardFields) assertFalse(field, logs.toString().contains(field));
    }

    @Test
    public void noCameraOrDeniedPermissionRejectsMinus4() {
        // No camera info has been added yet, so OCR rejects with -4 straight away and shows a
        // toast.
        assertEquals("-4 当前摄像头不可用", ocr(1));
        assertEquals("当前摄像头不可用", ShadowToast.getTextOfLatestToast());

        // A camera now exists but the permissions are not granted, so liveness asks for them and
        // the promise stays pending until they are answered.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SdkJobs.P p = new SdkJobs.P();
        sdk.showLiveness(1, "token-1", null, p.promise);
        RNHost.idle();
        assertTrue(p.settled.isEmpty());
        // Camera is denied and the other four are granted (0), which rejects with -4 and shows an
        // alert.
        assertEquals(PERMISSIONS[0], SdkJobs.answerPermissions(main, PackageManager.PERMISSION_DENIED, 0, 0, 0, 0)[0]);
        assertEquals("-4 打开摄像头失败", p.await());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("打开摄像头失败"));
    }

    @Test
    public void faceIdResultsMapToWhatJsGets() throws Exception {
        cameraAndPermissions();
        // No FaceID server can be reached from here.
        assertEquals("-1 NETWORK_ERROR", ocr(1));

        debugLogs();
        // The test expects these same bytes in each image file whose path the card map returns.
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2};
        // The 11 fields are in order. The test expects birthday built from the year, month and day
        // fields as "1990年1月2日", and period as the last two fields joined by "-".
        IDCardManager.setNextResult("biz-1", new IDCardResult(1001, "SUCCESS", new IDCardInfo(new String[]{"张三", "男", "汉",
                "1990", "1", "2", "北京市", "110101199001020011", "北京市公安局", "20200101", "20300101"}, jpeg, jpeg, jpeg)));
        ReadableMap card = (ReadableMap) ocr(1);
        assertEquals("张三", card.getString("name"));
        assertEquals("1990年1月2日", card.getString("birthday"));
        assertEquals("20200101-20300101", card.getString("period"));
        assertEquals("识别出身份证人像面和国徽面均没有问题", card.getString("error"));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(card.getString("imagePortraitPath").substring(7)).toPath()));
        // The log written under faceID_ocr(1) must hold neither the name, the ID number nor the
        // address.
        assertLogsHoldNo("faceID_ocr(1)", "张三", "110101199001020011", "北京市");

        // Traced mapping: code 6000 rejects with 0 plus the message, and 1002 rejects with -3.
        IDCardManager.setNextResult("biz-2", new IDCardResult(6000, "USER_CANCEL", null));
        assertEquals("0 USER_CANCEL", ocr(1));
        IDCardManager.setNextResult("biz-3", new IDCardResult(1002, "SUCCESS_ALMOST_FRONTSIDE", null));
        assertEquals("-3 SUCCESS_ALMOST_FRONTSIDE", ocr(1));

        // 51000 resolves with the token, 56000 rejects with -2, and with nothing queued the third
        // call rejects with -1.
        FaceIdManager.setNextResult(51000, "SUCCESS");
        assertEquals("token-1", liveness(1));
        FaceIdManager.setNextResult(56000, "NO_CAMERA_PERMISSION");
        assertEquals("-2 NO_CAMERA_PERMISSION", liveness(1));
        assertEquals("-1 NETWORK_ERROR", liveness(1));

        // A later MainActivity, over the first one, shows the loading dialog in its own window
        mainController.pause().stop();
        // With the first activity paused and stopped, the loading dialog of the next OCR call must
        // belong to the second activity's window.
        MainActivity second = SdkJobs.startMain().get();
        assertEquals("-1 NETWORK_ERROR", ocr(1));
        assertEquals(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void tencentResultsMapToWhatJsGets() throws Exception {
        cameraAndPermissions();
        // For type 2, the network rejection appends the SDK's message after an underscore.
        assertEquals("-1 NETWORK_ERROR_the Webank server cannot be reached from this machine", ocr(2));

        File front = new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.jpg");
        Files.write(front.toPath(), new byte[]{7, 8, 9});
        // Both image paths point at the same three-byte file; the test reads the bytes back
        // through the path the card map returns.
        EXIDCardResult scanned = new EXIDCardResult();
        scanned.name = "李四";
        scanned.cardNum = "110101199001020011";
        scanned.frontFullImageSrc = front.getAbsolutePath();
        scanned.backFullImageSrc = front.getAbsolutePath();
        debugLogs();
        WbCloudOcrSDK.setNextResult("0", "", scanned);
        ReadableMap card = (ReadableMap) ocr(2);
        assertEquals("李四", card.getString("name"));
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(new File(card.getString("imageBackPath").substring(7)).toPath()));
        // Besides the name and number, no logged path may contain IMG_ocr_tencent.
        assertLogsHoldNo("tencent_ocr(1)", "李四", "110101199001020011", "IMG_ocr_tencent");
        WbCloudOcrSDK.setNextResult("200101", "cancelled", null);
        // A Tencent OCR failure rejects with 0, followed by the SDK code and message joined by
        // "_".
        assertEquals("0 200101_cancelled", ocr(2));

        // A passing compare resolves with orderNo; a failing one rejects with -3 and the error
        // code and description joined by "_"; with nothing queued it rejects with -1 and the
        // network message.
        WbCloudFaceVerifySdk.setNextResult(new WbFaceVerifyResult(true, "99", "95", null));
        assertEquals("o-1", liveness(2));
        WbCloudFaceVerifySdk.setNextResult(new WbFaceVerifyResult(false, null, null, new WbFaceError("face", "66660004", "", "not same")));
        assertEquals("-3 66660004_not same", liveness(2));
        assertEquals("-1 NETWORK_ERROR_网络异常", liveness(2));
    }
}
