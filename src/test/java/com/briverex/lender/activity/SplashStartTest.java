/*
 * Exercises the start-up path under Robolectric against a local BundleServer stub. SplashActivity
 * is launched as the launcher would launch it, posts the bundle check to /api/proxy, may download
 * and unzip a bundle, and React Native then loads. Each test seeds the server with archives from
 * zip() and, where needed, an earlier install from install(). It then waits with RNHost.await and
 * reads the recorded requests through posts() and downloaded(). setUp points the app's base URL at
 * a fresh server and resets process-wide static state through newProcess(), which a test also
 * calls to simulate a second start.
 */
package com.briverex.lender.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.briverex.lender.RNHost.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briverex.lender.R;
import com.briverex.lender.RNHost;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.database.GlobalSimpleSP;
import com.briverex.lender.network.task.TaskManager;
import com.briverex.lender.rn.entity.RNBundleConfig;
import com.briverex.lender.rn.manager.RNBundleDownLoadManager;
import com.briverex.lender.rn.manager.RNBundleManager;
import com.briverex.lender.rn.manager.RNLoadManager;
import com.briverex.lender.rn.module.RNConfigModule;
import com.briverex.lender.stub.BundleServer;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.MD5Util;
import com.briverex.lender.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Start-up: SplashActivity launched as Android launches it checks the bundle with the
 * stub backend, downloads a newer bundle and loads React Native.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    /**
     * Holds the archives the stub serves; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LoanApplication app;
    /**
     * Stub backend on a free port, started in setUp and stopped in tearDown; it keeps one line per
     * request it received.
     */
    private BundleServer server;
    private String pkg;
    /**
     * The app's versionName; a bundle is only used or fetched when it names this version.
     */
    private String version;

    @Before
    public void setUp() throws Exception {
        app = LoanApplication.getInstance();
        pkg = app.getPackageName();
        version = Util.getVersionName(app);
        // Port 0 lets the system pick a free port, so the address is taken from getBaseUrl
        // afterwards.
        server = new BundleServer(0);
        app.getAppBuildConfig().setBaseUrl(server.getBaseUrl());
        // Static state survives between tests in one JVM, so each test starts from a reset.
        newProcess();
    }

    /** Static state lives as long as the process: start as a new process does. */
    private static void newProcess() throws Exception {
        // Puts RNBundleManager's static bundleVersion back to 0, the value a fresh process has;
        // setAccessible lets the test write the field whatever its access.
        Field field = RNBundleManager.class.getDeclaredField("bundleVersion");
        field.setAccessible(true);
        field.setInt(null, 0);
        // Releases RNLoadManager's load state so the next launch loads React Native from the
        // start.
        RNLoadManager.getInstance().releaseRNLoad();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SplashActivity launch() {
        // A MAIN/LAUNCHER intent aimed explicitly at SplashActivity, like the one the home screen
        // sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private boolean rnLoaded() {
        // True once the application's ReactNativeHost has created its instance manager.
        return app.getReactNativeHost().hasInstance();
    }

    private static View emptyLayout(SplashActivity splash) {
        return splash.findViewById(R.id.emptyLayout);
    }

    private File zip(String name, String bundleText) throws Exception {
        // Builds an archive with the JavaScript entry at its root and a 64 KiB asset of seeded
        // random bytes, so the archive does not shrink to almost nothing and is the same on every
        // run.
        File zip = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.android.bundle"));
            out.write(bundleText.getBytes(StandardCharsets.UTF_8));
            byte[] image = new byte[64 * 1024];
            new Random(1).nextBytes(image);
            out.putNextEntry(new ZipEntry("assets/logo.png"));
            out.write(image);
        }
        return zip;
    }

    /** What an earlier download left: the unzipped folder and the stored bundle info. */
    private void install(int patchIndex, String appVersion) throws Exception {
        // Mimics a finished earlier install: an unpacked folder with a bundle file and an unzip
        // marker, plus stored config with patchState 1 pointing at that folder.
        String dir = FileUtil.getBundlePath() + "installed" + File.separator;
        new File(dir).mkdirs();
        Files.write(new File(dir, "index.android.bundle").toPath(), "old".getBytes());
        // The empty unzip file is the same marker the download test expects in a freshly unpacked
        // folder.
        new File(dir, "unzip").createNewFile();
        RNBundleConfig config = new RNBundleConfig();
        config.setAppIdentifier(pkg);
        config.setAppVersion(appVersion);
        config.setPatchIndex(patchIndex);
        config.setPatchState(1);
        config.setLocalFilePath(dir);
        // Stored as JSON text through GlobalSimpleSP, the same store later checked for "" once a
        // patch is dropped.
        GlobalSimpleSP.storeRNBundleInfo(app, JSON.toJSONString(config));
    }

    private List<JSONObject> posts() {
        List<JSONObject> posts = new ArrayList<>();
        for (String line : server.getRequests()) {
            // The stub logs each request as method, path and body on one line; only bundle-check
            // posts are kept, and the text after the prefix is parsed as JSON.
            if (line.startsWith("POST /api/proxy ")) {
                posts.add(JSON.parseObject(line.substring("POST /api/proxy ".length())));
            }
        }
        return posts;
    }

    private int sentPatchIndex(int post) {
        // The check's data field is itself a JSON string, so it is parsed a second time to read
        // patchIndex; post 0 is the first check sent.
        return JSON.parseObject(posts().get(post).getString("data")).getIntValue("patchIndex");
    }

    private boolean downloaded() {
        // Bundle checks are POSTs, so any GET in the log means an archive was fetched.
        return server.getRequests().stream().anyMatch(line -> line.startsWith("GET "));
    }

    /** Signed check with the installed index, no newer bundle, revoked patch. */
    @Test
    public void checkWithoutNewerBundleLoadsReactNative() throws Exception {
        // An empty versionName would make every version comparison in these tests meaningless.
        assertFalse("the manifest gives no versionName", version.isEmpty());
        install(3, version);
        // Patch 3 matches the installed index and this app version; the two trailing zeros mark it
        // withdrawn (patchState 0) and not shown at launch.
        server.addBundle(zip("p3.zip", "p3"), 3, pkg, version, 0, 0);
        // A config entry carried back in the check's answer; it reaches MainActivity's config
        // extra below.
        server.putConfig("hotline", "400-000");
        SplashActivity splash = launch();
        await("React Native loads", this::rnLoaded);

        JSONObject post = posts().get(0);
        assertEquals("wisdom.system.app.queryNewApp", post.getString("apiKey"));
        assertEquals(3, sentPatchIndex(0));
        assertEquals(pkg, post.getJSONObject("system").getString("identifier"));
        // The splash is registered with TaskManager under its identification, which is how the
        // check's result finds it.
        assertSame(splash, TaskManager.getInstance().getUIController(splash.getIdentification()));
        // The server's current patch is the installed one, withdrawn (patchState 0).
        assertEquals("", GlobalSimpleSP.getRNBundleInfo(app));
        // RNHost.start waits for the React context so that its modules can be read.
        RNHost.start();
        // With the withdrawn patch dropped, the reported bundle version stays at the "0" set by
        // newProcess.
        assertEquals("0", RNHost.module(RNConfigModule.class).getConstants().get("bundleVersion"));
        assertFalse(downloaded());
        // On a successful check, the retry layout stays hidden.
        assertEquals(View.GONE, emptyLayout(splash).getVisibility());

        // configure.loadAppPage: MainActivity gets the config map of the answer.
        RNLoadManager.getInstance().loadRNCompleted();
        // Robolectric only records started activities; the intent is read back to check its target
        // and extras.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("400-000", ((HashMap<?, ?>) main.getSerializableExtra(MainActivity.KEY_CONFIG)).get("hotline"));

        // A later check in this process no longer reports the withdrawn patch.
        launch();
        await("second check", () -> posts().size() == 2);
        // 0 rather than 3, because the stored bundle info was cleared by the first check.
        assertEquals(0, sentPatchIndex(1));
    }

    /** Download with progress, unzip, store, clean up, and the next start loads it. */
    @Test
    public void newerBundleIsDownloadedAndUsedOnNextStart() throws Exception {
        // A leftover bundle folder that a successful install must delete.
        File stale = new File(FileUtil.getBundlePath(), "stale");
        stale.mkdirs();
        new File(stale, "index.android.bundle").createNewFile();
        // Flags 1,0: an active patch that does not block launch; the returned url is hashed below
        // to find the download folder.
        String url = server.addBundle(zip("p5.zip", "patch five"), 5, pkg, version, 1, 0);
        SplashActivity splash = launch();
        ProgressBar progressBar = splash.findViewById(R.id.progressBar);
        await("React Native loads", this::rnLoaded);

        assertEquals(View.VISIBLE, progressBar.getVisibility());
        // The bar ends at 100 once the whole archive has arrived.
        assertEquals(100, progressBar.getProgress());
        // The unpack folder is named by MD5Util.md5 of the download url, under the bundle path.
        File dir = new File(FileUtil.getBundlePath(), MD5Util.md5(url));
        assertEquals("patch five", new String(Files.readAllBytes(new File(dir, "index.android.bundle").toPath())));
        assertTrue(new File(dir, "unzip").exists());
        // The downloaded archive itself is removed after unpacking.
        assertFalse(new File(dir, "p5.zip").exists());
        RNBundleConfig stored = JSON.parseObject(GlobalSimpleSP.getRNBundleInfo(app), RNBundleConfig.class);
        assertEquals(5, stored.getPatchIndex());
        assertEquals(dir.getAbsolutePath(), new File(stored.getLocalFilePath()).getAbsolutePath());
        // Awaited rather than asserted at once, because the deletion may finish after React Native
        // has loaded.
        await("other bundle folders deleted", () -> !stale.exists());
        assertTrue(dir.exists());

        // Next start: a new process with a new React instance.
        RNHost.start();
        app.getReactNativeHost().clear();
        newProcess();
        launch();
        await("React Native loads", this::rnLoaded);
        // The second check reports the stored index 5.
        assertEquals(5, sentPatchIndex(1));
        // Still one GET: the next start uses the stored folder instead of downloading again.
        assertEquals(1, server.getRequests().stream().filter(line -> line.startsWith("GET ")).count());
        String bundleFile = new File(dir, "index.android.bundle").getAbsolutePath();
        // React Native's source URL is the absolute path of the unpacked bundle file.
        assertEquals(bundleFile, RNHost.start().getCatalystInstance().getSourceURL());
        assertEquals("5", RNHost.module(RNConfigModule.class).getConstants().get("bundleVersion"));
    }

    /** A failed download blocks only a patch marked patchIslaunchshow 1. */
    @Test
    public void failedDownloadShowsRetryOnlyWhenLaunchShow() throws Exception {
        // The archive is registered and then deleted, so the stub cannot serve it and the download
        // fails; flags 1,1 make that failure block start-up.
        File zip = zip("p4.zip", "p4");
        String url = server.addBundle(zip, 4, pkg, version, 1, 1);
        zip.delete();
        SplashActivity splash = launch();
        await("retry layout", () -> emptyLayout(splash).getVisibility() == View.VISIBLE);
        assertTrue(downloaded());
        assertFalse(rnLoaded());
        // No partial download folder is left behind.
        assertFalse(new File(FileUtil.getBundlePath(), MD5Util.md5(url)).exists());

        // The same, now missing, archive is offered as patch 6 with the last flag 0, so its
        // download also fails but start-up goes on.
        server.addBundle(zip, 6, pkg, version, 1, 0);
        SplashActivity second = launch();
        await("React Native loads", this::rnLoaded);
        assertEquals(View.GONE, emptyLayout(second).getVisibility());
    }

    /** Unreachable server, then an error answer, then a working server. */
    @Test
    public void failedCheckShowsRetryLayoutToastsAgainAndTapRetries() throws Exception {
        // A server started and stopped at once leaves a port nothing listens on, so the first
        // check cannot connect.
        BundleServer gone = new BundleServer(0);
        gone.stop();
        app.getAppBuildConfig().setBaseUrl(gone.getBaseUrl());
        SplashActivity splash = launch();
        View emptyLayout = emptyLayout(splash);
        await("retry layout", () -> emptyLayout.getVisibility() == View.VISIBLE);
        // A failed connection on first launch shows the retry layout without a toast.
        assertNull(ShadowToast.getLatestToast());

        // Two failing backends in turn: a path under the stub that the check does not normally
        // use, then a server that cuts its reply short. Each tap on the retry layout must toast
        // and keep the layout shown.
        for (String baseUrl : new String[]{server.getBaseUrl() + "/missing", cutShortServer()}) {
            app.getAppBuildConfig().setBaseUrl(baseUrl);
            // Cleared so the await sees only this tap's toast.
            ShadowToast.reset();
            emptyLayout.performClick();
            await("toast", () -> ShadowToast.getLatestToast() != null);
            assertEquals("加载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, emptyLayout.getVisibility());
            assertFalse(rnLoaded());
        }

        app.getAppBuildConfig().setBaseUrl(server.getBaseUrl());
        emptyLayout.performClick();
        await("React Native loads", this::rnLoaded);
        assertEquals(View.GONE, emptyLayout.getVisibility());
        // The /missing attempt posted to another path, so only the final check counts among posts
        // to /api/proxy.
        assertEquals(1, posts().size());
    }

    /** A backend that answers 200 and breaks its body off, so reading the body fails. */
    private static String cutShortServer() throws Exception {
        // Backlog 1 on the loopback address; one client is served, then the try-with-resources
        // closes both sockets.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket s = socket; Socket client = s.accept()) {
                InputStream in = client.getInputStream();
                // The head is read one byte at a time up to the blank CRLF CRLF line, and the body
                // by its Content-Length (0 if absent), so the whole request is consumed before
                // replying.
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                while (!head.toString("UTF-8").endsWith("\r\n\r\n")) head.write(in.read());
                Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head.toString("UTF-8"));
                in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
                // Promises 100 body bytes but sends 7 and closes, so the client sees status 200
                // and then an early end of stream.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\"".getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Daemon, so a thread still blocked in accept cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        // The socket is already bound, so its port can be returned before the thread accepts.
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** A bundle address relative to the backend is fetched from the backend. */
    @Test
    public void relativeBundleAddressIsDownloadedFromTheBackend() throws Exception {
        String url = server.addBundle(zip("p2.zip", "patch two"), 2, pkg, version, 1, 0);
        String dir = tmp.newFolder().getPath() + File.separator;
        // A one-element array lets the anonymous listener set the flag the await polls.
        boolean[] unzipped = {false};
        // Only the path after the base URL is passed; the download manager must resolve it against
        // the backend to fetch it.
        new RNBundleDownLoadManager(app).downLoad(url.substring(server.getBaseUrl().length()), dir,
                new RNBundleDownLoadManager.OnDownloadListener() {
                    public void onProgressUpdate(int... values) {
                    }

                    public void onSuccess() {
                        unzipped[0] = true;
                    }

                    public void onFailure() {
                    }
                });
        await("download", () -> unzipped[0]);
        assertEquals("patch two", new String(Files.readAllBytes(new File(dir, "index.android.bundle").toPath())));
    }

    /** Switch mode loads the switch bundle asset and downloads nothing. */
    @Test
    public void switchModeLoadsSwitchAssetWithoutDownload() throws Exception {
        // Switch mode is set on both sides: in the app's build config and in the stub's answer.
        app.getAppBuildConfig().setSwitch(true);
        server.setSwitch(1);
        server.addBundle(zip("p9.zip", "p9"), 9, pkg, version, 1, 0);
        launch();
        await("React Native loads", this::rnLoaded);
        // The packaged switch asset is loaded even though patch 9 is on offer.
        assertEquals("assets://index.android.switch.bundle", RNHost.start().getCatalystInstance().getSourceURL());
        assertFalse(downloaded());
    }

    /** Rules the check rests on: bundles of another app version are neither used nor fetched. */
    @Test
    public void bundlesOfAnotherAppVersionAreIgnored() throws Exception {
        // An install for an older app version and a server bundle for a newer one, both flagged to
        // block at launch.
        install(7, version + ".old");
        server.addBundle(zip("p8.zip", "p8"), 8, pkg, version + ".new", 1, 1);
        launch();
        await("React Native loads", this::rnLoaded);
        // 0 is sent because the installed patch does not match this version.
        assertEquals(0, sentPatchIndex(0));
        // The mismatched install info is cleared.
        assertEquals("", GlobalSimpleSP.getRNBundleInfo(app));
        assertFalse(downloaded());
        // With nothing usable, React Native loads the bundle packaged in the assets.
        assertEquals("assets://index.android.bundle", RNHost.start().getCatalystInstance().getSourceURL());
    }
}
