/*
 * Tells React Native JS that a page in the web view with the given tag finished loading, along
 * with its URL and whether the view could go back or forward. The values are fixed when the event
 * is built and are sent under the keys "url", "canGoBack" and "canGoForward".
 */
package com.briverex.lender.rn.view.webview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PageFinishedEvent extends Event<PageFinishedEvent> {
    /**
     * Differs from the page-started name, which is how JS tells the two events apart, since the
     * payload keys are the same.
     */
    public static final String EVENT_NAME = "AndroidWebView.PageFinishedEvent";
    private String url;
    private boolean isCanGoBack;
    private boolean isCanGoForward;

    public PageFinishedEvent(int viewTag, String url, boolean isCanGoBack, boolean isCanGoForward) {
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
