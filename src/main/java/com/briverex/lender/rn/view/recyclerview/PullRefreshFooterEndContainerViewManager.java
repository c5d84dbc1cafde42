/*
 * Registers PullRefreshFooterEndContainerView with React Native as
 * AndroidPullRefreshFooterEndContainerView and controls how children are added. Each added child
 * replaces whatever the container held, gets wrap-content size and is centred in the parent, so
 * one child is shown at a time.
 */
package com.briverex.lender.rn.view.recyclerview;

import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class PullRefreshFooterEndContainerViewManager extends ViewGroupManager<PullRefreshFooterEndContainerView> {
    private final String REACT_CLASS = "AndroidPullRefreshFooterEndContainerView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected PullRefreshFooterEndContainerView createViewInstance(ThemedReactContext reactContext) {
        return new PullRefreshFooterEndContainerView(reactContext);
    }

    @Override
    public void addView(PullRefreshFooterEndContainerView parent, View child, int index) {
        // Clearing first means a later addView drops the earlier child instead of stacking a
        // second one on top.
        parent.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT with TRUE centres the child both horizontally and vertically inside the
        // RelativeLayout.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        child.setLayoutParams(layoutParams);
        super.addView(parent, child, index);
    }
}
