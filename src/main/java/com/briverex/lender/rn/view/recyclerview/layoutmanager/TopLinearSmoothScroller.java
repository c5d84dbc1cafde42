/*
 * Smooth-scrolls a RecyclerView until the item at a target position sits at the top edge, plus an
 * extra pixel offset. While the target view is not yet laid out, updateActionForInterimTarget
 * keeps scrolling vertically toward it along the vector from computeScrollVectorForPosition. Once
 * the target view is found, onTargetFound measures its distance to the top through
 * calculateDtToFit and finishes with a decelerating scroll. The layout manager passed in is kept
 * so that child positions can be read when it is not a linear manager.
 */
package com.briverex.lender.rn.view.recyclerview.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TopLinearSmoothScroller extends LinearSmoothScroller {

    private RecyclerView.LayoutManager layoutManager;
    private int offset = 0;

    public TopLinearSmoothScroller(Context context, RecyclerView.LayoutManager layoutManager) {
        super(context);
        this.layoutManager = layoutManager;
    }

    /**
     * Returns -1 when the target lies before the first attached child and 1 otherwise, so a target
     * already on screen counts as forward; with no children it returns 0, which makes the vector
     * zero and leads to a jump.
     */
    private int calculateScrollDirectionForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return 0;
        }
        final int firstChildPos = getFirstChildPosition();
        return targetPosition < firstChildPos ? -1 : 1;
    }

    /**
     * Position of the view at child index 0, or 0 when no child is attached.
     */
    private int getFirstChildPosition() {
        final int childCount = getChildCount();
        return childCount == 0 ? 0 : layoutManager.getPosition(layoutManager.getChildAt(0));
    }

    /**
     * With no usable direction, the scroller jumps straight to the target and stops. Otherwise it
     * seeks only along y, with dx forced to zero, over an Integer.MAX_VALUE distance, so scrolling
     * goes on until the target view is laid out and onTargetFound takes over.
     */
    @Override
    protected void updateActionForInterimTarget(Action action) {
        PointF scrollVector = computeScrollVectorForPosition(getTargetPosition());
        if (scrollVector == null || (scrollVector.x == 0 && scrollVector.y == 0)) {
            final int target = getTargetPosition();
            action.jumpTo(target);
            stop();
            return;
        }
        normalize(scrollVector);
        mTargetVector = scrollVector;

        final int TARGET_SEEK_SCROLL_DISTANCE_PX = Integer.MAX_VALUE;
        mInterimTargetDx = 0;
        mInterimTargetDy = (int) (TARGET_SEEK_SCROLL_DISTANCE_PX * scrollVector.y);
        final int time = calculateTimeForScrolling(TARGET_SEEK_SCROLL_DISTANCE_PX);
        final float TARGET_SEEK_EXTRA_SCROLL_RATIO = 1.2f;
        action.update((int) (mInterimTargetDx * TARGET_SEEK_EXTRA_SCROLL_RATIO),
                (int) (mInterimTargetDy * TARGET_SEEK_EXTRA_SCROLL_RATIO),
                (int) (time * TARGET_SEEK_EXTRA_SCROLL_RATIO), mLinearInterpolator);
    }

    /**
     * Ignores the box and the snap preference and returns the shift that puts the view's start at
     * 0, the top of the parent; a view whose start is at 250 gives -250.
     */
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart,
                                int boxEnd, int snapPreference) {
        return -viewStart;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        // calculateDyToMakeVisible goes through calculateDtToFit above, so dy is minus the view's
        // top, plus offset; a top at 250 with offset 40 gives dy = -210, and action.update(-dx,
        // -dy) scrolls by 210, leaving the view 40 px below the top.
        final int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference()) + offset;
        final int dx = 0;
        final int distance = (int) Math.sqrt(dx * dx + dy * dy);
        final int time = calculateTimeForDeceleration(distance);
        // A zero distance gives zero time, and the action is then left unchanged.
        if (time > 0) {
            action.update(-dx, -dy, time, mDecelerateInterpolator);
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).computeScrollVectorForPosition(targetPosition);
        } else if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).computeScrollVectorForPosition(targetPosition);
        } else {
            return new PointF(0, calculateScrollDirectionForPosition(targetPosition));
        }
    }


    public int getOffset() {
        return offset;
    }

    /**
     * Pixels added after top alignment; a positive value leaves that much space above the item.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
}
