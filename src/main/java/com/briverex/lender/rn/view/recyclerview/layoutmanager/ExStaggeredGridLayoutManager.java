/*
 * Extends the staggered grid layout manager with a smooth scroll that brings a chosen adapter
 * position to the top of the list, moved by a pixel offset, by handing the work to a
 * TopLinearSmoothScroller built for this manager.
 */
package com.briverex.lender.rn.view.recyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public ExStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    /**
     * A new scroller is built on every call, so the target and offset of one call never carry into
     * the next.
     */
    public void smoothScrollToPositionFromTop(RecyclerView recyclerView, int position, int offset) {
        TopLinearSmoothScroller linearSmoothScroller = new TopLinearSmoothScroller(recyclerView.getContext(), this);
        linearSmoothScroller.setTargetPosition(position);
        linearSmoothScroller.setOffset(offset);
        startSmoothScroll(linearSmoothScroller);
    }
}
