/*
 * Base dialog that uses the push-up animation theme unless a theme is given. onCreate calls init,
 * where subclasses inflate content, usually through setContentViewId, and can size the window with
 * setDialogWidth.
 */
package com.briverex.lender.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.briverex.lender.R;
import com.briverex.lender.utils.SystemUtils;

public class BaseDialog extends Dialog {
    protected Context context;

    public BaseDialog(@NonNull Context context) {
        this(context, R.style.DialogPushUpInAnimStyle);
    }

    /*
     * 参数themeResId,设置不同的属性
     * */
    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void showDialog() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    protected void init() {
    }

    protected View setContentViewId(int layout) {
        // Inflated without a parent, so the layout root's own size attributes are not applied;
        // width is set separately by setDialogWidth.
        View view = LayoutInflater.from(context).inflate(layout, null);
        super.setContentView(view);
        return view;
    }

    protected void setDialogWidth(float width) {
        if (width <= 0) return;
        // Values in (0, 1] are a share of screen width, so 0.8 on a 1080 px screen gives 864 px;
        // larger values are pixels, and values of 0 or below leave the width unchanged.
        if (width <= 1) {
            // 表示比例
            width = SystemUtils.getScreenWidth(context) * width;
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) width;
        getWindow().setAttributes(lp);
    }
}
