/*
 * RecyclerView that adds offset-aware scrolling and a forced synchronous layout. Both scroll
 * methods pass the call to whichever of the three Ex layout managers is set, and do nothing for
 * any other manager or none. forceLayout uses reflection on RecyclerView's private state to lift
 * layout suppression and then runs a layout pass at once.
 */
package com.briverex.lender.views.pullrefresh;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.briverex.lender.rn.view.recyclerview.layoutmanager.ExGridLayoutManager;
import com.briverex.lender.rn.view.recyclerview.layoutmanager.ExLinearLayoutManager;
import com.briverex.lender.rn.view.recyclerview.layoutmanager.ExStaggeredGridLayoutManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomRecyclerView extends RecyclerView {
    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Offset places the target item that far from the top; with a stock layout manager the call
     * has no effect.
     */
    public void smoothScrollToPositionFromTop(int position, int offset) {
        if (getLayoutManager() != null) {
            if (getLayoutManager() instanceof ExLinearLayoutManager) {
                ExLinearLayoutManager exLinearLayoutManager = (ExLinearLayoutManager) getLayoutManager();
                exLinearLayoutManager.smoothScrollToPositionFromTop(this, position, offset);
            } else if (getLayoutManager() instanceof ExStaggeredGridLayoutManager) {
                ExStaggeredGridLayoutManager exStaggeredGridLayoutManager = (ExStaggeredGridLayoutManager) getLayoutManager();
                exStaggeredGridLayoutManager.smoothScrollToPositionFromTop(this, position, offset);
            } else if (getLayoutManager() instanceof ExGridLayoutManager) {
                ExGridLayoutManager exGridLayoutManager = (ExGridLayoutManager) getLayoutManager();
                exGridLayoutManager.smoothScrollToPositionFromTop(this, position, offset);
            }
        }
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        if (getLayoutManager() != null) {
            if (getLayoutManager() instanceof ExLinearLayoutManager) {
                ExLinearLayoutManager exLinearLayoutManager = (ExLinearLayoutManager) getLayoutManager();
                exLinearLayoutManager.scrollToPositionWithOffset(position, offset);
            } else if (getLayoutManager() instanceof ExStaggeredGridLayoutManager) {
                ExStaggeredGridLayoutManager exStaggeredGridLayoutManager = (ExStaggeredGridLayoutManager) getLayoutManager();
                exStaggeredGridLayoutManager.scrollToPositionWithOffset(position, offset);
            } else if (getLayoutManager() instanceof ExGridLayoutManager) {
                ExGridLayoutManager exGridLayoutManager = (ExGridLayoutManager) getLayoutManager();
                exGridLayoutManager.scrollToPositionWithOffset(position, offset);
            }
        }
    }

    /**
     * 强制layout：通过反射重置 RecyclerView 内部的 mInterceptRequestLayoutDepth、mLayoutFrozen，
     * 然后直接调用 dispatchLayout
     */
    @Override
    public void forceLayout() {
        // The base call only marks the view as needing layout; the reflective steps below then run
        // the layout immediately.
        super.forceLayout();
        try {
            // getSuperclass() is RecyclerView only while the runtime class is CustomRecyclerView;
            // in a subclass the lookup misses and the catch below takes over.
            Field field = getClass().getSuperclass().getDeclaredField("mInterceptRequestLayoutDepth");
            field.setAccessible(true);
            // A depth of zero means layout requests are no longer being intercepted.
            field.set(this, 0);

            Field mLayoutFrozenField = getClass().getSuperclass().getDeclaredField("mLayoutFrozen");
            mLayoutFrozenField.setAccessible(true);
            // Clearing the frozen flag lets dispatchLayout do its work rather than be skipped.
            mLayoutFrozenField.set(this, false);

            Method dispatchLayout = getClass().getSuperclass().getDeclaredMethod("dispatchLayout");
            dispatchLayout.setAccessible(true);
            // Runs the full layout pass synchronously instead of waiting for the next frame.
            dispatchLayout.invoke(this);
        } catch (Exception e) {
            // Any reflection failure is printed and swallowed, leaving only the base forceLayout
            // in effect.
            e.printStackTrace();
        }
    }
}
