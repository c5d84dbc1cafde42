package com.briverex.lender.rn.view.wheelview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent when the wheel comes to rest on the item at position.
 */
public class WheelSelectedEvent extends Event<WheelSelectedEvent> {
    /**
     * Must match the key registered in RNWheelViewManager's exported event types.
     */
    public static final String EVENT_NAME = "AndroidWheelView.WheelSelectedEvent";
    private int position;
    public WheelSelectedEvent(int viewTag, int position) {
        super(viewTag);
        this.position = position;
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
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("position", this.position);
        return eventData;
    }
}
