/*
 * Title bar built by inflating common_top_layout into itself and caching its children: a
 * status-bar spacer, title, left and right buttons and a divider line. When transparent status
 * bars are supported, the spacer is sized to the status bar height so content starts below it.
 * Setters return this so calls can be chained, and getters expose the children for further
 * styling.
 */
package com.briverex.lender.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverex.lender.R;
import com.briverex.lender.utils.SystemUtils;

public class TitleBarLayout extends LinearLayout {
    private LinearLayout topLayout;
    private View statueBar;
    private TextView title;
    private TextView leftBtn;
    private TextView rightBtn;
    private View line;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With this as the root, the inflated layout is attached to this LinearLayout, so the
        // findViewById calls below can find its children and must come after it.
        LayoutInflater.from(context).inflate(R.layout.common_top_layout, this);
        topLayout = findViewById(R.id.common_top_layout);
        statueBar = findViewById(R.id.common_top_statue_bar);
        title = findViewById(R.id.common_top_title);
        leftBtn = findViewById(R.id.common_top_left);
        rightBtn = findViewById(R.id.common_top_right);
        line = findViewById(R.id.common_top_line);

        showStatueBar();
    }

    /**
     * When transparent status bars are not supported, the spacer keeps the height given in the
     * layout file.
     */
    private TitleBarLayout showStatueBar() {
        if (SystemUtils.canTransparentStatusBar()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeight(getContext()));
            statueBar.setLayoutParams(layoutParams);
        }
        return this;
    }

    public TitleBarLayout setTitle(String text) {
        title.setText(text);
        return this;
    }

    /**
     * A null activity leaves the left button without a listener; otherwise a click finishes that
     * activity.
     */
    public TitleBarLayout setLeftDefault(final Activity activity) {
        if (activity != null) {
            leftBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        return this;
    }

    /**
     * resId is set as the right-hand drawable, and 0 means no drawable; a null listener keeps
     * whatever listener was set before.
     */
    public TitleBarLayout setRight(String text, int resId, OnClickListener onClickListener) {
        rightBtn.setText(text);
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        if (onClickListener != null) {
            rightBtn.setOnClickListener(onClickListener);
        }
        return this;
    }

    public LinearLayout getTopLayout() {
        return topLayout;
    }

    public View getStatueBar() {
        return statueBar;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getLeftBtn() {
        return leftBtn;
    }

    public TextView getRightBtn() {
        return rightBtn;
    }

    public View getLine() {
        return line;
    }
}
