/*
 * Robolectric tests that drive the image picker, file reader and downloader modules through the
 * calls JS makes, with MainActivity started fresh before each test. Pick and camera flows are
 * played out by answering the activity's for-result intents with hand-made JPEGs, and every module
 * callback appends its first argument to the shared results list, which tests consume in order
 * with remove(0). Update tests serve an apk from a local HttpServer and wait by ticking the main
 * looper while the download thread runs. The apk's signature is faked through the shadow package
 * manager, and any server started is stopped after the test.
 */
package com.briverex.lender.rn.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briverex.lender.R;
import com.briverex.lender.RNHost;
import com.briverex.lender.activity.MainActivity;
import com.briverex.lender.thirdsdk.SdkJobs;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.ImageUtils;
import com.briverex.lender.utils.Util;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The imagePicker, fileUtil and download as JS calls them, MainActivity current. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerDownloadTest {

    /**
     * Replaced in the forced-update test once the first MainActivity has finished; every shadow
     * lookup goes through this field.
     */
    private MainActivity activity;
    /**
     * Holds callback results in arrival order, so a test must remove each one before the next
     * call, or later lookups read a stale entry.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * Keeps only the first argument, or null when the module calls back with no arguments.
     */
    private final Callback callback = args -> results.add(args.length > 0 ? args[0] : null);
    /**
     * Set only by serveApk; tests that start no server leave it null.
     */
    private HttpServer server;

    @Before
    public void startApp() {
        // FileProvider caches its roots per process; each test has other app folders.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Every helper below reads intents, permission requests and dialogs from this activity's
        // shadow.
        activity = SdkJobs.startMain().get();
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for exchanges still in flight, such as one
        // blocked on a release latch.
        if (server != null) server.stop(0);
    }


    /** A noisy JPEG (so that quality changes its size) with the given EXIF orientation. */
    private static File jpeg(File file, int width, int height, int orientation) throws Exception {
        // One ARGB int per pixel, row by row.
        int[] pixels = new int[width * height];
        // The fixed seed makes each call with the same size write the same bytes, so files saved
        // at equal quality compare equal in length.
        Random random = new Random(3);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced opaque and the RGB bits are random, so the noise keeps JPEG sizes
            // sensitive to quality.
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        // The target folder may not exist yet, and FileOutputStream does not create it.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is written after compressing, because Bitmap.compress writes no
        // EXIF; saveAttributes rewrites the file in place.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /**
     * Decodes bounds only, returning {width, height}; a file that cannot be decoded gives the
     * options' unset values.
     */
    private static int[] size(String uri) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The module answers with file uris; getPath drops the scheme so BitmapFactory gets a
        // plain path.
        BitmapFactory.decodeFile(Uri.parse(uri).getPath(), bounds);
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    private File pictures(String name) {
        return new File(activity.getExternalFilesDir(null), "Pictures/" + name);
    }

    /** Answers the pending permission request as granted, as the system returns it. */
    private void grantAsked(String expected) {
        // Reads only the most recent request, so the module's request must be the last one made.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Fails the test if the expected permission is not among those asked for.
        assertTrue(java.util.Arrays.asList(asked).contains(expected));
        // A zero-filled array answers every permission as PERMISSION_GRANTED, which is 0.
        SdkJobs.answerPermissions(activity, new int[asked.length]);
    }

    /** The installer the app has started since the last call, or null. */
    private Intent installer() {
        Intent install = null;
        // Drains the whole queue of started activities, so the next call sees only intents started
        // after this one.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Keeps the last ACTION_VIEW intent seen; other actions are dropped.
            install = Intent.ACTION_VIEW.equals(started.getAction()) ? started : install;
        }
        return install;
    }

    private ShadowActivity.IntentForResult started(String action) {
        ShadowActivity.IntentForResult next;
        // Earlier requests with other actions are consumed and lost; null comes back once the
        // queue is empty with no match.
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && !action.equals(next.intent.getAction()));
        return next;
    }

    private void answer(ShadowActivity.IntentForResult request, Intent data) {
        // Every answer is RESULT_OK; idling afterwards lets the module's posted follow-up work run
        // before results are read.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        RNHost.idle();
    }

    /** Plays the crop app on the app's FileProvider uri: a 500x500 picture to its output; gives the result. */
    private ReadableMap crop() throws Exception {
        // Any for-result intents started before the crop are discarded here.
        ShadowActivity.IntentForResult crop = started("com.android.camera.action.CROP");
        // The crop input must be a content uri from the app's own provider, not a raw file uri.
        assertEquals(activity.getPackageName() + ".provider", crop.intent.getData().getAuthority());
        // The picker must not call back before the crop has finished.
        assertTrue(results.isEmpty());
        // The output extra's path is used as a file path, so the module must hand the crop a file
        // uri it owns.
        jpeg(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), 500, 500, ExifInterface.ORIENTATION_NORMAL);
        // The crop answer carries no data; the module reads the picture from the output file.
        answer(crop, null);
        return (ReadableMap) results.remove(0);
    }

    /** The size of the picked picture saved at quality. */
    private long galleryPick(RNImagePickerModule picker, int quality, File picture) {
        // allowsEditing false skips the crop, and the 100x400 bounds are the same as in the dialog
        // test, so only quality differs between calls.
        picker.launchImageLibrary(RNHost.map("{\"allowsEditing\":false,\"quality\":" + quality + ",\"width\":100,\"height\":400}"), callback);
        RNHost.idle();
        answer(started(Intent.ACTION_GET_CONTENT), new Intent().setData(Uri.fromFile(picture)));
        // fileSize arrives as a string and is parsed here.
        return Long.parseLong(((ReadableMap) results.remove(0)).getString("fileSize"));
    }

    @Test
    public void galleryPickIsRotatedScaledAndSavedAtTheGivenQuality() throws Exception {
        // With storage granted in advance, the gallery flow asks for no permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // 400x200 marked ROTATE_90, so the saved picture must both shrink and turn.
        File picture = jpeg(pictures("wide.jpg"), 400, 200, ExifInterface.ORIENTATION_ROTATE_90);
        RNImagePickerModule picker = RNHost.module(RNImagePickerModule.class);

        // Quality 150 lies above 100, the top of the range checked below.
        picker.showImagePicker(RNHost.map("{\"allowsEditing\":false,\"quality\":150,\"width\":100,\"height\":400}"), callback);
        RNHost.idle();
        // Row 0 is the gallery item and row 2 the camera item; row 1 is not clicked.
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.viewLayout);
        assertEquals("从手机相册选择", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("拍照", ((TextView) rows.getChildAt(2)).getText().toString());
        // Clicking the gallery row starts the GET_CONTENT request answered two lines down.
        rows.getChildAt(0).performClick();
        RNHost.idle();
        answer(started(Intent.ACTION_GET_CONTENT), new Intent().setData(Uri.fromFile(picture)));

        ReadableMap picked = (ReadableMap) results.remove(0);
        File saved = new File(Uri.parse(picked.getString("uri")).getPath());
        // fileName must be the saved file's own name, and fileSize its length on disk.
        assertEquals(saved.getName(), picked.getString("fileName"));
        assertEquals(String.valueOf(saved.length()), picked.getString("fileSize"));
        // 400x200 scaled into 100x400 gives 100x50, turned by the EXIF 90 degrees.
        assertArrayEquals(new int[]{50, 100}, size(picked.getString("uri")));

        // Quality 150 is out of range and saved as 100.
        long size150 = saved.length();
        // Same pixels and an effective quality of 100 give a file of identical length.
        assertEquals(size150, galleryPick(picker, 100, picture));
        // Quality 10 must give a smaller file, which the noisy pixels make measurable.
        assertTrue(galleryPick(picker, 10, picture) < size150);
    }

    @Test
    public void galleryPhotoInPublicStorageIsCroppedByDefault() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A picture outside the app's folders, in shared external storage.
        File picture = jpeg(new File(Environment.getExternalStorageDirectory(), "Pictures/public.jpg"), 300, 300, ExifInterface.ORIENTATION_NORMAL);
        // Empty options leave allowsEditing at its default, which routes the pick through the
        // crop.
        RNHost.module(RNImagePickerModule.class).showImagePicker(RNHost.map("{}"), callback);
        RNHost.idle();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.viewLayout)).getChildAt(0).performClick();
        RNHost.idle();
        answer(started(Intent.ACTION_GET_CONTENT), new Intent().setData(Uri.fromFile(picture)));

        // The final result comes only after the crop answers.
        ReadableMap picked = crop();
        File saved = new File(Uri.parse(picked.getString("uri")).getPath());
        assertEquals(saved.getName(), picked.getString("fileName"));
        assertEquals(String.valueOf(saved.length()), picked.getString("fileSize"));
    }

    @Test
    public void invalidPickToastsAndWaitsWhileACameraShotIsAskedForThenCropped() throws Exception {
        // No permissions are granted here, so each launch below first requests one.
        RNImagePickerModule picker = RNHost.module(RNImagePickerModule.class);
        File junk = pictures("junk.jpg");
        junk.getParentFile().mkdirs();
        // Text bytes with a jpg name, which cannot be decoded as an image.
        java.nio.file.Files.write(junk.toPath(), "not a picture".getBytes());
        picker.launchImageLibrary(RNHost.map("{\"allowsEditing\":false}"), callback);
        RNHost.idle();
        // The gallery waits for READ_EXTERNAL_STORAGE before it starts.
        grantAsked(Manifest.permission.READ_EXTERNAL_STORAGE);
        answer(started(Intent.ACTION_GET_CONTENT), new Intent().setData(Uri.fromFile(junk)));
        // An undecodable pick shows the invalid-picture toast and sends no callback, so the JS
        // call stays open.
        assertEquals("图片不合法，请重新选择！", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());

        // The camera item asks for the camera first; this machine has none.
        picker.showImagePicker(RNHost.map("{}"), callback);
        RNHost.idle();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.viewLayout)).getChildAt(2).performClick();
        RNHost.idle();
        // Granting the camera permission only reaches the hardware check, which fails here.
        grantAsked(Manifest.permission.CAMERA);
        assertEquals("当前摄像头不可用", ShadowToast.getTextOfLatestToast());
        // With no camera, no capture intent is started at all.
        assertNull(started(MediaStore.ACTION_IMAGE_CAPTURE));

        // With a camera: the shot goes to a FileProvider uri, then the crop (allowsEditing by default).
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        picker.launchCamera(RNHost.map("{}"), callback);
        RNHost.idle();
        grantAsked(Manifest.permission.CAMERA);
        // launchCamera starts the capture only after CAMERA is granted.
        ShadowActivity.IntentForResult camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The shot uri comes from the app's FileProvider, like the crop input.
        assertEquals(activity.getPackageName() + ".provider", shot.getAuthority());
        // The camera app writes the file behind that uri.
        File shotFile = new File(ImageUtils.cameraImagePath);
        assertEquals(shotFile.getName(), shot.getLastPathSegment());
        // 600x800 stands in for the photo the camera app would take.
        jpeg(shotFile, 600, 800, ExifInterface.ORIENTATION_NORMAL);
        answer(camera, null);

        // The crop writes 500x500 and the result reports that file, so the shot's 600x800 size is
        // not what comes back.
        assertArrayEquals(new int[]{500, 500}, size(crop().getString("uri")));
    }


    @Test
    public void readFileOfAMissingAssetAnswersAnEmptyMap() {
        // The callback runs before this method returns, since no idle is needed before reading the
        // result.
        RNHost.module(RNFileUtilModule.class).readFile("no_such_file.json", callback);
        // An empty map has no first key.
        assertFalse(((ReadableMap) results.get(0)).keySetIterator().hasNextKey());
    }


    @Test
    public void downloadFromUrlHandsTheUrlToTheSystemDownloader() {
        // The shadow download manager only records the enqueued request; no connection is made.
        RNHost.module(RNDownLoadModule.class).downloadFromUrl("http://127.0.0.1:9/files/loan.apk");
        RNHost.idle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is enqueued per call.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("http://127.0.0.1:9/files/loan.apk", request.getUri().toString());
        // The title is the url's last path segment.
        assertEquals("loan.apk", request.getTitle().toString());
        // The file goes to the app's external Download folder under that same name.
        assertEquals(activity.getExternalFilesDir("Download") + "/loan.apk", request.getDestination().getPath());
    }

    /** Serves an apk on loopback; its second half waits for release (if given). */
    private String serveApk(int size, CountDownLatch release) throws Exception {
        // Seed 5 gives the same apk bytes on every run.
        byte[] apk = new byte[size];
        new Random(5).nextBytes(apk);
        // Port 0 lets the system pick a free port; the real one is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/loan.apk", exchange -> {
            // The full length is declared up front, so the client knows the total while the second
            // half is held back.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                // The first half is flushed so the client can report progress near 50 percent
                // while it waits.
                body.write(apk, 0, size / 2);
                body.flush();
                if (release != null) {
                    // Waits at most 20 seconds; if never released, the rest is sent anyway.
                    release.await(20, TimeUnit.SECONDS);
                }
                // size - size/2 also covers odd sizes; for 300*1024 both halves are 153600 bytes.
                body.write(apk, size / 2, size - size / 2);
            } catch (Exception ignored) {
                // the app went away
            }
        });
        server.start();
        // The url carries the port the server actually bound.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/loan.apk";
    }

    private Dialog showUpdate(int level, String url) {
        // The dialog title, message, update level and apk url are passed in as a JS map.
        RNHost.module(RNDownLoadModule.class).downloadApp(RNHost.map("{\"updateTitle\":\"发现新版本\",\"updateMessage\":\"修复已知问题\",\"updateLevel\":"
                + level + ",\"apkUrl\":\"" + url + "\"}"));
        RNHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each caller expects the update dialog to be showing before it clicks.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 17 ms looper time and 10 ms of real sleep, so the download thread
        // gets about 10 seconds of wall time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // a frame, so that the dialog's layout pass lets the download's messages through
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            Thread.sleep(10);
        }
        // Fails if the condition never held within those rounds.
        assertTrue(done.getAsBoolean());
    }

    /**
     * What the package manager reads from the downloaded apk (Robolectric cannot verify apk
     * signatures on the JVM): this package, signed by signer; the app itself is signed by "app".
     */
    private void archiveSignedBy(String signer) {
        PackageInfo archive = new PackageInfo();
        // The archive must claim the app's own package name for the signer comparison to matter.
        archive.packageName = activity.getPackageName();
        archive.signatures = new Signature[]{new Signature(signer.getBytes())};
        // The path matches where the download is saved, so the shadow returns this info when that
        // apk is parsed.
        String apkPath = new File(FileUtil.getApkPath(), Util.getAppName(activity) + ".apk").getAbsolutePath();
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.setPackageArchiveInfo(apkPath, archive);
        // The installed app's signature is "app", so only archiveSignedBy("app") matches it.
        packages.getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{new Signature("app".getBytes())};
    }

    @Test
    public void updateDownloadsWithProgressAndInstallsOnlyTheAppsOwnApk() throws Exception {
        // 300 KiB, sent without a pause.
        String url = serveApk(300 * 1024, null);
        archiveSignedBy("app");
        Dialog dialog = showUpdate(0, url);
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.titleTxtView)).getText().toString());
        TextView button = dialog.findViewById(R.id.btnTxtView);
        TextView speed = dialog.findViewById(R.id.speedTxtView);
        ProgressBar progress = dialog.findViewById(R.id.progressBar);
        assertEquals("立即升级", button.getText().toString());
        // Once the download starts, the button's label changes to cancel.
        button.performClick();
        assertEquals("取消", button.getText().toString());
        // The dialog closes by itself when the download completes.
        waitUntil(() -> !dialog.isShowing());
        assertEquals(100, progress.getProgress());
        // 307200 bytes is 0.29296875 MiB, shown with two decimals as 0.29M for both done and
        // total.
        assertEquals("0.29M/0.29M", speed.getText().toString());

        // Installing unknown apps needs the user's consent first (request code 5020).
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("应用安装需要授权，请允许授权！", shadowOf(consent).getMessage().toString());
        // The positive button leads to the unknown-sources settings screen.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RNHost.idle();
        ShadowActivity.IntentForResult unknownSources = started(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // Install permission is granted before that screen returns, so the module goes on to
        // install.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        answer(unknownSources, null);
        Intent install = installer();
        // The installer is an ACTION_VIEW intent with the apk MIME type and a provider uri.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(activity.getPackageName() + ".provider", install.getData().getAuthority());
        File apk = new File(FileUtil.getApkPath(), Util.getAppName(activity) + ".apk");
        // The complete apk stays on disk for the installer.
        assertEquals(300 * 1024, apk.length());

        // An apk signed by someone else is deleted, not installed.
        archiveSignedBy("someone else");
        Dialog again = showUpdate(0, url);
        again.findViewById(R.id.btnTxtView).performClick();
        waitUntil(() -> !again.isShowing());
        // A signature mismatch shows the same toast as a failed download.
        assertEquals("下载失败，请检查网络连接！", ShadowToast.getTextOfLatestToast());
        // The apk is deleted, and no installer intent is started.
        assertFalse(apk.exists());
        assertNull(installer());
    }

    @Test
    public void forcedUpdateExitsTheAppWhenCancelledOrClosed() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // The latch holds the second half, so progress stays near 50 percent until released.
        String url = serveApk(200 * 1024, release);
        // Level 1 makes the update forced.
        Dialog dialog = showUpdate(1, url);
        TextView button = dialog.findViewById(R.id.btnTxtView);
        ProgressBar progress = dialog.findViewById(R.id.progressBar);
        button.performClick();
        // Once a forced download starts, the button's label changes to exit and the close icon is
        // hidden.
        assertEquals("退出", button.getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.closeImg).getVisibility());
        // Progress can reach at most about 50 percent while the server waits.
        waitUntil(() -> progress.getProgress() >= 50);
        // Cancelling mid-download closes the dialog, deletes the partial apk and finishes the
        // activity.
        button.performClick();
        // Releasing after the click lets the server thread finish its write or fail into its
        // catch.
        release.countDown();
        assertFalse(dialog.isShowing());
        assertFalse(new File(FileUtil.getApkPath(), Util.getAppName(activity) + ".apk").exists());
        assertTrue(activity.isFinishing());

        // A fresh activity is needed, since the previous one is finishing.
        activity = SdkJobs.startMain().get();
        Dialog closable = showUpdate(1, url);
        // Before any download, the close icon of a forced dialog also finishes the app.
        closable.findViewById(R.id.closeImg).performClick();
        assertFalse(closable.isShowing());
        assertTrue(activity.isFinishing());
    }
}
