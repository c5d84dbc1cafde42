/*
 * Carries a message from a web page, made of a method name and its JSON parameter string, to the
 * React Native JS side as an event on the view with the given tag. dispatch packs both strings
 * into a map under the keys "methodName" and "paramJson", and coalescing is turned off.
 */
package com.briverex.lender.rn.view.webview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class JavascriptEvent extends Event<JavascriptEvent> {

    /**
     * The name under which JS receives this event from receiveEvent.
     */
    public static final String EVENT_NAME = "AndroidWebView.JavascriptEvent";

    private String methodName;
    private String paramJson;

    public JavascriptEvent(int viewTag, String methodName, String paramJson) {
        super(viewTag);
        this.methodName = methodName;
        this.paramJson = paramJson;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    /**
     * Every message of the page reaches JS, so one is never merged into the next.
     */
    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap event = Arguments.createMap();
        event.putString("methodName", methodName);
        event.putString("paramJson", paramJson);
        return event;
    }
}
