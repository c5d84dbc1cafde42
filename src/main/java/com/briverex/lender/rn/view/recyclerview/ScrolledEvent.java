/*
 * Carries one onScrolled sample from RecyclerViewManager's scroll listener to JS as a map with dx,
 * dy, position and itemTop.
 */
package com.briverex.lender.rn.view.recyclerview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ScrolledEvent extends Event<ScrolledEvent> {
    public static final String EVENT_NAME = "AndroidRecyclerView.ScrolledEvent";
    private int dx;
    private int dy;
    private int position;
    private int itemTop;
    /**
     * As built by RecyclerViewManager, dy holds the estimated scroll offset in dp rather than a
     * delta.
     */
    public ScrolledEvent(int viewTag,int dx, int dy,int position,int itemTop) {
        super(viewTag);
        this.dx = dx;
        this.dy=dy;
        this.position=position;
        this.itemTop=itemTop;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The event name must match a key exported by getExportedCustomDirectEventTypeConstants,
        // or JS never receives it.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("dx", this.dx);
        eventData.putInt("dy", this.dy);
        eventData.putInt("position", this.position);
        eventData.putInt("itemTop", this.itemTop);
        return eventData;
    }
}
