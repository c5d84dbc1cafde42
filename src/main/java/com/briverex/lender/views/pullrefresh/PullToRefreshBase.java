/*
 * Wraps a scrollable child and turns drags at its edges into a refresh state machine.
 * onInterceptTouchEvent decides when a drag starts, using the touch slop, the main direction of
 * movement and the subclass's edge checks. onTouchEvent then feeds the moves to pullEvent, which
 * scrolls the container and switches between the pull and release states. On release, setState
 * animates with SmoothScrollRunnable, and for the refreshing states it calls the listener once the
 * header or footer is fully open. updateUIForMode decides which header and footer views are
 * children, and mKeepInSlot with mInSlotLayout keeps them in place when React Native lays them
 * out.
 */
package com.briverex.lender.views.pullrefresh;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briverex.lender.rn.view.RNReactRootView;
import com.briverex.lender.utils.Util;
import com.briverex.lender.views.pullrefresh.internal.LoadingLayout;

/**
 * Pull-to-refresh container. Children: the header (first, above the top edge), the wrapper of the
 * refreshable view (filling this view), then the footer-end view and the footer (last, below the
 * bottom edge). Pulling scrolls this whole view so the header or footer follows the finger;
 * released past its height it refreshes, otherwise it slides back.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    /**
     * The content moves by the finger's distance divided by this.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Length of every animated scroll that setState starts; SmoothScrollRunnable measures elapsed
     * time against it.
     */
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;
    /**
     * Header and footer size until setHeaderHeight or setFooterHeight changes it. At density 3 it
     * becomes 45 * 3 + 0.5 = 135 px.
     */
    private static final int DEFAULT_LOADING_HEIGHT_DP = 45;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * BOTH shows both sides and DISABLED shows neither; updateUIForMode and the touch checks
         * rely on these two methods.
         */
        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Both refreshing states block touch handling. They are left only through setState(RESET),
     * which onRefreshComplete and the load-more methods trigger.
     */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /**
     * callRefreshListener picks the method from mCurrentMode at the moment the header or footer
     * has finished opening.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private boolean mIsReact;

    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * Picks the loading layout, the scroll sign and the listener method. setMode copies the mode
     * but turns BOTH into PULL_FROM_START, and the touch code sets the actual side when a drag
     * starts.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;

    private int mTouchSlop;
    /**
     * The initial values hold the down position that pullEvent measures the pull from. The last
     * values are updated on down, at drag start and on each move.
     */
    private float mLastMotionX, mLastMotionY, mInitialMotionX, mInitialMotionY;
    /**
     * Becomes true on the move that passes the slop and stays so until up, cancel or RESET. While
     * it is true, onInterceptTouchEvent takes every further move.
     */
    private boolean mIsBeingDragged;

    /**
     * Pixels, converted from dp; this is also the pull distance past which a release refreshes.
     */
    private int mHeaderHeight;
    private int mFooterHeight;

    // Default views and the ones the container managers hand over
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private TextView mFooterEndLayout;
    private View mHeaderCustomView, mFooterCustomView, mFooterEndCustomView;
    // The views currently in the layout
    private View mHeaderView, mFooterView, mFooterEndView;
    /**
     * Set by onLoadMoreCompleteAndNoData. While it is set, a pull up only reveals the end view,
     * and releasing resets instead of refreshing.
     */
    private boolean mNoMoreData;
    /**
     * True only while layoutInSlot positions a child, so mKeepInSlot can ignore layout changes
     * this view makes itself.
     */
    private boolean mInSlotLayout;

    private boolean mReactUseRefreshViewDefault = true;
    private boolean mReReactRequestLayout;
    private String mReactDebug;

    private OnRefreshListener2<T> mOnRefreshListener2;
    private OnPullEventListener<T> mOnPullEventListener;
    /**
     * Only one animation runs at a time; smoothScrollTo stops the previous one before starting
     * another.
     */
    private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * @param isReact true when React Native creates and lays out this view
     */
    public PullToRefreshBase(Context context, boolean isReact) {
        super(context);
        mIsReact = isReact;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Both sizes start from the same dp default and are kept in pixels from here on.
        mHeaderHeight = mFooterHeight = Util.dp2px(getContext(), DEFAULT_LOADING_HEIGHT_DP);

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The wrapper must be a child before updateUIForMode runs, so that the header at index 0
        // lands before it and the footers after it.
        super.addView(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mHeaderLayout = new LoadingLayout(context, false);
        mFooterLayout = new LoadingLayout(context, true);
        mFooterEndLayout = new TextView(context);
        mFooterEndLayout.setGravity(Gravity.CENTER);
        mFooterEndLayout.setText("没有更多数据了");
        // With the default PULL_FROM_START only the header is attached; the footer layouts exist
        // but stay detached until a footer mode is set.
        updateUIForMode();
    }

    /**
     * Creates the view that scrolls its content and is wrapped by this one.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view shows its start, so that a pull may begin.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Whether the refreshable view shows its end, so that a pull may begin.
     */
    protected abstract boolean isReadyForPullEnd();

    public abstract Orientation getPullToRefreshScrollDirection();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public boolean isReact() {
        return mIsReact;
    }

    public final Mode getMode() {
        return mMode;
    }

    /**
     * Shows the header and/or footer the mode allows; BOTH starts as PULL_FROM_START.
     */
    public final void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            // setMode(BOTH) yields PULL_FROM_START until a drag picks a side;
            // setMode(PULL_FROM_END) yields PULL_FROM_END.
            mCurrentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
            updateUIForMode();
        }
    }

    /**
     * The direction of the pull in progress or last made.
     */
    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    private boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    /**
     * Closes the header or footer after a refresh.
     */
    public void onRefreshComplete() {
        // Does nothing when no refresh is running, so a second call has no effect.
        if (isRefreshing()) setState(State.RESET);
    }

    /**
     * Closes the footer after loading more; the normal footer shows again.
     */
    public void onLoadMoreComplete() {
        // The flag is cleared before the reset so that the normal footer is visible again when it
        // slides away.
        mNoMoreData = false;
        updateFooterEnd();
        if (isRefreshing()) setState(State.RESET);
    }

    /**
     * Closes the footer after loading more and shows the footer-end view in its place; pulling up
     * then only reveals it and loads nothing until onLoadMoreComplete.
     */
    public void onLoadMoreCompleteAndNoData() {
        mNoMoreData = true;
        updateFooterEnd();
        if (isRefreshing()) setState(State.RESET);
    }

    /**
     * Opens the header as if pulled and released; the refresh listener is told when it is open.
     */
    public void setTopRefreshing() {
        // Ignored when the mode hides the header or a refresh is already running; the listener is
        // called after the header has scrolled fully open.
        if (mMode.showHeaderLoadingLayout() && !isRefreshing()) {
            mCurrentMode = Mode.PULL_FROM_START;
            setState(State.MANUAL_REFRESHING);
        }
    }

    /**
     * Height of the header in dp, also the distance to pull before a release refreshes.
     */
    public void setHeaderHeight(int headerHeight) {
        // Pixels are used from the next measure and layout; requestLayout also starts the posted
        // re-layout when that is enabled.
        mHeaderHeight = Util.dp2px(getContext(), headerHeight);
        requestLayout();
    }

    /**
     * Height of the footer and the footer-end view in dp.
     */
    public void setFooterHeight(int footerHeight) {
        mFooterHeight = Util.dp2px(getContext(), footerHeight);
        requestLayout();
    }

    public void setHeaderCustomView(View view) {
        // Used only while mReactUseRefreshViewDefault is false; updateUIForMode puts the new view
        // into its slot at once.
        mHeaderCustomView = view;
        updateUIForMode();
    }

    public void setFooterCustomView(View view) {
        mFooterCustomView = view;
        updateUIForMode();
    }

    public void setFooterEndCustomView(View view) {
        mFooterEndCustomView = view;
        updateUIForMode();
    }

    /**
     * true: the default loading layouts; false: the custom views from the container managers.
     */
    public void setReactUseRefreshViewDefault(boolean useRefreshViewDefault) {
        mReactUseRefreshViewDefault = useRefreshViewDefault;
        updateUIForMode();
    }

    /**
     * React Native's parents swallow requestLayout; when set, this view measures and lays itself
     * out again on the next frame instead.
     */
    public void setReReactRequestLayout(boolean reRequestLayout) {
        mReReactRequestLayout = reRequestLayout;
    }

    public void setReactDebug(String reactDebug) {
        mReactDebug = reactDebug;
    }

    public String getReactDebug() {
        return mReactDebug;
    }

    /**
     * Tells the enclosing RNReactRootView whether to leave touches to this view.
     */
    public void setReactRootViewDisallowInterceptTouchEvent(boolean disallow) {
        ViewParent parent = getParent();
        // Walks up to the nearest RNReactRootView; without one in the parent chain the call does
        // nothing.
        while (parent != null && !(parent instanceof RNReactRootView)) {
            parent = parent.getParent();
        }
        if (parent != null) ((RNReactRootView) parent).setDisallowInterceptTouchEvent(disallow);
    }

    private final Runnable mMeasureAndLayout = new Runnable() {
        @Override
        public void run() {
            // Measures exactly at the current size and lays out at the current bounds, outside the
            // normal layout pass.
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        if (mReReactRequestLayout) {
            // Removing any pending run first means several requestLayout calls in one frame cause
            // a single pass.
            removeCallbacks(mMeasureAndLayout);
            post(mMeasureAndLayout);
        }
    }

    // Puts the header, footer and footer-end view the mode and flags ask for into the layout
    private void updateUIForMode() {
        // Detaches the current slot views before the fields are reassigned, since the new set may
        // differ; removeSlot skips views that are not children of this view.
        removeSlot(mHeaderView);
        removeSlot(mFooterEndView);
        removeSlot(mFooterView);
        boolean useDefault = mReactUseRefreshViewDefault;
        // For example, PULL_FROM_END with the default views gives no header, mFooterLayout as
        // footer and mFooterEndLayout as end view.
        mHeaderView = !mMode.showHeaderLoadingLayout() ? null : useDefault ? mHeaderLayout : mHeaderCustomView;
        mFooterView = !mMode.showFooterLoadingLayout() ? null : useDefault ? mFooterLayout : mFooterCustomView;
        mFooterEndView = !mMode.showFooterLoadingLayout() ? null : useDefault ? mFooterEndLayout : mFooterEndCustomView;
        // The header goes before the wrapper; the end view is appended before the footer, so the
        // footer ends up as the last child.
        addSlot(mHeaderView, 0);
        addSlot(mFooterEndView, -1);
        addSlot(mFooterView, -1);
        // Applies the no-more-data visibility to the newly attached views.
        updateFooterEnd();
    }

    private void removeSlot(View view) {
        if (view != null && view.getParent() == this) {
            view.removeOnLayoutChangeListener(mKeepInSlot);
            super.removeView(view);
        }
    }

    private void addSlot(View view, int index) {
        if (view == null) return;
        // A custom view may still belong to another parent, and addView throws
        // IllegalStateException for a child that already has one.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        super.addView(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The listener stays on a view only while it is a slot child; removeSlot takes it off
        // again.
        view.addOnLayoutChangeListener(mKeepInSlot);
    }

    private void updateFooterEnd() {
        // Without an end view the normal footer stays visible even when there is no more data.
        boolean showEnd = mNoMoreData && mFooterEndView != null;
        if (mFooterView != null) mFooterView.setVisibility(showEnd ? GONE : VISIBLE);
        if (mFooterEndView != null) mFooterEndView.setVisibility(showEnd ? VISIBLE : GONE);
    }

    private boolean isVertical() {
        return getPullToRefreshScrollDirection() == Orientation.VERTICAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers; children never change it.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Vertical example at 1080 wide with 135 px sizes: the header is measured 1080×135,
            // the footers 1080×footer height, and the wrapper fills the whole view.
            int size = child == mHeaderView ? mHeaderHeight : mFooterHeight;
            // Horizontal mode turns the sizes sideways: the header becomes header height wide and
            // full height tall.
            int w = child == mRefreshableViewWrapper || isVertical() ? width : size;
            int h = child == mRefreshableViewWrapper || !isVertical() ? height : size;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            layoutInSlot(getChildAt(i));
        }
    }

    // The wrapper fills this view; the header sits before its start, footer and end view after it
    private void layoutInSlot(View child) {
        int width = getWidth(), height = getHeight();
        mInSlotLayout = true;
        if (child == mRefreshableViewWrapper) {
            child.layout(0, 0, width, height);
        } else if (child == mHeaderView) {
            // The header sits above the top edge and shows only when scrollY is negative. With a
            // 135 px header it is laid out from -135 to 0, and scrolling to -135 shows all of it.
            if (isVertical()) child.layout(0, -mHeaderHeight, width, 0);
            else child.layout(-mHeaderHeight, 0, 0, height);
        } else {
            // The footers sit below the bottom edge and are revealed by a positive scroll of up to
            // the footer height.
            if (isVertical()) child.layout(0, height, width, height + mFooterHeight);
            else child.layout(width, 0, width + mFooterHeight, height);
        }
        mInSlotLayout = false;
    }

    /**
     * React Native lays out the custom views at their JS position; this puts them back in their slot.
     */
    private final OnLayoutChangeListener mKeepInSlot = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Skips changes caused by layoutInSlot itself, which would otherwise repost forever.
            if (mInSlotLayout) return;
            // Posting lets React Native's layout finish before the slot position overrides it; the
            // parent check skips views removed in the meantime.
            v.post(new Runnable() {
                @Override
                public void run() {
                    if (v.getParent() == PullToRefreshBase.this) layoutInSlot(v);
                }
            });
        }
    };

    private boolean isPullToRefreshEnabled() {
        return mMode != Mode.DISABLED;
    }

    private boolean isReadyForPull() {
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                // With BOTH, either edge is enough on down; the move decides which side is pulled.
                return isReadyForPullEnd() || isReadyForPullStart();
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a refresh runs, nothing is intercepted, so the child gets touches as usual.
        if (!isPullToRefreshEnabled() || isRefreshing()) return false;
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once dragging, every further event is taken, so the child gets a cancel and onTouchEvent
        // receives the moves.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) return true;

        if (action == MotionEvent.ACTION_DOWN) {
            // Positions are recorded only when an edge is reached on down.
            if (isReadyForPull()) {
                mLastMotionY = mInitialMotionY = event.getY();
                mLastMotionX = mInitialMotionX = event.getX();
                mIsBeingDragged = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            final float y = event.getY(), x = event.getX();
            // The last point is not updated before the drag starts, so diff is the distance moved
            // since down.
            final float diff = isVertical() ? y - mLastMotionY : x - mLastMotionX;
            final float oppositeDiff = isVertical() ? x - mLastMotionX : y - mLastMotionY;
            final float absDiff = Math.abs(diff);
            // A pull starts once the finger moves past the slop, mostly along the pull direction
            if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
                // Vertical example with a slop of 24: moving down 30 px and sideways 5 px gives 30
                // > 24 and 30 > 5, so a list at its top starts a header pull. Moving up 30 px at
                // the end starts a footer pull.
                if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                    mCurrentMode = Mode.PULL_FROM_START;
                    startDrag(x, y);
                } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                    mCurrentMode = Mode.PULL_FROM_END;
                    startDrag(x, y);
                }
            }
        }
        return mIsBeingDragged;
    }

    /**
     * Only the last point is moved; the initial point stays at the down position, so the pull
     * distance includes the slop.
     */
    private void startDrag(float x, float y) {
        mLastMotionY = y;
        mLastMotionX = x;
        mIsBeingDragged = true;
        // JS must not take this gesture for a press
        setReactRootViewDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled() || isRefreshing()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    // Returning true on down keeps the rest of the gesture here when no child took
                    // it.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    setReactRootViewDisallowInterceptTouchEvent(false);
                    // A footer pull with no more data always springs back, so it only ever shows
                    // the end view.
                    boolean noMoreData = mNoMoreData && mCurrentMode == Mode.PULL_FROM_END;
                    // A release while still in PULL_TO_REFRESH, or still in RESET, resets instead
                    // of refreshing.
                    if (mState == State.RELEASE_TO_REFRESH && !noMoreData) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    // Moves the header or footer with the finger and switches between pull and release states
    private void pullEvent() {
        final float initMotionValue = isVertical() ? mInitialMotionY : mInitialMotionX;
        final float lastMotionValue = isVertical() ? mLastMotionY : mLastMotionX;
        final int newScrollValue;
        final int itemDimension;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            // Clamping to 0 drops movement against the pull's side, so dragging back past the
            // start pins the view at 0 instead of opening the other side.
            newScrollValue = Math.round(Math.max(initMotionValue - lastMotionValue, 0) / FRICTION);
            itemDimension = mFooterHeight;
        } else {
            // Header example: down at y 100 and now at y 400 gives min(-300, 0) / 2 = -150.
            // Against a 135 px header this switches PULL_TO_REFRESH to RELEASE_TO_REFRESH.
            newScrollValue = Math.round(Math.min(initMotionValue - lastMotionValue, 0) / FRICTION);
            itemDimension = mHeaderHeight;
        }
        final int maximumPullScroll = Math.round((isVertical() ? getHeight() : getWidth()) / FRICTION);
        // Limits the scroll to half the view's length either way; for a height of 1920 that is
        // ±960.
        setHeaderScroll(Math.min(maximumPullScroll, Math.max(-maximumPullScroll, newScrollValue)));
        if (newScrollValue != 0) {
            // RELEASE_TO_REFRESH is reached only from PULL_TO_REFRESH, so the pull must first pass
            // through a distance within the header or footer size. At exactly 0 the state stays as
            // it was.
            if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private void setState(State state) {
        mState = state;
        // The default layout of the current side gets the state calls even when custom views are
        // shown in its place.
        LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
        switch (state) {
            case RESET:
                mIsBeingDragged = false;
                // Both sides are reset and the view animates back to scroll 0.
                mHeaderLayout.reset();
                mFooterLayout.reset();
                smoothScrollTo(0, null);
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                layout.refreshing();
                // Hold the header or footer open, then ask for the data
                smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? mFooterHeight : -mHeaderHeight, new Runnable() {
                    @Override
                    public void run() {
                        callRefreshListener();
                    }
                });
                break;
        }
        if (mOnPullEventListener != null) {
            // Called on every setState, including repeats of the same state, after the loading
            // layout has been updated.
            mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
        }
    }

    private void callRefreshListener() {
        if (mOnRefreshListener2 == null) return;
        // With mCurrentMode DISABLED neither method is called.
        if (mCurrentMode == Mode.PULL_FROM_START) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        } else if (mCurrentMode == Mode.PULL_FROM_END) {
            mOnRefreshListener2.onPullUpToRefresh(this);
        }
    }

    private void setHeaderScroll(int value) {
        // Scrolls the container itself, so every child moves together. Negative values reveal the
        // header and positive values the footer.
        if (isVertical()) scrollTo(0, value);
        else scrollTo(value, 0);
    }

    private void smoothScrollTo(int scrollValue, Runnable onFinished) {
        // The old animation is stopped before the current scroll is read, so the two never run
        // together.
        if (mCurrentSmoothScrollRunnable != null) mCurrentSmoothScrollRunnable.stop();
        final int oldScrollValue = isVertical() ? getScrollY() : getScrollX();
        // When already at the target, onFinished runs immediately on the calling thread with no
        // animation.
        if (oldScrollValue != scrollValue) {
            mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, scrollValue, onFinished);
            post(mCurrentSmoothScrollRunnable);
        } else if (onFinished != null) {
            onFinished.run();
        }
    }

    private final class SmoothScrollRunnable implements Runnable {
        private final Interpolator mInterpolator = new DecelerateInterpolator();
        private final int mScrollToY;
        private final int mScrollFromY;
        private final Runnable mOnFinished;
        private boolean mContinueRunning = true;
        private long mStartTime = -1;
        private int mCurrentY = Integer.MIN_VALUE;

        SmoothScrollRunnable(int fromY, int toY, Runnable onFinished) {
            mScrollFromY = fromY;
            mScrollToY = toY;
            mOnFinished = onFinished;
        }

        @Override
        public void run() {
            if (mStartTime == -1) {
                // The first frame only records the start time and does not scroll.
                mStartTime = SystemClock.uptimeMillis();
            } else {
                // Maps elapsed time to 0–1000. For example, 100 ms gives 500; decelerating, 0.5
                // becomes 0.75, so from -135 to 0 deltaY = round(-101.25) = -101 and the scroll is
                // -34.
                long normalizedTime = (1000 * (SystemClock.uptimeMillis() - mStartTime)) / SMOOTH_SCROLL_DURATION_MS;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                final int deltaY = Math.round((mScrollFromY - mScrollToY)
                        * mInterpolator.getInterpolation(normalizedTime / 1000f));
                mCurrentY = mScrollFromY - deltaY;
                setHeaderScroll(mCurrentY);
            }
            // A stopped runnable neither reschedules nor calls its callback, so a refresh listener
            // waiting on a replaced animation is never called.
            if (!mContinueRunning) return;
            // mCurrentY starts at MIN_VALUE, so the first frame always reschedules; the loop ends
            // when the interpolation reaches 1 and lands exactly on the target.
            if (mScrollToY != mCurrentY) {
                postOnAnimation(this);
            } else if (mOnFinished != null) {
                mOnFinished.run();
            }
        }

        void stop() {
            // The flag stops a run already in progress, and removeCallbacks drops one that is
            // queued.
            mContinueRunning = false;
            removeCallbacks(this);
        }
    }
}
