/*
 * A RelativeLayout that can hold a reference to one extra footer end view, kept apart from its
 * real children. The reference is only stored and returned here, and setting it does not attach
 * the view.
 */
package com.briverex.lender.rn.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/*
*  上拉刷新容器
* */
public class PullRefreshFooterContainerView extends RelativeLayout {

    /**
     * Null until set. Its manager sets it back to null when that view is removed.
     */
    private View customFooterEndView;

    public PullRefreshFooterContainerView(Context context) {
        super(context);
    }

    public PullRefreshFooterContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshFooterContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getCustomFooterEndView() {
        return customFooterEndView;
    }

    public void setCustomFooterEndView(View customFooterEndView) {
        this.customFooterEndView = customFooterEndView;
    }
}
