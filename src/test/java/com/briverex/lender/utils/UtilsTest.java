package com.briverex.lender.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.database.GlobalSimpleSP;
import com.briverex.lender.network.net.bean.BaseResponse;
import com.briverex.lender.network.net.httpclient.GsonCustomResponseHandler;
import com.briverex.lender.rn.entity.RNBundleConfig;
import com.briverex.lender.rn.entity.RNBundleResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Rules of the utilities that the start-up, push and log jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final LoanApplication app = LoanApplication.getInstance();

    /** The bundle check answer parsed as GsonCustomResponseHandler parses it, then stored and read back. */
    @Test
    public void bundleResponseParsesThroughHandlerType() {
        String json = "{\"code\":\"success\",\"message\":\"ok\",\"data\":{\"isSwitch\":1,"
                + "\"current\":{\"patchIndex\":2,\"patchState\":1},"
                + "\"latest\":{\"patchIndex\":3,\"patchState\":1,\"appIdentifier\":\"com.briverex.lender\","
                + "\"appVersion\":\"1.0\",\"patchStoragePath\":\"http://127.0.0.1/b3.zip\"},\"config\":{\"home\":\"tab\"}}}";
        GsonCustomResponseHandler<RNBundleResponse> handler = new GsonCustomResponseHandler<RNBundleResponse>(1, null) {
        };
        BaseResponse<RNBundleResponse> response = FJson.parseObject(json, handler);
        assertEquals("success", response.getCode());
        RNBundleResponse data = response.getData();
        assertTrue(data.isSwitch());
        assertEquals(2, data.getCurrent().getPatchIndex());
        assertEquals("tab", data.getConfig().get("home"));

        // SplashActivity stores the latest config as JSON; RNBundleManager reads it back.
        RNBundleConfig latest = data.getLatest();
        latest.setLocalFilePath("/x/bundle/");
        RNBundleConfig stored = FJson.parseObject(FJson.toJSONString(latest), RNBundleConfig.class);
        assertEquals(3, stored.getPatchIndex());
        assertEquals("com.briverex.lender", stored.getAppIdentifier());
        assertEquals("http://127.0.0.1/b3.zip", stored.getPatchStoragePath());
        assertEquals("/x/bundle/", stored.getLocalFilePath());

        // LogCatDetailActivity formats whatever it read, null included.
        assertEquals("", FJson.formatJson(null));
        assertEquals("a: {\n    \"k\": [\n        1,\n        \"x,{\"\n    ]\n}",
                FJson.formatJson("a: {\"k\": [1, \"x,{\"]}"));
    }

    /** The bundle zip extracts with index.android.bundle at the folder's top; a bad zip fails. */
    @Test
    public void unzipBundle() throws Exception {
        File zip = new File(app.getCacheDir(), "b.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.android.bundle"));
            out.write("__d(1);".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("drawable-xhdpi/logo.png"));
            out.write(new byte[]{1, 2, 3});
        }
        String dir = FileUtil.getBundlePath() + MD5Util.md5("http://127.0.0.1/b.zip") + File.separator;
        FileUtil.createDir(dir);
        assertEquals(1, FileUtil.unzip(dir, zip));
        assertEquals("__d(1);", FileUtil.readFile(new File(dir + "index.android.bundle")));
        assertEquals(3, new File(dir + "drawable-xhdpi/logo.png").length());

        File bad = new File(app.getCacheDir(), "bad.zip");
        FileUtil.writeFile(bad, "not a zip", false);
        assertNotEquals(1, FileUtil.unzip(FileUtil.getBundlePath() + "bad/", bad));
    }

    /** The log screen lists every file below a log folder by absolute path. */
    @Test
    public void logFolderListing() throws Exception {
        String log = FileUtil.getLogPath();
        File req = FileUtil.createFile(log + "request/", "t1--login");
        File err = FileUtil.createFile(log + "error/deep/", "t2--crash");
        assertTrue(FileUtil.writeFile(req, "{\"a\":1}", false));
        assertTrue(FileUtil.writeFile(err, new byte[]{'x'}, false));

        assertEquals(Arrays.asList(req.getAbsolutePath()), FileUtil.getAllFile(log + "request/", true));
        List<String> all = FileUtil.getAllFile(log, true);
        assertEquals(new HashSet<>(Arrays.asList(req.getAbsolutePath(), err.getAbsolutePath())), new HashSet<>(all));
        assertTrue(FileUtil.getAllFile(log, false).isEmpty());

        // "清空" deletes the folder; the next write makes it again.
        assertTrue(FileUtil.deleteDirectory(log + "request/"));
        assertTrue(FileUtil.getAllFile(log + "request/", true).isEmpty());
        // A folder that is a file cannot take children.
        assertNull(FileUtil.createFile(err.getAbsolutePath(), "child"));
    }

    /** Meta-data: "" for a missing key (callers call replaceAll), numbers as text; the channel is read once. */
    @Test
    public void metaDataAndChannelCache() {
        Bundle meta = new Bundle();
        meta.putInt("QQ_APPID", 12345);
        meta.putString("UMENG_CHANNEL", "store_a");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        assertEquals("", Util.getMetaData(app, "NO_SUCH_KEY"));
        assertEquals("12345", Util.getMetaData(app, "QQ_APPID"));

        GlobalSimpleSP.storeAppChannel(app, ""); // whatever the app's start stored
        assertEquals("store_a", ChannelUtil.getChannel(app));
        meta.putString("UMENG_CHANNEL", "store_b");
        assertEquals("store_a", ChannelUtil.getChannel(app));
    }
}
