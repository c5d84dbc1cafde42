package com.briverex.lender.rn.view.wheelview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent with the selected item's text (data) and its position when the wheel settles on it.
 */
public class WheelItemSelectedEvent extends Event<WheelItemSelectedEvent> {
    /**
     * Must match the key registered in RNWheelViewManager's exported event types.
     */
    public static final String EVENT_NAME = "AndroidWheelView.WheelItemSelectedEvent";
    private String data;
    private int position;
    public WheelItemSelectedEvent(int viewTag, String data, int position) {
        super(viewTag);
        this.data = data;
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
        eventData.putString("data", this.data);
        eventData.putInt("position", this.position);
        return eventData;
    }
}
