package com.briverex.lender.rn.view.wheelview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent when the wheel's scroll state changes: 0 idle, 1 dragging, 2 scrolling (fling or settle).
 */
public class WheelScrollStateChangedEvent extends Event<WheelScrollStateChangedEvent> {
    /**
     * Must match the key registered in RNWheelViewManager's exported event types.
     */
    public static final String EVENT_NAME = "AndroidWheelView.WheelScrollStateChangedEvent";
    private int state;
    public WheelScrollStateChangedEvent(int viewTag, int state) {
        super(viewTag);
        this.state = state;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    /**
     * Every change of state reaches JS, so one is never merged into the next.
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
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("state", this.state);
        return eventData;
    }
}
