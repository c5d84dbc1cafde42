/*
 * Event that carries a RecyclerView scroll state to JS as a map with newState, addressed to the
 * view with the given React tag.
 */
package com.briverex.lender.rn.view.recyclerview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * newState is RecyclerView's raw scroll state: 0 idle, 1 dragging, 2 settling.
 */
public class ScrollStateChangedEvent extends Event<ScrollStateChangedEvent> {
    /**
     * Must match the key registered in RecyclerViewManager's exported event types.
     */
    public static final String EVENT_NAME = "AndroidRecyclerView.ScrollStateChangedEvent";
    /**
     * Stored as given; there is no mapping or range check, so any int reaches JS unchanged.
     */
    private int newState;

    public ScrollStateChangedEvent(int viewTag, int newState) {
        super(viewTag);
        this.newState = newState;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // Delivers to the view tag passed at construction, with a fresh map built on each
        // dispatch.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("newState", this.newState);
        return eventData;
    }
}
