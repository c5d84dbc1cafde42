/*
 * React Native view manager for RNWebView. Each view it creates is recorded in a list and gets a
 * WebView client and a JavaScript-interface listener. These turn page start, page finish and page
 * messages into direct events sent through the UIManagerModule dispatcher. JS drives the view
 * through the url prop and three numbered commands. Host resume and pause reach every listed view,
 * and a dropped view is removed from the list and destroyed.
 */
package com.briverex.lender.rn.view.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.Event;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.UriUtils;
import com.briverex.lender.views.webview.IWebView.IWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Exposes RNWebView to React Native as "AndroidWebView": loads the url prop, reports page start and
 * finish and every AndroidWisdom.postMessage of the page, and takes goBack/goForward/reload.
 * The views follow the host's resume and pause and are destroyed when React Native drops them.
 */
public class RNWebViewManager extends SimpleViewManager<RNWebView> implements LifecycleEventListener {

    /**
     * Name returned by getName, which JS uses to find this native component.
     */
    private static final String REACT_CLASS = "AndroidWebView";

    /**
     * Ids that getCommandsMap gives JS; receiveCommand switches on them.
     */
    private static final int COMMAND_GO_BACK = 1;
    private static final int COMMAND_GO_FORWARD = 2;
    private static final int COMMAND_RELOAD = 3;

    /**
     * Handed to every RNWebView alongside the themed context, and the source of the host lifecycle
     * callbacks.
     */
    private ReactApplicationContext reactApplicationContext;
    /**
     * Views created and not yet dropped; they get the host's lifecycle.
     */
    private List<RNWebView> webViews = new ArrayList<>();

    public RNWebViewManager(ReactApplicationContext reactApplicationContext) {
        this.reactApplicationContext = reactApplicationContext;
        reactApplicationContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RNWebView createViewInstance(ThemedReactContext reactContext) {
        RNWebView webView = new RNWebView(reactContext, reactApplicationContext);
        // Recorded so onHostResume and onHostPause reach it until onDropViewInstance removes it.
        webViews.add(webView);
        return webView;
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final RNWebView webView) {
        // Replaces AppWebView's client with one that does the same and also tells JS about page
        // start and finish. AppWebView's download listener stays in place.
        webView.setWebViewClient(new IWebViewClient() {
            @Override
            public void pageStarted(WebView view, String url, Bitmap favicon) {
                // The event carries the view's React tag, the url and whether the page can go back
                // or forward at that moment.
                dispatch(reactContext, new PageStartedEvent(webView.getId(), url, view.canGoBack(), view.canGoForward()));
            }

            @Override
            public void pageFinished(WebView view, String url) {
                dispatch(reactContext, new PageFinishedEvent(webView.getId(), url, view.canGoBack(), view.canGoForward()));
            }

            @Override
            public boolean needOverrideUrlLoading(WebView view, String url) {
                // Whether loading is overridden is decided entirely by UriUtils.processResult.
                return UriUtils.processResult(view.getContext(), url);
            }

            @Override
            public void receivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only logged; no event reaches JS.
                L.d(failingUrl);
            }
        });
        webView.setOnJavascriptInterfaceListener(new RNWebView.OnJavascriptInterfaceListener() {
            @Override
            public void OnJavascriptInterface(String methodName, String paramJson) {
                // The method name and JSON argument string go to JS exactly as the page passed
                // them.
                dispatch(reactContext, new JavascriptEvent(webView.getId(), methodName, paramJson));
            }
        });
    }

    private void dispatch(ThemedReactContext reactContext, Event event) {
        // Events go through the UIManagerModule's event dispatcher, which later calls each event's
        // dispatch method to hand it to JS.
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(event);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps each event name to the prop that receives it; for example
        // PageFinishedEvent.EVENT_NAME is delivered to onPageFinished. As direct events they go
        // only to that view's own handler.
        return MapBuilder.<String, Object>of(
                PageStartedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPageStarted"),
                PageFinishedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPageFinished"),
                JavascriptEvent.EVENT_NAME, MapBuilder.of("registrationName", "onJavascript"));
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // JS sends a command by name; for example "reload" becomes 3, and receiveCommand then
        // calls reload on the view.
        return MapBuilder.of(
                "goBack", COMMAND_GO_BACK,
                "goForward", COMMAND_GO_FORWARD,
                "reload", COMMAND_RELOAD);
    }

    @Override
    public void receiveCommand(RNWebView root, int commandId, ReadableArray args) {
        // args is not read; an id not in the map falls to default and is ignored.
        switch (commandId) {
            case COMMAND_GO_BACK:
                root.goBack();
                break;
            case COMMAND_GO_FORWARD:
                root.goForward();
                break;
            case COMMAND_RELOAD:
                root.reload();
                break;
            default:
                break;
        }
    }

    @ReactProp(name = "url")
    public void setUrl(RNWebView webView, String url) {
        // A null url loads nothing and leaves the current page shown.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDropViewInstance(RNWebView webView) {
        super.onDropViewInstance(webView);
        // Removed before destroy so later host resume or pause calls do not reach a destroyed
        // view.
        webViews.remove(webView);
        webView.destroy();
    }

    @Override
    public void onHostResume() {
        for (RNWebView webView : webViews) {
            webView.onResume();
        }
    }

    @Override
    public void onHostPause() {
        for (RNWebView webView : webViews) {
            webView.onPause();
        }
    }

    /**
     * Nothing to do here: the views are destroyed when React Native drops them.
     */
    @Override
    public void onHostDestroy() {
    }
}
