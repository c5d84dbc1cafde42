/*
 * Tells React Native JS that a page in the web view with the given tag started loading, along with
 * its URL and whether the view could go back or forward. It sends the same three keys as
 * PageFinishedEvent, "url", "canGoBack" and "canGoForward", under its own event name.
 */
package com.briverex.lender.rn.view.webview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PageStartedEvent extends Event<PageStartedEvent> {
    public static final String EVENT_NAME = "AndroidWebView.PageStartedEvent";

    private String url;
    private boolean isCanGoBack;
    private boolean isCanGoForward;

    /**
     * The navigation flags are taken when the event is built, not read again at dispatch; unlike
     * JavascriptEvent, canCoalesce is left at the library default.
     */
    public PageStartedEvent(int viewTag, String url, boolean isCanGoBack, boolean isCanGoForward) {
        super(viewTag);
        this.url = url;
        this.isCanGoBack = isCanGoBack;
        this.isCanGoForward = isCanGoForward;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap event = Arguments.createMap();
        event.putString("url", url);
        event.putBoolean("canGoBack", isCanGoBack);
        event.putBoolean("canGoForward", isCanGoForward);
        return event;
    }
}
