package com.briverex.lender.rn.view.recyclerview;

import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class PullRefreshFooterContainerViewManager extends ViewGroupManager<PullRefreshFooterContainerView> {
    private final String REACT_CLASS = "AndroidPullRefreshFooterContainerView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected PullRefreshFooterContainerView createViewInstance(ThemedReactContext reactContext) {
        return new PullRefreshFooterContainerView(reactContext);
    }

    @Override
    public void addView(PullRefreshFooterContainerView parent, View child, int index) {
        if (child instanceof PullRefreshFooterEndContainerView) {
            // The end view is kept aside rather than added as a real child
            parent.setCustomFooterEndView(child);
        } else {
            // Only one real child is kept: each non-end child replaces the previous one, goes in
            // at index 0 whatever React's index, and is centered at its wrapped size.
            parent.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            child.setLayoutParams(layoutParams);
            super.addView(parent, child, 0);
        }
    }

    @Override
    public int getChildCount(PullRefreshFooterContainerView parent) {
        // The stored end view counts as one extra child, so React's child count matches what it
        // added.
        if (parent.getCustomFooterEndView() != null) {
            return super.getChildCount(parent) + 1;
        }
        return super.getChildCount(parent);
    }

    @Override
    public void removeViewAt(PullRefreshFooterContainerView parent, int index) {
        // The end view counted past the real children is held aside, so it is let go here
        if (index >= parent.getChildCount()) parent.setCustomFooterEndView(null);
        else super.removeViewAt(parent, index);
    }

    @Override
    public View getChildAt(PullRefreshFooterContainerView parent, int index) {
        // An index past the real children gives null and falls back to the end view. For example,
        // with one real child and an end view, index 1 returns the end view.
        View childView = super.getChildAt(parent, index);
        if (childView == null && parent.getCustomFooterEndView() != null) {
            childView = parent.getCustomFooterEndView();
        }
        return childView;
    }
}
