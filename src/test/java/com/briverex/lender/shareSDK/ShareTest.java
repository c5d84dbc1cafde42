/*
 * Drives the share module the way JS calls it, under Robolectric. Each test starts MainActivity
 * and the React host through SdkJobs.startMain, calls one module method and lets the queues run.
 * It then reads the outcome from the shown dialog, the clipboard, the latest toast or the promise
 * recorded by SdkJobs.P. Rejections are recorded as code and message joined by a space, so a
 * missing client reads as code 1 and a cancelled login as code 2.
 */
package com.briverex.lender.shareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import com.briverex.lender.R;
import com.briverex.lender.RNHost;
import com.briverex.lender.rn.module.RNShareModule;
import com.briverex.lender.thirdsdk.SdkJobs;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;

/** The share dialog, image share and third-party login from JS ("share"). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RNShareModule share;

    @Before
    public void start() {
        // startMain brings up RNHost and MainActivity first; the module is then taken from that
        // running host.
        SdkJobs.startMain();
        share = RNHost.module(RNShareModule.class);
    }

    @Test
    public void dialogShowsOneCellPerPlatformAndCopyPutsTextAndLinkOnClipboard() {
        share.share("[{\"key\":\"weixin\",\"name\":\"微信\"},"
                + "{\"key\":\"copy\",\"name\":\"复制链接\",\"title\":\"T\",\"text\":\"Go \",\"link\":\"https://a.b/c\"}]");
        // Runs the queued work so the dialog is showing before it is looked up.
        RNHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.gridview);
        // One grid cell per array entry: two entries give two cells, and the copy entry sits at
        // position 1.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("复制链接", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());

        // Clicking position 1 picks the copy entry; the test expects the dialog to close, the
        // clipboard to be filled and a toast to be shown.
        grid.performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Go https://a.b/c", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingClientToastsAndRejectsWithOne() throws Exception {
        File image = new File(app.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SdkJobs.P shared = new SdkJobs.P();
        share.shareImage("qq", "file://" + image.getAbsolutePath(), shared.promise);
        assertEquals("1 分享失败", shared.await());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ssdk_qq_client_inavailable)));

        SdkJobs.P login = new SdkJobs.P();
        share.thirdLogin("weixin", login.promise);
        assertEquals("1 登录失败", login.await());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ssdk_wechat_client_inavailable)));
    }

    @Test
    public void loginSettlesOnceWithWhatThePersonDid() {
        // Installing a package under the QQ client's name makes the client look present, so login
        // goes on to Platform.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        HashMap<String, Object> user = new HashMap<>();
        user.put("userId", "u-1");
        user.put("token", "tk");
        user.put("userName", "Ann");
        // Queues what the QQ platform reports for its next authorization: complete, with this user
        // map. The promise resolves with a map carrying userId and userName.
        Platform.setNextResult(QQ.NAME, Platform.RESULT_COMPLETE, user);
        SdkJobs.P login = new SdkJobs.P();
        share.thirdLogin("qq", login.promise);
        ReadableMap result = (ReadableMap) login.await();
        assertEquals("u-1", result.getString("userId"));
        assertEquals("Ann", result.getString("userName"));

        // A second login with a cancel result rejects with code 2, and its own promise settles
        // separately from the first.
        Platform.setNextResult(QQ.NAME, Platform.RESULT_CANCEL, null);
        SdkJobs.P again = new SdkJobs.P();
        share.thirdLogin("qq", again.promise);
        assertEquals("2 登录取消", again.await());
    }
}
