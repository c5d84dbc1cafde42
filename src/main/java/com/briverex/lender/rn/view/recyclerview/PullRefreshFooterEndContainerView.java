/*
 * A plain RelativeLayout subtype with only the three standard view constructors. Its distinct type
 * lets the footer container's manager recognise it and hold it aside rather than add it as a
 * child.
 */
package com.briverex.lender.rn.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/*
*  上拉刷新FooterEnd容器
* */
public class PullRefreshFooterEndContainerView extends RelativeLayout {

    public PullRefreshFooterEndContainerView(Context context) {
        super(context);
    }

    public PullRefreshFooterEndContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshFooterEndContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
