package com.briverex.lender.rn.view.wheelview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent while the wheel moves. offset is the wheel's scroll offset in pixels from the first item.
 */
public class WheelScrolledEvent extends Event<WheelScrolledEvent> {
    /**
     * Must match the key registered in RNWheelViewManager's exported event types.
     */
    public static final String EVENT_NAME = "AndroidWheelView.WheelScrolledEvent";
    private int offset;
    public WheelScrolledEvent(int viewTag, int offset) {
        super(viewTag);
        this.offset = offset;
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
        eventData.putInt("offset", this.offset);
        return eventData;
    }
}
