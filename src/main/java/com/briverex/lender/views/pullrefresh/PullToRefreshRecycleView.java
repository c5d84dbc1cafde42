/*
 * Wraps a CustomRecyclerView in the pull-to-refresh base, which calls isReadyForPullStart and
 * isReadyForPullEnd to decide when a pull gesture may begin. A scroll listener on the recycler
 * fires the load-more callback once the last visible position comes within reciprocalCount of the
 * adapter's end. The isLoadingMore flag makes that callback fire once per load, and only the three
 * completion methods clear it. In react mode, scroll state and layout passes toggle whether the
 * React root may intercept touches, and each layout pass pulls every item's first inner child back
 * to top 0. Visible positions are read from linear or staggered layout managers through two shared
 * helpers.
 */
package com.briverex.lender.views.pullrefresh;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.briverex.lender.utils.L;

public class PullToRefreshRecycleView extends PullToRefreshBase<CustomRecyclerView> {
    /**
     * With the default of 1, the callback fires once the last visible position reaches itemCount -
     * 2, for example position 18 of 20 items.
     */
    private final int DEFAULT_RECIPROCAL_COUNT = 1;
    /**
     * Number of items before the end at which the scroll listener calls onLastItemVisible; changed
     * only through setReciprocalCount.
     */
    private int reciprocalCount = DEFAULT_RECIPROCAL_COUNT;

    private boolean isDebug = false;


    public PullToRefreshRecycleView(Context context) {
        super(context);
    }

    public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecycleView(Context context, boolean isReact) {
        super(context, isReact);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only in react mode: after the normal layout the React root may intercept touches again,
        // and item content is realigned.
        if (isReact()) {
            if (mRefreshableView != null) {
                setReactRootViewDisallowInterceptTouchEvent(false);
                int count = mRefreshableView.getChildCount();
                if (count > 0 && isDebug)
                    L.v(getReactDebug() + " mRefreshableView onLayout================>" + ((ViewGroup) mRefreshableView.getChildAt(count - 1)).getChildAt(0) + "     " + ((ViewGroup) mRefreshableView.getChildAt(count - 1)).getChildAt(0).getMeasuredHeight());
                // 将每个 item 内第一个子 View 的顶部偏移归零
                for (int index = 0; index < count; index++) {
                    View childView = mRefreshableView.getChildAt(index);
                    if (childView != null && childView instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) childView;
                        if (viewGroup.getChildCount() > 0) {
                            View innerChildView = viewGroup.getChildAt(0);
                            int innerChildViewTop = innerChildView.getTop();
                            if (innerChildViewTop != 0) {
                                // Moving by the negative of the current top puts the child's top
                                // at 0; a child at top 12 moves by -12.
                                innerChildView.offsetTopAndBottom(-innerChildViewTop);
                            }
                        }
                    }
                }
                if (count > 0 && isDebug)
                    L.v(getReactDebug() + " mRefreshableView onLayout22222================>" + ((ViewGroup) mRefreshableView.getChildAt(count - 1)).getChildAt(0) + "     " + ((ViewGroup) mRefreshableView.getChildAt(count - 1)).getChildAt(0).getMeasuredHeight());
            }
        }
    }

    /**
     * Posted by refreshViewforceLayout; forceLayout only marks the recycler as needing layout on
     * the next pass and does not request one itself.
     */
    private Runnable forceLayoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (mRefreshableView != null)
                mRefreshableView.forceLayout();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending forceLayout post so it does not run after the view has left the window.
        removeCallbacks(forceLayoutRunnable);
    }

    /**
     * 下拉刷新请求完成后调用
     * 关闭footer
     * 关闭pull动画
     */
    @Override
    public void onRefreshComplete() {
        // Clears the load-more guard first so a later scroll to the end can fire onLastItemVisible
        // again, then closes both the footer and the header.
        isLoadingMore = false;
        super.onLoadMoreComplete();
        super.onRefreshComplete();
    }

    /**
     * 上拉更多请求完成后调用
     * 关闭footer
     * 关闭pull动画
     */
    @Override
    public void onLoadMoreComplete() {
        // Same reset as onRefreshComplete, with the base calls in the opposite order.
        isLoadingMore = false;
        super.onRefreshComplete();
        super.onLoadMoreComplete();
    }

    /**
     * 上拉更多请求完成后调用
     * 关闭footer
     * 关闭pull动画
     * 展示全部内容文字
     */
    @Override
    public void onLoadMoreCompleteAndNoData() {
        // Clears the guard and closes the header, then lets the base show its no-more-data footer.
        isLoadingMore = false;
        super.onRefreshComplete();
        super.onLoadMoreCompleteAndNoData();
    }

    /**
     * 在下一帧强制 RecyclerView 重新布局
     */
    public void refreshViewforceLayout() {
        // Removing before posting keeps at most one forceLayout pending, however often this is
        // called.
        removeCallbacks(forceLayoutRunnable);
        post(forceLayoutRunnable);
    }

    /**
     * 下拉刷新方向
     */
    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * Assigned in createRefreshableView; the position helpers and readiness checks dereference it
     * with no null check.
     */
    private CustomRecyclerView mRefreshableView;

    @Override
    protected CustomRecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        mRefreshableView = new CustomRecyclerView(context, attrs);
        mRefreshableView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isDebug)
                    L.v("OnScrollListener onScrollStateChanged===================> " + newState);
                // While idle the React root may intercept touches again; during any drag or fling
                // it is asked not to.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setReactRootViewDisallowInterceptTouchEvent(false);
                } else {
                    setReactRootViewDisallowInterceptTouchEvent(true);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isDebug)
                    L.v("OnScrollListener onScrolled====================> " + dy);
                // Any vertical movement, up or down, blocks React root interception.
                if (Math.abs(dy) > 0) {
                    setReactRootViewDisallowInterceptTouchEvent(true);
                }
                // Fires only with an adapter, a valid last position and a non-upward scroll; with
                // 20 items and reciprocalCount 1 the last visible position must be at least 18.
                if (mRefreshableView.getAdapter() != null && findLastVisibleItemPosition() >= 0 && dy >= 0 && findLastVisibleItemPosition() >= mRefreshableView.getAdapter().getItemCount() - 1 - reciprocalCount) {
                    // isLoadingMore stays true until a completion method runs, so further
                    // scrolling near the end does not repeat the callback.
                    if (onLastItemVisibleListener != null && !isLoadingMore) {
                        isLoadingMore = true;
                        onLastItemVisibleListener.onLastItemVisible();
                    }
                }

            }

        });
        return mRefreshableView;
    }


    /**
     * 是否拉到最底部View的高度
     */
    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible();
    }

    /**
     * 是否拉到顶部View的高度
     */
    @Override
    protected boolean isReadyForPullStart() {
        // The listener can veto pull-down before any position check.
        if (onReadyForPullListener != null && onReadyForPullListener.isDisablePullStart())
            return false;
        boolean readyForPullStart = false;
        View firstVisibleChild;
        int firstVisiblePosition = findFirstVisibleItemPosition();
        // Pull-down is allowed only when adapter position 0 is visible and its view's top is not
        // above the recycler's top; any other position returns false.
        if (firstVisiblePosition == 0) {
            firstVisibleChild = mRefreshableView.getChildAt(0);
            if (firstVisibleChild != null) {
                readyForPullStart = firstVisibleChild.getTop() >= mRefreshableView.getTop();
            }
        }
        return readyForPullStart;
    }

    /**
     * 是否可以下拉到最底部
     */
    private boolean isLastItemVisible() {
        // The listener can veto pull-up before any position check.
        if (onReadyForPullListener != null && onReadyForPullListener.isDisablePullEnd())
            return false;
        RecyclerView.Adapter adapter = mRefreshableView.getAdapter();
        // With no adapter the list counts as already at its end, so pull-up is allowed.
        if (null == adapter) {
            return true;
        } else {

            if (mRefreshableView.getLayoutManager() != null) {
                final int lastItemPosition = mRefreshableView.getAdapter().getItemCount() - 1;
                int lastVisiblePosition = findLastVisibleItemPosition();
                // Requires the final adapter position to be visible; -1 means the layout manager
                // found no visible item.
                if (lastVisiblePosition != -1 && lastVisiblePosition >= lastItemPosition) {
                    final int firstVisiblePosition = findFirstVisibleItemPosition();
                    if (firstVisiblePosition != -1) {
                        // 最后一个可见 child 的index
                        final int childIndex = lastVisiblePosition - firstVisiblePosition;
                        final View lastVisibleChild = mRefreshableView.getChildAt(childIndex);
                        if (lastVisibleChild != null) {
                            // Ready only when the last child's bottom does not extend past the
                            // recycler's bottom.
                            return lastVisibleChild.getBottom() <= mRefreshableView
                                    .getBottom();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns RecyclerView.NO_POSITION for layout managers not handled here, which callers treat
     * as nothing visible.
     */
    private int findLastVisibleItemPosition() {
        int position;
        if (mRefreshableView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRefreshableView.getLayoutManager();
            position = linearLayoutManager.findLastVisibleItemPosition();
        } else if (mRefreshableView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) mRefreshableView.getLayoutManager();
            position = gridLayoutManager.findLastVisibleItemPosition();
        } else if (mRefreshableView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mRefreshableView.getLayoutManager();
            int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            // Takes the largest last position across staggered spans; starting at 0 means this
            // branch never returns a negative value.
            position = 0;
            for (int value : lastPositions) {
                position = Math.max(position, value);
            }
        } else {
            position = RecyclerView.NO_POSITION;
        }
        return position;
    }

    /**
     * Returns RecyclerView.NO_POSITION for layout managers not handled here; isLastItemVisible
     * checks for -1.
     */
    private int findFirstVisibleItemPosition() {
        int position;
        if (mRefreshableView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRefreshableView.getLayoutManager();
            position = linearLayoutManager.findFirstVisibleItemPosition();
        } else if (mRefreshableView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) mRefreshableView.getLayoutManager();
            position = gridLayoutManager.findFirstVisibleItemPosition();
        } else if (mRefreshableView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mRefreshableView.getLayoutManager();
            int[] firstPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
            // Takes the smallest first position across staggered spans, so a single span reporting
            // -1 makes the result -1.
            position = Integer.MAX_VALUE;
            for (int value : firstPositions) {
                position = Math.min(position, value);
            }
        } else {
            position = RecyclerView.NO_POSITION;
        }
        return position;
    }

    public OnReadyForPullListener getOnReadyForPullListener() {
        return onReadyForPullListener;
    }

    public void setOnReadyForPullListener(OnReadyForPullListener onReadyForPullListener) {
        this.onReadyForPullListener = onReadyForPullListener;
    }

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private OnReadyForPullListener onReadyForPullListener;
    /**
     * Set to true just before onLastItemVisible is called; cleared by onRefreshComplete,
     * onLoadMoreComplete and onLoadMoreCompleteAndNoData.
     */
    private boolean isLoadingMore;

    public OnLastItemVisibleListener getOnLastItemVisibleListener() {
        return onLastItemVisibleListener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener onLastItemVisibleListener) {
        this.onLastItemVisibleListener = onLastItemVisibleListener;
    }

    /**
     * 上啦触发的监听
     */
    public interface OnLastItemVisibleListener {
        /**
         * 滑动到最后一个的监听
         *
         */
        void onLastItemVisible();
    }

    /**
     * 准备就绪下拉 监听
     */
    public interface OnReadyForPullListener {

        /**
         * 是否禁用 上拉
         */
        boolean isDisablePullEnd();

        /**
         * 是否禁用 下拉
         */
        boolean isDisablePullStart();

    }

    public int getReciprocalCount() {
        return reciprocalCount;
    }

    /**
     * @param reciprocalCount 距离末尾多少个item时触发回调，默认为 1
     */
    public void setReciprocalCount(int reciprocalCount) {
        // The value is not checked; 0 fires only when the last item itself is visible.
        this.reciprocalCount = reciprocalCount;
    }
}
