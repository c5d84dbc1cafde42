package com.briverex.lender.thirdsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.briverex.lender.RNHost;
import com.briverex.lender.activity.MainActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Issue 8 job 5: showOCR / showLiveness from JS over the FaceID and Tencent Cloud SDKs. */
@RunWith(RobolectricTestRunner.class)
public class OcrLivenessJobTest {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    private static final String TENCENT = "{\"orderNo\":\"o-1\",\"appId\":\"app\",\"signSDK\":\"s\",\"faceId\":\"f\"}";
    private MainActivity main;
    private RNSDKManagerModule sdk;

    @Before
    public void start() {
        main = SdkJobs.startMain().get();
        sdk = RNHost.module(RNSDKManagerModule.class);
    }

    private void cameraAndPermissions() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    private Object ocr(int type) {
        SdkJobs.P p = new SdkJobs.P();
        sdk.showOCR(type, "sign", "1", type == 2 ? RNHost.map(TENCENT) : null, p.promise);
        return p.await();
    }

    private Object liveness(int type) {
        SdkJobs.P p = new SdkJobs.P();
        sdk.showLiveness(type, "token-1", type == 2 ? RNHost.map(TENCENT) : null, p.promise);
        return p.await();
    }

    @Test
    public void noCameraOrDeniedPermissionRejectsMinus4() {
        assertEquals("-4 当前摄像头不可用", ocr(1));
        assertEquals("当前摄像头不可用", ShadowToast.getTextOfLatestToast());

        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SdkJobs.P p = new SdkJobs.P();
        sdk.showLiveness(1, "token-1", null, p.promise);
        RNHost.idle();
        assertTrue(p.settled.isEmpty());
        assertEquals(PERMISSIONS[0], SdkJobs.answerPermissions(main, PackageManager.PERMISSION_DENIED, 0, 0, 0, 0)[0]);
        assertEquals("-4 打开摄像头失败", p.await());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("打开摄像头失败"));
    }

    @Test
    public void faceIdResultsMapToWhatJsGets() throws Exception {
        cameraAndPermissions();
        // No FaceID server can be reached from here.
        assertEquals("-1 NETWORK_ERROR", ocr(1));

        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2};
        IDCardManager.setNextResult("biz-1", new IDCardResult(1001, "SUCCESS", new IDCardInfo(new String[]{"张三", "男", "汉",
                "1990", "1", "2", "北京市", "110101199001020011", "北京市公安局", "20200101", "20300101"}, jpeg, jpeg, jpeg)));
        ReadableMap card = (ReadableMap) ocr(1);
        assertEquals("张三", card.getString("name"));
        assertEquals("1990年1月2日", card.getString("birthday"));
        assertEquals("20200101-20300101", card.getString("period"));
        assertEquals("识别出身份证人像面和国徽面均没有问题", card.getString("error"));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(card.getString("imagePortraitPath").substring(7)).toPath()));

        IDCardManager.setNextResult("biz-2", new IDCardResult(6000, "USER_CANCEL", null));
        assertEquals("0 USER_CANCEL", ocr(1));
        IDCardManager.setNextResult("biz-3", new IDCardResult(1002, "SUCCESS_ALMOST_FRONTSIDE", null));
        assertEquals("-3 SUCCESS_ALMOST_FRONTSIDE", ocr(1));

        FaceIdManager.setNextResult(51000, "SUCCESS");
        assertEquals("token-1", liveness(1));
        FaceIdManager.setNextResult(56000, "NO_CAMERA_PERMISSION");
        assertEquals("-2 NO_CAMERA_PERMISSION", liveness(1));
        assertEquals("-1 NETWORK_ERROR", liveness(1));
    }

    @Test
    public void tencentResultsMapToWhatJsGets() throws Exception {
        cameraAndPermissions();
        assertEquals("-1 NETWORK_ERROR_the Webank server cannot be reached from this machine", ocr(2));

        File front = new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.jpg");
        Files.write(front.toPath(), new byte[]{7, 8, 9});
        EXIDCardResult scanned = new EXIDCardResult();
        scanned.name = "李四";
        scanned.cardNum = "110101199001020011";
        scanned.frontFullImageSrc = front.getAbsolutePath();
        scanned.backFullImageSrc = front.getAbsolutePath();
        WbCloudOcrSDK.setNextResult("0", "", scanned);
        ReadableMap card = (ReadableMap) ocr(2);
        assertEquals("李四", card.getString("name"));
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(new File(card.getString("imageBackPath").substring(7)).toPath()));
        WbCloudOcrSDK.setNextResult("200101", "cancelled", null);
        assertEquals("0 200101_cancelled", ocr(2));

        WbCloudFaceVerifySdk.setNextResult(new WbFaceVerifyResult(true, "99", "95", null));
        assertEquals("o-1", liveness(2));
        WbCloudFaceVerifySdk.setNextResult(new WbFaceVerifyResult(false, null, null, new WbFaceError("face", "66660004", "", "not same")));
        assertEquals("-3 66660004_not same", liveness(2));
        assertEquals("-1 NETWORK_ERROR_网络异常", liveness(2));
    }
}
