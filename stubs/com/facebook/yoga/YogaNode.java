/*
 * Stand-in for React Native's native layer (libyoga.so, the C++ flexbox engine), which is not
 * served for this machine: the React Native libraries are built for Android's libc and cannot be
 * loaded here. The node keeps the style values its layout uses, and calculateLayout does a plain
 * flexbox pass, nothing fancy: sizes in points or percent, padding, border and margin, children
 * stacked along the flex direction, flex grow shares the free main-axis space, children stretch
 * across, absolute children placed by their position offsets, measure functions asked for leaf
 * sizes. No wrapping, justify/align variants, aspect ratio or baseline alignment are computed.
 */
package com.facebook.yoga;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds each node's style in fields, and calculateLayout runs a recursive layout pass that
 * measures leaves, sizes the flowing children, shares free space by flex grow, sizes the node from
 * its content, clamps it, and then places the flowing and absolute children through setLayout.
 * Style setters mark the node and its owners dirty, and layout clears the flag. Unlike Yoga, no
 * layout result is rounded to the pixel grid.
 */
public class YogaNode {

    private YogaNode mOwner;
    private List<YogaNode> mChildren;
    private YogaMeasureFunction mMeasureFunction;
    private boolean mDirty = true;
    private boolean mHasNewLayout = true;

    private YogaDirection mDirection = YogaDirection.INHERIT;
    private YogaFlexDirection mFlexDirection = YogaFlexDirection.COLUMN;
    private YogaAlign mAlignItems = YogaAlign.STRETCH;
    private YogaAlign mAlignSelf = YogaAlign.AUTO;
    private YogaPositionType mPositionType = YogaPositionType.RELATIVE;
    private YogaDisplay mDisplay = YogaDisplay.FLEX;
    private float mFlexGrow;
    private YogaValue mFlexBasis = YogaValue.AUTO;
    private final YogaValue[] mMargin = edges();
    private final YogaValue[] mPadding = edges();
    private final YogaValue[] mPosition = edges();
    private final float[] mBorder = new float[9];
    private YogaValue mWidth = YogaValue.AUTO;
    private YogaValue mHeight = YogaValue.AUTO;
    private YogaValue mMinWidth = YogaValue.UNDEFINED;
    private YogaValue mMinHeight = YogaValue.UNDEFINED;
    private YogaValue mMaxWidth = YogaValue.UNDEFINED;
    private YogaValue mMaxHeight = YogaValue.UNDEFINED;

    private float mLayoutX;
    private float mLayoutY;
    private float mLayoutWidth = YogaConstants.UNDEFINED;
    private float mLayoutHeight = YogaConstants.UNDEFINED;
    private final float[] mLayoutPadding = new float[4];

    public YogaNode() {
        this(null);
    }

    /**
     * The config argument is ignored. Yoga rounds layout to the pixel grid using the config's
     * point scale factor; here results stay unrounded floats.
     */
    public YogaNode(YogaConfig config) {
        java.util.Arrays.fill(mBorder, YogaConstants.UNDEFINED);
    }

    private static YogaValue[] edges() {
        YogaValue[] values = new YogaValue[9];
        java.util.Arrays.fill(values, YogaValue.UNDEFINED);
        return values;
    }

    public void reset() {
        // Only children are checked. Yoga also refuses to reset a node that still has an owner,
        // but here such a node is reset and its owner link dropped, while the parent still lists
        // it.
        if (mChildren != null && !mChildren.isEmpty()) {
            throw new IllegalStateException("You should not reset an attached YogaNode");
        }
        mOwner = null;
        mMeasureFunction = null;
        mDirty = true;
        mHasNewLayout = true;
        mDirection = YogaDirection.INHERIT;
        mFlexDirection = YogaFlexDirection.COLUMN;
        mAlignItems = YogaAlign.STRETCH;
        mAlignSelf = YogaAlign.AUTO;
        mPositionType = YogaPositionType.RELATIVE;
        mDisplay = YogaDisplay.FLEX;
        mFlexGrow = 0;
        mFlexBasis = YogaValue.AUTO;
        java.util.Arrays.fill(mMargin, YogaValue.UNDEFINED);
        java.util.Arrays.fill(mPadding, YogaValue.UNDEFINED);
        java.util.Arrays.fill(mPosition, YogaValue.UNDEFINED);
        java.util.Arrays.fill(mBorder, YogaConstants.UNDEFINED);
        mWidth = YogaValue.AUTO;
        mHeight = YogaValue.AUTO;
        mMinWidth = mMinHeight = mMaxWidth = mMaxHeight = YogaValue.UNDEFINED;
        mLayoutX = mLayoutY = 0;
        mLayoutWidth = mLayoutHeight = YogaConstants.UNDEFINED;
        java.util.Arrays.fill(mLayoutPadding, 0);
    }

    public int getChildCount() {
        return mChildren == null ? 0 : mChildren.size();
    }

    public YogaNode getChildAt(int i) {
        return mChildren.get(i);
    }

    public void addChildAt(YogaNode child, int i) {
        if (child.mOwner != null) {
            throw new IllegalStateException("Child already has a parent, it must be removed first.");
        }
        if (mChildren == null) {
            mChildren = new ArrayList<>(4);
        }
        mChildren.add(i, child);
        child.mOwner = this;
        dirty();
    }

    public YogaNode removeChildAt(int i) {
        final YogaNode child = mChildren.remove(i);
        child.mOwner = null;
        dirty();
        return child;
    }

    public boolean hasNewLayout() {
        return mHasNewLayout;
    }

    public void markLayoutSeen() {
        mHasNewLayout = false;
    }

    /**
     * Yoga rejects a manual dirty() on a node without a measure function; here any node may be
     * marked.
     */
    public void dirty() {
        mDirty = true;
        if (mOwner != null && !mOwner.mDirty) {
            mOwner.dirty();
        }
    }

    public boolean isDirty() {
        return mDirty;
    }

    public void setDirection(YogaDirection direction) {
        mDirection = direction;
        dirty();
    }

    public void setFlexDirection(YogaFlexDirection flexDirection) {
        mFlexDirection = flexDirection;
        dirty();
    }

    /**
     * This setter and setAlignContent, setWrap, setOverflow, setFlexShrink and setAspectRatio
     * ignore their argument and only mark the node dirty, whereas Yoga stores each value and uses
     * it in layout.
     */
    public void setJustifyContent(YogaJustify justifyContent) {
        dirty();
    }

    public void setAlignItems(YogaAlign alignItems) {
        mAlignItems = alignItems;
        dirty();
    }

    public void setAlignSelf(YogaAlign alignSelf) {
        mAlignSelf = alignSelf;
        dirty();
    }

    public void setAlignContent(YogaAlign alignContent) {
        dirty();
    }

    public void setPositionType(YogaPositionType positionType) {
        mPositionType = positionType;
        dirty();
    }

    public void setWrap(YogaWrap flexWrap) {
        dirty();
    }

    public void setOverflow(YogaOverflow overflow) {
        dirty();
    }

    public void setDisplay(YogaDisplay display) {
        mDisplay = display;
        dirty();
    }

    /** As Yoga reads the flex shorthand: a positive value grows (shrinking is not computed). */
    public void setFlex(float flex) {
        mFlexGrow = flex > 0 ? flex : 0;
        dirty();
    }

    public void setFlexGrow(float flexGrow) {
        mFlexGrow = YogaConstants.isUndefined(flexGrow) ? 0 : flexGrow;
        dirty();
    }

    public void setFlexShrink(float flexShrink) {
        dirty();
    }

    public void setFlexBasis(float flexBasis) {
        mFlexBasis = points(flexBasis);
        dirty();
    }

    public void setFlexBasisPercent(float percent) {
        mFlexBasis = percent(percent);
        dirty();
    }

    public void setFlexBasisAuto() {
        mFlexBasis = YogaValue.AUTO;
        dirty();
    }

    public void setMargin(YogaEdge edge, float margin) {
        mMargin[edge.intValue()] = points(margin);
        dirty();
    }

    public void setMarginPercent(YogaEdge edge, float percent) {
        mMargin[edge.intValue()] = percent(percent);
        dirty();
    }

    /**
     * Auto margins resolve to 0 in this layout, unlike Yoga, where they take up free space, for
     * example to center a child.
     */
    public void setMarginAuto(YogaEdge edge) {
        mMargin[edge.intValue()] = YogaValue.AUTO;
        dirty();
    }

    public YogaValue getPadding(YogaEdge edge) {
        return mPadding[edge.intValue()];
    }

    public void setPadding(YogaEdge edge, float padding) {
        mPadding[edge.intValue()] = points(padding);
        dirty();
    }

    public void setPaddingPercent(YogaEdge edge, float percent) {
        mPadding[edge.intValue()] = percent(percent);
        dirty();
    }

    public void setBorder(YogaEdge edge, float border) {
        mBorder[edge.intValue()] = border;
        dirty();
    }

    public void setPosition(YogaEdge edge, float position) {
        mPosition[edge.intValue()] = points(position);
        dirty();
    }

    public void setPositionPercent(YogaEdge edge, float percent) {
        mPosition[edge.intValue()] = percent(percent);
        dirty();
    }

    public YogaValue getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = points(width);
        dirty();
    }

    public void setWidthPercent(float percent) {
        mWidth = percent(percent);
        dirty();
    }

    public void setWidthAuto() {
        mWidth = YogaValue.AUTO;
        dirty();
    }

    public YogaValue getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        mHeight = points(height);
        dirty();
    }

    public void setHeightPercent(float percent) {
        mHeight = percent(percent);
        dirty();
    }

    public void setHeightAuto() {
        mHeight = YogaValue.AUTO;
        dirty();
    }

    public void setMinWidth(float minWidth) {
        mMinWidth = points(minWidth);
        dirty();
    }

    public void setMinWidthPercent(float percent) {
        mMinWidth = percent(percent);
        dirty();
    }

    public void setMinHeight(float minHeight) {
        mMinHeight = points(minHeight);
        dirty();
    }

    public void setMinHeightPercent(float percent) {
        mMinHeight = percent(percent);
        dirty();
    }

    public void setMaxWidth(float maxWidth) {
        mMaxWidth = points(maxWidth);
        dirty();
    }

    public void setMaxWidthPercent(float percent) {
        mMaxWidth = percent(percent);
        dirty();
    }

    public void setMaxHeight(float maxheight) {
        mMaxHeight = points(maxheight);
        dirty();
    }

    public void setMaxHeightPercent(float percent) {
        mMaxHeight = percent(percent);
        dirty();
    }

    public void setAspectRatio(float aspectRatio) {
        dirty();
    }

    public float getLayoutX() {
        return mLayoutX;
    }

    public float getLayoutY() {
        return mLayoutY;
    }

    public float getLayoutWidth() {
        return mLayoutWidth;
    }

    public float getLayoutHeight() {
        return mLayoutHeight;
    }

    /**
     * START and END always map to left and right here, whereas Yoga swaps them for a right-to-left
     * layout.
     */
    public float getLayoutPadding(YogaEdge edge) {
        switch (edge) {
            case LEFT:
            case START:
                return mLayoutPadding[0];
            case TOP:
                return mLayoutPadding[1];
            case RIGHT:
            case END:
                return mLayoutPadding[2];
            case BOTTOM:
                return mLayoutPadding[3];
            default:
                throw new IllegalArgumentException("Cannot get layout paddings of multi-edge shorthands");
        }
    }

    /**
     * This is read from the style alone, so INHERIT gives LTR even under an RTL parent. Yoga
     * reports the direction resolved during layout.
     */
    public YogaDirection getLayoutDirection() {
        return mDirection == YogaDirection.RTL ? YogaDirection.RTL : YogaDirection.LTR;
    }

    /**
     * Yoga asserts that a node with a measure function has no children; here one is accepted on
     * any node, and layout calls it only for a childless node lacking a width or height.
     */
    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        mMeasureFunction = measureFunction;
    }

    /**
     * The function is dropped, whereas Yoga keeps it for baseline alignment.
     */
    public void setBaselineFunction(YogaBaselineFunction baselineFunction) {
    }

    public boolean isMeasureDefined() {
        return mMeasureFunction != null;
    }

    /**
     * The data is dropped, whereas Yoga keeps it and returns it from getData.
     */
    public void setData(Object data) {
    }

    // ---- layout ----

    private static YogaValue points(float value) {
        return YogaConstants.isUndefined(value) ? YogaValue.UNDEFINED : new YogaValue(value, YogaUnit.POINT);
    }

    private static YogaValue percent(float value) {
        return YogaConstants.isUndefined(value) ? YogaValue.UNDEFINED : new YogaValue(value, YogaUnit.PERCENT);
    }

    /** A style value in points, or undefined for auto/undefined or a percent of an unknown size. */
    private static float resolve(YogaValue value, float parentSize) {
        if (value.unit == YogaUnit.POINT) {
            return value.value;
        } else if (value.unit == YogaUnit.PERCENT && !YogaConstants.isUndefined(parentSize)) {
            return value.value * parentSize / 100f;
        }
        return YogaConstants.UNDEFINED;
    }

    /** An edge value with Yoga's fallbacks: the edge, then start/end, horizontal/vertical, all. */
    private static float edge(YogaValue[] values, int edge, float parentWidth) {
        // Start and end are read as left and right in every direction, whereas Yoga maps them by
        // the layout direction, so right-to-left edges come out mirrored relative to Yoga.
        int[] order = edge == 0 ? new int[]{0, 4, 6, 8} : edge == 2 ? new int[]{2, 5, 6, 8}
                : new int[]{edge, 7, 8};
        for (int i : order) {
            float value = resolve(values[i], parentWidth);
            if (!YogaConstants.isUndefined(value)) {
                return value;
            }
        }
        return 0;
    }

    private float border(int edge) {
        int[] order = edge == 0 ? new int[]{0, 4, 6, 8} : edge == 2 ? new int[]{2, 5, 6, 8}
                : new int[]{edge, 7, 8};
        for (int i : order) {
            if (!YogaConstants.isUndefined(mBorder[i])) {
                return mBorder[i];
            }
        }
        return 0;
    }

    private static float clamp(float size, YogaValue min, YogaValue max, float parentSize) {
        float lower = resolve(min, parentSize);
        float upper = resolve(max, parentSize);
        if (!YogaConstants.isUndefined(upper) && size > upper) {
            size = upper;
        }
        if (!YogaConstants.isUndefined(lower) && size < lower) {
            size = lower;
        }
        return size;
    }

    public void calculateLayout(float width, float height) {
        float w = resolve(mWidth, width);
        float h = resolve(mHeight, height);
        layout(YogaConstants.isUndefined(w) ? width : w, YogaConstants.isUndefined(h) ? height : h,
                width, height);
        setPosition(0, 0);
    }

    /**
     * Lays this node out at the given size (undefined: from its content) and places its children.
     */
    private void layout(float width, float height, float parentWidth, float parentHeight) {
        float padLeft = edge(mPadding, 0, parentWidth) + border(0);
        float padTop = edge(mPadding, 1, parentWidth) + border(1);
        float padRight = edge(mPadding, 2, parentWidth) + border(2);
        float padBottom = edge(mPadding, 3, parentWidth) + border(3);

        if (mMeasureFunction != null && getChildCount() == 0
                && (YogaConstants.isUndefined(width) || YogaConstants.isUndefined(height))) {
            float innerW = YogaConstants.isUndefined(width) ? parentWidth : width;
            float innerH = YogaConstants.isUndefined(height) ? parentHeight : height;
            long measured = mMeasureFunction.measure(this,
                    YogaConstants.isUndefined(innerW) ? YogaConstants.UNDEFINED : innerW - padLeft - padRight,
                    YogaConstants.isUndefined(innerW) ? YogaMeasureMode.UNDEFINED
                            : YogaConstants.isUndefined(width) ? YogaMeasureMode.AT_MOST : YogaMeasureMode.EXACTLY,
                    YogaConstants.isUndefined(innerH) ? YogaConstants.UNDEFINED : innerH - padTop - padBottom,
                    YogaConstants.isUndefined(innerH) ? YogaMeasureMode.UNDEFINED
                            : YogaConstants.isUndefined(height) ? YogaMeasureMode.AT_MOST : YogaMeasureMode.EXACTLY);
            if (YogaConstants.isUndefined(width)) {
                width = YogaMeasureOutput.getWidth(measured) + padLeft + padRight;
            }
            if (YogaConstants.isUndefined(height)) {
                height = YogaMeasureOutput.getHeight(measured) + padTop + padBottom;
            }
        }

        // ROW_REVERSE and COLUMN_REVERSE count as row and column, but the children are still
        // placed first to last from the leading edge, unlike Yoga, which lays them out in reverse.
        boolean row = mFlexDirection == YogaFlexDirection.ROW || mFlexDirection == YogaFlexDirection.ROW_REVERSE;
        float innerWidth = YogaConstants.isUndefined(width) ? YogaConstants.UNDEFINED : width - padLeft - padRight;
        float innerHeight = YogaConstants.isUndefined(height) ? YogaConstants.UNDEFINED : height - padTop - padBottom;
        float innerMain = row ? innerWidth : innerHeight;
        float innerCross = row ? innerHeight : innerWidth;

        // first pass: each flowing child's size along both axes before flex grow
        List<YogaNode> flow = new ArrayList<>();
        float used = 0;
        float totalGrow = 0;
        for (int i = 0; i < getChildCount(); i++) {
            YogaNode child = getChildAt(i);
            if (child.mDisplay == YogaDisplay.NONE) {
                child.setLayout(0, 0, 0, 0);
                continue;
            }
            if (child.mPositionType == YogaPositionType.ABSOLUTE) {
                continue;
            }
            flow.add(child);
            float marginMain = row ? edge(child.mMargin, 0, innerWidth) + edge(child.mMargin, 2, innerWidth)
                    : edge(child.mMargin, 1, innerWidth) + edge(child.mMargin, 3, innerWidth);
            float marginCross = row ? edge(child.mMargin, 1, innerWidth) + edge(child.mMargin, 3, innerWidth)
                    : edge(child.mMargin, 0, innerWidth) + edge(child.mMargin, 2, innerWidth);
            float main = resolve(row ? child.mWidth : child.mHeight, innerMain);
            if (YogaConstants.isUndefined(main)) {
                main = resolve(child.mFlexBasis, innerMain);
            }
            float cross = resolve(row ? child.mHeight : child.mWidth, innerCross);
            YogaAlign align = child.mAlignSelf == YogaAlign.AUTO ? mAlignItems : child.mAlignSelf;
            if (YogaConstants.isUndefined(cross) && align == YogaAlign.STRETCH && !YogaConstants.isUndefined(innerCross)) {
                cross = innerCross - marginCross;
            }
            if (YogaConstants.isUndefined(main) && child.mFlexGrow > 0 && !YogaConstants.isUndefined(innerMain)) {
                main = 0;
            }
            child.layout(row ? main : cross, row ? cross : main, innerWidth, innerHeight);
            used += (row ? child.mLayoutWidth : child.mLayoutHeight) + marginMain;
            totalGrow += child.mFlexGrow;
        }

        // flex grow shares the free space of a known main size
        if (totalGrow > 0 && !YogaConstants.isUndefined(innerMain) && innerMain > used) {
            float free = innerMain - used;
            used = innerMain;
            for (YogaNode child : flow) {
                if (child.mFlexGrow > 0) {
                    float main = (row ? child.mLayoutWidth : child.mLayoutHeight) + free * child.mFlexGrow / totalGrow;
                    child.layout(row ? main : child.mLayoutWidth, row ? child.mLayoutHeight : main,
                            innerWidth, innerHeight);
                }
            }
        }

        // the node's own size from its content where no size was given
        if (YogaConstants.isUndefined(width)) {
            float content = 0;
            for (YogaNode child : flow) {
                float extent = child.mLayoutWidth + edge(child.mMargin, 0, innerWidth) + edge(child.mMargin, 2, innerWidth);
                content = row ? content + extent : Math.max(content, extent);
            }
            width = content + padLeft + padRight;
        }
        if (YogaConstants.isUndefined(height)) {
            float content = 0;
            for (YogaNode child : flow) {
                float extent = child.mLayoutHeight + edge(child.mMargin, 1, innerWidth) + edge(child.mMargin, 3, innerWidth);
                content = row ? Math.max(content, extent) : content + extent;
            }
            height = content + padTop + padBottom;
        }
        width = clamp(width, mMinWidth, mMaxWidth, parentWidth);
        height = clamp(height, mMinHeight, mMaxHeight, parentHeight);
        innerWidth = width - padLeft - padRight;
        innerHeight = height - padTop - padBottom;

        // place the flowing children one after another, then the absolute ones
        float offset = row ? padLeft : padTop;
        for (YogaNode child : flow) {
            float left = edge(child.mMargin, 0, innerWidth);
            float top = edge(child.mMargin, 1, innerWidth);
            float x = row ? offset + left : padLeft + left;
            float y = row ? padTop + top : offset + top;
            x += relative(child, 0, 2, innerWidth);
            y += relative(child, 1, 3, innerHeight);
            child.setPosition(x, y);
            offset += row ? left + child.mLayoutWidth + edge(child.mMargin, 2, innerWidth)
                    : top + child.mLayoutHeight + edge(child.mMargin, 3, innerWidth);
        }
        for (int i = 0; i < getChildCount(); i++) {
            YogaNode child = getChildAt(i);
            if (child.mPositionType != YogaPositionType.ABSOLUTE || child.mDisplay == YogaDisplay.NONE) {
                continue;
            }
            float left = resolve(child.mPosition[0], width);
            float right = resolve(child.mPosition[2], width);
            float top = resolve(child.mPosition[1], height);
            float bottom = resolve(child.mPosition[3], height);
            float w = resolve(child.mWidth, width);
            float h = resolve(child.mHeight, height);
            if (YogaConstants.isUndefined(w) && !YogaConstants.isUndefined(left) && !YogaConstants.isUndefined(right)) {
                w = width - left - right;
            }
            if (YogaConstants.isUndefined(h) && !YogaConstants.isUndefined(top) && !YogaConstants.isUndefined(bottom)) {
                h = height - top - bottom;
            }
            child.layout(w, h, width, height);
            float x = !YogaConstants.isUndefined(left) ? left
                    : !YogaConstants.isUndefined(right) ? width - right - child.mLayoutWidth : padLeft;
            float y = !YogaConstants.isUndefined(top) ? top
                    : !YogaConstants.isUndefined(bottom) ? height - bottom - child.mLayoutHeight : padTop;
            child.setPosition(x + edge(child.mMargin, 0, width), y + edge(child.mMargin, 1, width));
        }

        mLayoutPadding[0] = edge(mPadding, 0, parentWidth);
        mLayoutPadding[1] = edge(mPadding, 1, parentWidth);
        mLayoutPadding[2] = edge(mPadding, 2, parentWidth);
        mLayoutPadding[3] = edge(mPadding, 3, parentWidth);
        setLayout(mLayoutX, mLayoutY, width, height);
        mDirty = false;
    }

    /** The offset of a relatively positioned child: left/top, or minus right/bottom. */
    private static float relative(YogaNode child, int lead, int trail, float parentSize) {
        float value = resolve(child.mPosition[lead], parentSize);
        if (!YogaConstants.isUndefined(value)) {
            return value;
        }
        value = resolve(child.mPosition[trail], parentSize);
        return YogaConstants.isUndefined(value) ? 0 : -value;
    }

    private void setPosition(float x, float y) {
        setLayout(x, y, mLayoutWidth, mLayoutHeight);
    }

    private void setLayout(float x, float y, float width, float height) {
        if (Float.compare(x, mLayoutX) != 0 || Float.compare(y, mLayoutY) != 0
                || Float.compare(width, mLayoutWidth) != 0 || Float.compare(height, mLayoutHeight) != 0) {
            mLayoutX = x;
            mLayoutY = y;
            mLayoutWidth = width;
            mLayoutHeight = height;
            mHasNewLayout = true;
        }
    }
}
