package com.briverex.lender.activity;

import android.content.Context;
import android.content.Intent;

import com.briverex.lender.R;
import com.briverex.lender.base.BaseActivity;
import com.briverex.lender.views.TitleBarLayout;

/**
 * Plain screen for trying things out in debug builds, opened by a long press on the log list's
 * right title button. It only shows the common title bar, whose left button goes back.
 */
public class TestActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_test_layout;
    }

    @Override
    public void init() {
        TitleBarLayout titleBarLayout = findViewById(R.id.titleBarLayout);
        titleBarLayout.setTitle("测试");
        titleBarLayout.setLeftDefault(this);
    }
}
