/*
 * Draws a vertical list of text items around a middle row, placing every row from one pixel
 * offset, scrollOffsetY, that touch and animation both move. A drag moves the offset directly
 * through scrollTo. On release a Scroller fling or short settle starts and run is posted to the
 * handler; run reposts itself each frame until the scroller ends, then snaps to a whole item,
 * records selectedItemPosition and calls both listeners. itemHeight comes from the text metrics
 * and itemSpace in computeItemHeight, and measuring, drawing and all offset arithmetic use it as
 * their unit. stopScrolling runs before any outside jump so that a queued frame cannot overwrite
 * it.
 */
package com.briverex.lender.rn.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.briverex.lender.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: draws the selected item in the middle with the items around it above and below,
 * scrolls and flings with the finger and always comes to rest on one item, which it then reports.
 * <p>
 * The wheel's position is scrollOffsetY, in pixels: item i sits in the middle when scrollOffsetY
 * equals i * itemHeight.
 */
public class WheelPicker extends View implements IDebug, Runnable {

    /**
     * Values passed to onWheelScrollStateChanged; scrollState holds one of them, and
     * setScrollState reports only real changes.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;

    /**
     * Chosen with setItemAlign; onDraw treats any other value like ALIGN_CENTER.
     */
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * Items shown at once: the selected one and three on each side.
     */
    private static final int VISIBLE_ITEM_COUNT = 7;
    /**
     * Integer division gives 3. onDraw considers one more item than this on each side, so rows
     * sliding in at the edges appear before they are fully in view.
     */
    private static final int HALF_VISIBLE_ITEM_COUNT = VISIBLE_ITEM_COUNT / 2;

    /**
     * Bound to the thread that created the view; it runs run() once per post to animate flings and
     * settles.
     */
    private final Handler handler = new Handler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Holds the current fling or settle; run reads its Y each frame, and a touch down aborts it.
     */
    private final Scroller scroller;
    /**
     * Obtained on the first touch event and recycled at up or cancel, so it lives for one gesture.
     */
    private VelocityTracker tracker;

    private OnWheelChangeListener onWheelChangeListener;
    private OnItemSelectedListener onItemSelectedListener;

    private List data = new ArrayList();
    /**
     * Changes only when run settles, when setData clamps it, or on a non-animated
     * setSelectedItemPosition; an animated selection updates it only when the scroll ends.
     */
    private int selectedItemPosition;
    /**
     * 0 shows item 0 in the middle; dragging and flinging keep it within 0..maxOffset().
     */
    private int scrollOffsetY;
    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * Row height in pixels; computeItemHeight keeps it at least 1 because several methods divide
     * by it.
     */
    private int itemHeight;
    private int itemTextSize;
    /** Moves a text baseline so that the text is centred on a row; follows itemTextSize. */
    private float baselineShift;
    private int itemSpace;
    private int itemTextColor = 0xFF888888;
    private int selectedItemTextColor = 0xFF000000;
    private int indicatorColor = 0xFFEE3333;
    private int indicatorSize;
    private int curtainColor = 0x88FFFFFF;
    private int itemAlign = ALIGN_CENTER;
    private boolean hasIndicator, hasAtmospheric, isCurved, hasCurtain, isDebug;

    private final int minFlingVelocity, maxFlingVelocity, touchSlop;
    /**
     * downY is where the press started, for the slop check; lastTouchY is the finger position
     * already applied to the offset.
     */
    private float downY, lastTouchY;
    /**
     * True once a move has passed touchSlop, or at once when a press catches a running fling.
     */
    private boolean isDragging;

    public WheelPicker(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        itemTextSize = (int) (15 * density);
        itemSpace = (int) (12 * density);
        indicatorSize = (int) density;
        scroller = new Scroller(context);
        ViewConfiguration conf = ViewConfiguration.get(context);
        minFlingVelocity = conf.getScaledMinimumFlingVelocity();
        maxFlingVelocity = conf.getScaledMaximumFlingVelocity();
        touchSlop = conf.getScaledTouchSlop();
        computeItemHeight();
    }

    /**
     * Row height is the text's ascent-to-descent span plus itemSpace: ascent -14 and descent 4
     * with itemSpace 12 give 18 + 12 = 30. baselineShift is then -(-14 + 4) / 2 = 5, so a baseline
     * at y + 5 puts the glyphs from y - 9 to y + 9, centred on y. The offset is rebuilt from
     * selectedItemPosition because the old one was measured in the old row height.
     */
    private void computeItemHeight() {
        paint.setTextSize(itemTextSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        itemHeight = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent) + itemSpace);
        baselineShift = -(metrics.ascent + metrics.descent) / 2;
        scrollOffsetY = selectedItemPosition * itemHeight;
    }

    private String textOf(int position) {
        Object item = data.get(position);
        // A null element shows as empty text instead of failing.
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the widest item text plus padding, and height is seven rows plus padding;
        // resolveSize then fits both to the parent's constraints.
        float maxTextWidth = 0;
        for (int i = 0; i < data.size(); i++) {
            maxTextWidth = Math.max(maxTextWidth, paint.measureText(textOf(i)));
        }
        int width = (int) Math.ceil(maxTextWidth) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEM_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The row at distance 0 is drawn on this line, the middle of the padded area.
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();

        paint.setStyle(Paint.Style.FILL);
        // Drawn before the text so that the middle row's text lies on top of the curtain.
        if (hasCurtain) {
            paint.setColor(curtainColor);
            canvas.drawRect(left, centerY - itemHeight / 2, right, centerY + itemHeight / 2, paint);
        }

        // Items farther than this from the middle are out of sight.
        float reach = itemHeight * (HALF_VISIBLE_ITEM_COUNT + 1);
        float textX;
        if (itemAlign == ALIGN_LEFT) {
            paint.setTextAlign(Paint.Align.LEFT);
            textX = left;
        } else if (itemAlign == ALIGN_RIGHT) {
            paint.setTextAlign(Paint.Align.RIGHT);
            textX = right;
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            textX = (left + right) / 2f;
        }
        // middle is the row nearest the centre. Offset 150 with rows of 60 rounds 2.5 up to 3,
        // making rows 0 to 7 candidates, clipped to the list. An empty list gives last = -1, so
        // the loop draws nothing.
        int middle = Math.round((float) scrollOffsetY / itemHeight);
        int first = Math.max(0, middle - HALF_VISIBLE_ITEM_COUNT - 1);
        int last = Math.min(data.size() - 1, middle + HALF_VISIBLE_ITEM_COUNT + 1);
        for (int i = first; i <= last; i++) {
            // Negative for rows above the centre, positive for rows below.
            float distance = i * itemHeight - scrollOffsetY;
            if (Math.abs(distance) >= reach) {
                continue;
            }
            float y = centerY + distance;
            float scaleY = 1;
            if (isCurved) {
                // The items lie on a drum: the one in the middle faces the eye, the others turn
                // away and shrink towards the edges.
                double angle = distance / reach * Math.PI / 2;
                // Maps distances up to reach onto a quarter turn. With rows of 60, reach is 240,
                // and a row 120 below sits at angle pi/4: it is drawn about 108 px below the
                // centre (radius about 153 times sin) and squashed to about 0.71 of its height.
                float radius = (float) (reach * 2 / Math.PI);
                y = centerY + (float) (radius * Math.sin(angle));
                scaleY = (float) Math.cos(angle);
            }
            // Only the row within half a row of the centre gets selectedItemTextColor, so the
            // highlight passes to the next row halfway through a scroll.
            paint.setColor(Math.abs(distance) < itemHeight / 2f ? selectedItemTextColor : itemTextColor);
            if (hasAtmospheric) {
                // Fades linearly with distance: a row 120 px away with reach 240 keeps half of its
                // colour's alpha. The next row's setColor restores full alpha.
                paint.setAlpha((int) (Color.alpha(paint.getColor()) * (1 - Math.abs(distance) / reach)));
            }
            // The squash is applied around the row's own centre and undone after its text, so
            // other rows and the indicator are not scaled.
            canvas.save();
            canvas.scale(1, scaleY, textX, y);
            canvas.drawText(textOf(i), textX, y + baselineShift, paint);
            canvas.restore();
            if (isDebug) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(left, y - itemHeight / 2f, right, y + itemHeight / 2f, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }

        // Two bars of indicatorSize thickness on the top and bottom edges of the middle row, drawn
        // last so they lie over the text.
        if (hasIndicator) {
            paint.setColor(indicatorColor);
            int top = centerY - itemHeight / 2;
            int bottom = centerY + itemHeight / 2;
            canvas.drawRect(left, top, right, top + indicatorSize, paint);
            canvas.drawRect(left, bottom - indicatorSize, right, bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views and empty wheels fall back to View's default handling. Otherwise every
        // event is consumed, so the rest of the gesture keeps arriving here.
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the vertical drag; it is released again at
                // up or cancel.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A press during a fling stops the wheel where it is and starts dragging at once,
                // without waiting for the touch slop.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    handler.removeCallbacks(this);
                    isDragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else {
                    isDragging = false;
                }
                downY = lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Until the finger passes touchSlop the press may still be a tap, and the wheel
                // does not move.
                if (!isDragging && Math.abs(event.getY() - downY) < touchSlop) {
                    break;
                }
                // The first move past the slop only resets lastTouchY, so the wheel does not jump
                // by the slop distance.
                if (!isDragging) {
                    isDragging = true;
                    lastTouchY = event.getY();
                    setScrollState(SCROLL_STATE_DRAGGING);
                    break;
                }
                // The int cast drops the fraction, and lastTouchY advances only by the whole
                // pixels applied, so the remainder carries to the next event. Moving the finger
                // down lowers the offset and brings earlier items to the middle.
                int move = (int) (event.getY() - lastTouchY);
                lastTouchY += move;
                scrollTo(clampOffset(scrollOffsetY - move));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // A tap that never passed the slop starts no scroll and reports nothing.
                if (isDragging) {
                    // Velocity is in pixels per second, capped at maxFlingVelocity. Its sign is
                    // flipped for the scroller because a finger moving down means a shrinking
                    // offset.
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) tracker.getYVelocity();
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, scrollOffsetY, 0, -velocity, 0, 0, 0, maxOffset());
                        // Moves the fling's end point to the nearest whole row so it stops on an
                        // item: with rows of 60, a computed end of 250 becomes 240.
                        scroller.setFinalY(nearestItemOffset(scroller.getFinalY()));
                    } else {
                        // A cancel or a slow release only settles to the nearest row: an offset of
                        // 100 with rows of 60 moves by 20 to 120.
                        scroller.startScroll(0, scrollOffsetY, 0, nearestItemOffset(scrollOffsetY) - scrollOffsetY);
                    }
                    setScrollState(SCROLL_STATE_SCROLLING);
                    handler.post(this);
                }
                isDragging = false;
                tracker.recycle();
                tracker = null;
                break;
        }
        return true;
    }

    private int maxOffset() {
        // Offset of the last item; it is 0 for an empty or one-item list, so clampOffset pins the
        // wheel at 0 there.
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    private int clampOffset(int offset) {
        return Math.max(0, Math.min(maxOffset(), offset));
    }

    private int nearestItemOffset(int offset) {
        // Rounds to a whole row first and clamps after, so an offset past either end snaps to the
        // first or last item.
        return clampOffset(Math.round((float) offset / itemHeight) * itemHeight);
    }

    private void scrollTo(int offset) {
        // Equal offsets are ignored, so onWheelScrolled fires once per real move and no redraw is
        // requested for nothing.
        if (offset == scrollOffsetY) {
            return;
        }
        scrollOffsetY = offset;
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onWheelScrolled(offset);
        }
        invalidate();
    }

    private void setScrollState(int state) {
        // Repeated states are dropped, so listeners see each state change once.
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (isDebug) {
            L.v("WheelPicker scroll state " + state + " offset " + scrollOffsetY);
        }
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onWheelScrollStateChanged(state);
        }
    }

    /**
     * One frame of a fling or settle; when the scroller is done the wheel rests on an item and
     * reports it.
     */
    @Override
    public void run() {
        // With no items there is nothing to land on, so the frame chain ends without reporting.
        if (data.isEmpty()) {
            return;
        }
        // Each frame moves the wheel to the scroller's current Y and posts the next frame;
        // computeScrollOffset returns false once the scroller has finished or been aborted.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY());
            handler.postDelayed(this, 16);
            return;
        }
        // Even if the scroller stopped between rows, the offset is rounded to a whole item before
        // it is reported. onItemSelectedListener gets the element first, then
        // onWheelChangeListener gets the position, and only then does the state become idle.
        int position = Math.round((float) scrollOffsetY / itemHeight);
        scrollTo(position * itemHeight);
        selectedItemPosition = position;
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, data.get(position), position);
        }
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onWheelSelected(position);
        }
        setScrollState(SCROLL_STATE_IDLE);
    }

    /**
     * Shows the given items. The selected position is kept where the new list allows it.
     */
    public void setData(List data) {
        // A null list becomes an empty one. Any running scroll is dropped before the old position
        // is clamped: position 9 with a new 5-item list becomes 4, and an empty list gives 0.
        // Layout is requested because the measured width depends on the texts.
        this.data = data == null ? new ArrayList() : data;
        stopScrolling();
        selectedItemPosition = Math.max(0, Math.min(this.data.size() - 1, selectedItemPosition));
        scrollOffsetY = selectedItemPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * Selects the item at position. Without animation the wheel jumps there silently; with
     * animation it scrolls there and reports the item like a scroll by the finger.
     */
    public void setSelectedItemPosition(int position, boolean animated) {
        // Negative positions become 0. The upper bound applies only when there are items, so on an
        // empty list the given position is kept.
        position = Math.max(0, position);
        if (!data.isEmpty()) {
            position = Math.min(data.size() - 1, position);
        }
        stopScrolling();
        if (animated && !data.isEmpty()) {
            // A distance of 0 means the wheel already rests there, so nothing starts and nothing
            // is reported.
            int distance = position * itemHeight - scrollOffsetY;
            if (distance != 0) {
                scroller.startScroll(0, scrollOffsetY, 0, distance);
                setScrollState(SCROLL_STATE_SCROLLING);
                handler.post(this);
            }
            return;
        }
        selectedItemPosition = position;
        scrollOffsetY = position * itemHeight;
        invalidate();
    }

    private void stopScrolling() {
        // Also removes any queued frame. The state drops to idle only from scrolling, so a drag in
        // progress keeps its state.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        handler.removeCallbacks(this);
        if (scrollState == SCROLL_STATE_SCROLLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, a queued frame would keep reposting itself after the view has left the
        // window.
        handler.removeCallbacks(this);
    }

    @Override
    public void setDebug(boolean debug) {
        isDebug = debug;
        invalidate();
    }

    public void setIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorSize(int indicatorSize) {
        this.indicatorSize = indicatorSize;
        invalidate();
    }

    public void setAtmospheric(boolean hasAtmospheric) {
        this.hasAtmospheric = hasAtmospheric;
        invalidate();
    }

    public void setCurved(boolean isCurved) {
        this.isCurved = isCurved;
        invalidate();
    }

    public void setCurtain(boolean hasCurtain) {
        this.hasCurtain = hasCurtain;
        invalidate();
    }

    /**
     * ALIGN_CENTER (0), ALIGN_LEFT (1) or ALIGN_RIGHT (2).
     */
    public void setItemAlign(int itemAlign) {
        this.itemAlign = itemAlign;
        invalidate();
    }

    public void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
        invalidate();
    }

    public void setSelectedItemTextColor(int selectedItemTextColor) {
        this.selectedItemTextColor = selectedItemTextColor;
        invalidate();
    }

    /**
     * Text size in pixels.
     */
    public void setItemTextSize(int itemTextSize) {
        // Row height depends on the text size, so it is recomputed, which also resets the offset
        // to the selected item. The view is then measured again because its height is seven rows.
        this.itemTextSize = itemTextSize;
        computeItemHeight();
        requestLayout();
        invalidate();
    }

    /**
     * Space between two items in pixels.
     */
    public void setItemSpace(int itemSpace) {
        // Spacing is part of the row height, so this goes through the same recompute, remeasure
        // and redraw as a text size change.
        this.itemSpace = itemSpace;
        computeItemHeight();
        requestLayout();
        invalidate();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener onWheelChangeListener) {
        this.onWheelChangeListener = onWheelChangeListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * onWheelScrolled fires for every change of offset, from drags and animation frames alike. The
     * other two fire through setScrollState and on settling in run.
     */
    public interface OnWheelChangeListener {
        /**
         * The wheel moved; offset is its scroll offset in pixels from the first item.
         */
        void onWheelScrolled(int offset);

        /**
         * Position of the item the wheel settled on, reported after onItemSelected.
         */
        void onWheelSelected(int position);

        /**
         * SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or SCROLL_STATE_SCROLLING.
         */
        void onWheelScrollStateChanged(int state);
    }

    /**
     * data is the list element itself, not its text, and may be null.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
