/*
 * Defines a React Native view event for one view tag that carries two strings, pullState and
 * currMode, fixed when it is constructed. Dispatch sends it to JavaScript under the name
 * AndroidRecyclerView.PullEvent, with the strings packed into a map.
 */
package com.briverex.lender.rn.view.recyclerview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PullEvent extends Event<PullEvent> {
    public static final String EVENT_NAME = "AndroidRecyclerView.PullEvent";
    private String pullState;
    private String currMode;

    public PullEvent(int viewTag, String pullState, String currMode) {
        super(viewTag);
        this.pullState = pullState;
        this.currMode = currMode;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    /**
     * Builds a new map on each call, with the two strings under the keys pullState and currMode.
     */
    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putString("pullState", pullState);
        eventData.putString("currMode", currMode);
        return eventData;
    }
}
