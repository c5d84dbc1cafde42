/*
 * Defines a React Native view event with no payload, tied to one view tag. Dispatch sends it to
 * JavaScript under the name AndroidRecyclerView.PullDownToRefreshEvent with null data.
 */
package com.briverex.lender.rn.view.recyclerview;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PullDownToRefreshEvent extends Event<PullDownToRefreshEvent> {
    public static final String EVENT_NAME = "AndroidRecyclerView.PullDownToRefreshEvent";

    public PullDownToRefreshEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
    }
}
