/*
 * Builds a pull-to-refresh header or footer in code and switches its label, icon and spinner as
 * the pull state changes. The constructor lays out the icon, the spinner and a vertical text
 * column side by side, picks the header or footer labels, then calls reset. The owner drives it
 * through pullToRefresh, releaseToRefresh, refreshing and reset. The label setters only store
 * text, so a new label shows at the next state call. Icon and spinner are never visible together:
 * refreshing hides the icon, and setLoadingDrawable keeps it hidden while the spinner shows.
 */
package com.briverex.lender.views.pullrefresh.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briverex.lender.views.pullrefresh.ILoadingLayout;

/**
 * Default header or footer of PullToRefreshBase, built in code: an optional icon, a spinner that
 * shows while refreshing, the label of the current pull state and an optional last-updated line.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final ImageView mHeaderImage;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderText;
    private final TextView mSubHeaderText;

    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;

    /**
     * @param isFooter true for the pull-up footer, whose labels speak of loading more
     */
    public LoadingLayout(Context context, boolean isFooter) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        mHeaderImage = new ImageView(context);
        mHeaderImage.setVisibility(GONE);
        addView(mHeaderImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(GONE);
        addView(mHeaderProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeaderText = new TextView(context);
        mSubHeaderText = new TextView(context);
        mSubHeaderText.setVisibility(GONE);
        textLayout.addView(mHeaderText);
        textLayout.addView(mSubHeaderText);
        LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 10dp gap is converted by hand: a density of 2.0 gives a 20px left margin, truncated
        // toward zero.
        textLp.leftMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
        addView(textLayout, textLp);

        mPullLabel = isFooter ? "上拉加载更多" : "下拉刷新";
        mReleaseLabel = isFooter ? "松开加载更多" : "松开刷新";
        mRefreshingLabel = isFooter ? "正在加载..." : "正在刷新...";
        // Starts in the pulled state with the spinner hidden; the icon stays gone because no
        // drawable is set yet.
        reset();
    }

    /**
     * Pulled, but not yet past the release distance.
     */
    public void pullToRefresh() {
        mHeaderText.setText(mPullLabel);
    }

    /**
     * Pulled past the release distance.
     */
    public void releaseToRefresh() {
        mHeaderText.setText(mReleaseLabel);
    }

    public void refreshing() {
        mHeaderText.setText(mRefreshingLabel);
        mHeaderImage.setVisibility(GONE);
        mHeaderProgress.setVisibility(VISIBLE);
    }

    public void reset() {
        mHeaderText.setText(mPullLabel);
        mHeaderProgress.setVisibility(GONE);
        // The icon comes back after refreshing only if a drawable was set; with none it stays
        // gone, so the text centres without a blank gap.
        mHeaderImage.setVisibility(mHeaderImage.getDrawable() != null ? VISIBLE : GONE);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mSubHeaderText.setText(label);
        // An empty or null label hides the second line, so the main label centres alone.
        mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        mHeaderImage.setImageDrawable(drawable);
        mHeaderImage.setVisibility(drawable != null && mHeaderProgress.getVisibility() != VISIBLE ? VISIBLE : GONE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        // Only stored; the text view shows it at the next pullToRefresh or reset call.
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        // Shown from the next refreshing call.
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        // Shown from the next releaseToRefresh call.
        mReleaseLabel = releaseLabel;
    }
}
