package com.briverex.lender.rn.view.recyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ExLinearLayoutManager extends LinearLayoutManager {
    public ExLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Starts a smooth scroll that stops with the item at position sitting offset pixels below the
     * list's top edge.
     */
    public void smoothScrollToPositionFromTop(RecyclerView recyclerView, int position, int offset) {
        TopLinearSmoothScroller linearSmoothScroller = new TopLinearSmoothScroller(recyclerView.getContext(), this);
        linearSmoothScroller.setTargetPosition(position);
        linearSmoothScroller.setOffset(offset);
        startSmoothScroll(linearSmoothScroller);
    }
}
