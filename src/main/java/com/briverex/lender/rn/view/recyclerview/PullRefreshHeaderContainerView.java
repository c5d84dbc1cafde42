/*
 * A plain RelativeLayout subtype with only the three standard constructors. Its manager handles
 * the children and keeps a single centred child.
 */
package com.briverex.lender.rn.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/*
*  下拉刷新容器
* */
public class PullRefreshHeaderContainerView extends RelativeLayout {

    public PullRefreshHeaderContainerView(Context context) {
        super(context);
    }

    public PullRefreshHeaderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshHeaderContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
