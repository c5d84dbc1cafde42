/*
 * Robolectric tests that create AndroidWebView through React Native's UIManager and then act as
 * the WebView towards the clients it installed. ShadowWebView runs the page-load callbacks, keeps
 * history, holds the JavaScript interface, and exposes the chrome client and the download
 * listener. setUp starts the host, resumes the React instance with a new activity, creates the
 * view under TAG and keeps the RNWebView. Tests then check the events RNHost records for JS, the
 * calls the shadow counts, and the activities and downloads the system receives.
 */
package com.briverex.lender.rn.view.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.briverex.lender.RNHost;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.views.webview.Controller.WebViewNativeMethodController;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.common.SizeMonitoringFrameLayout;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.briverex.lender.RNHost.onUi;
import static org.robolectric.Shadows.shadowOf;

/**
 * AndroidWebView as React Native drives it: made and updated by the UIManager's native hierarchy,
 * pages reported as JS gets them. Robolectric's WebView runs no page, so the test plays the
 * WebView's part towards the clients it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {
    /**
     * Fixed tag of the one web view each test works on.
     */
    private static final int TAG = 2001;
    private ReactApplicationContext context;
    private Activity activity;
    private RNWebView webView;

    @Before
    public void setUp() {
        context = RNHost.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The instance is resumed before the view is created, so the view is made in a resumed
        // host.
        LoanApplication.getInstance().getReactNativeHost().getReactInstanceManager().onHostResume(activity, null);
        onUi(n -> n.createView(new ThemedReactContext(context, activity), TAG, "AndroidWebView", null));
        // Resolved in its own UI-thread run, after createView has completed.
        onUi(n -> webView = (RNWebView) n.resolveView(TAG));
    }

    @Test
    public void pageLoadedThroughTheUrlPropReportsStartAndFinish() {
        ShadowWebView shadow = shadowOf(webView);
        // With this set, loadUrl runs the client's page-started and page-finished callbacks.
        shadow.performSuccessfulPageLoadClientCallbacks();
        // Both events must then report canGoBack as true, while canGoForward stays false.
        shadow.setCanGoBack(true);
        onUi(n -> n.updateProperties(TAG, new ReactStylesDiffMap(RNHost.map("{\"url\":\"https://127.0.0.1/a\"}"))));
        assertEquals("https://127.0.0.1/a", shadow.getLastLoadedUrl());
        // Each of the two events is sent exactly once, to TAG, with the loaded URL and the history
        // flags.
        for (String name : new String[]{PageStartedEvent.EVENT_NAME, PageFinishedEvent.EVENT_NAME}) {
            List<WritableMap> events = RNHost.viewEvents(name);
            assertEquals(1, events.size());
            assertEquals(TAG, events.get(0).getInt("target"));
            assertEquals("https://127.0.0.1/a", events.get(0).getString("url"));
            assertTrue(events.get(0).getBoolean("canGoBack"));
            assertFalse(events.get(0).getBoolean("canGoForward"));
        }
        // AppWebView's own override stays: web links load here, other schemes go to the system.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://127.0.0.1/b"));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        // The other scheme is handed on as an ACTION_VIEW activity started from the application.
        assertEquals(Intent.ACTION_VIEW, shadowOf(LoanApplication.getInstance()).getNextStartedActivity().getAction());
    }

    @Test
    public void commandsLifecycleAndDropReachTheWebView() {
        ShadowWebView shadow = shadowOf(webView);
        // Two history entries give the view something to go back and forward through.
        shadow.pushEntryToHistory("https://127.0.0.1/a");
        shadow.pushEntryToHistory("https://127.0.0.1/b");
        onUi(n -> {
            // The counts below show that commands 1, 2 and 3 reach goBack, goForward and reload,
            // once each.
            n.dispatchCommand(TAG, 1, null);
            n.dispatchCommand(TAG, 2, null);
            n.dispatchCommand(TAG, 3, null);
        });
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals(1, shadow.getReloadInvocations());
        // Pausing the React host pauses the WebView.
        context.onHostPause();
        assertTrue(shadow.wasOnPauseCalled());
        // Unmounting the screen drops the view.
        onUi(n -> {
            // A temporary root with the web view as its only child; removing the root drops that
            // child as well.
            n.addRootView(1, new SizeMonitoringFrameLayout(activity), new ThemedReactContext(context, activity));
            n.setChildren(1, RNHost.array("[" + TAG + "]"));
            n.removeRootView(1);
        });
        assertTrue(shadow.wasDestroyCalled());
    }

    @Test
    public void postMessageOfThePageReachesJs() {
        // The page-side object registered under the name AndroidWisdom.
        Object bridge = shadowOf(webView).getJavascriptInterface("AndroidWisdom");
        ((WebViewNativeMethodController) bridge).postMessage("{\"type\":\"open\"}");
        ((WebViewNativeMethodController) bridge).postMessage("{\"type\":\"close\"}");
        // Idled so both messages have reached the recorded events.
        RNHost.idle();
        List<WritableMap> events = RNHost.viewEvents(JavascriptEvent.EVENT_NAME);
        // One event per message, in order, with the message text passed through unchanged as
        // paramJson.
        assertEquals(2, events.size());
        assertEquals("postMessage", events.get(0).getString("methodName"));
        assertEquals("{\"type\":\"open\"}", events.get(0).getString("paramJson"));
        assertEquals("{\"type\":\"close\"}", events.get(1).getString("paramJson"));
    }

    @Test
    public void fileChooserReturnsTheChosenFileOrNull() throws Exception {
        // chosen keeps the last value given to the callback, and answers counts how many times the
        // callback was called.
        final Uri[][] chosen = new Uri[1][];
        final int[] answers = {0};
        ValueCallback<Uri[]> callback = value -> {
            chosen[0] = value;
            answers[0]++;
        };
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        File file = File.createTempFile("pick", ".jpg");
        // Returning true takes on the callback. The chooser is then started for a result with
        // request code 310.
        assertTrue(chrome.onShowFileChooser(webView, callback, new Params()));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(310, started.requestCode);
        // The result is delivered through the React context, as the activity would pass it on.
        context.onActivityResult(activity, 310, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // A file uri is answered with a uri of the same path.
        assertEquals(file.getPath(), chosen[0][0].getPath());
        // A document that names no file is handed over as its content uri
        Uri document = Uri.parse("content://com.example.documents/document/7");
        chrome.onShowFileChooser(webView, callback, new Params());
        context.onActivityResult(activity, 310, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(document, chosen[0][0]);

        chrome.onShowFileChooser(webView, callback, new Params());
        // Cancelling answers null rather than leaving the page waiting.
        context.onActivityResult(activity, 310, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
        // Answered once each: a later result finds nothing pending.
        context.onActivityResult(activity, 310, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Three answers for three requests; the fourth result changes nothing.
        assertEquals(3, answers[0]);
    }

    @Test
    public void downloadLinkStartsADownload() {
        // The arguments are URL, user agent, content disposition, MIME type and length.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://127.0.0.1/app.apk", "ua", "", "application/vnd.android.package-archive", 10);
        DownloadManager manager = (DownloadManager) LoanApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, for the clicked URL.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("https://127.0.0.1/app.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }

    /** What the WebView hands over for an <input type="file">. */
    private static class Params extends WebChromeClient.FileChooserParams {
        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[]{"*/*"};
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        /**
         * The intent a chooser would start: pick content of any type.
         */
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        }
    }
}
