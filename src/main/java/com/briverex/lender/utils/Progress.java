/*
 * Keeps one app-wide loading dialog in a static field. show reuses that dialog while the same
 * context is passed and rebuilds it otherwise, and dismiss hides it only when it is showing.
 * getProgressDialog builds the dialog with the loading style and layout, so that touches outside
 * it are ignored, and returns null when the context is null, when it is a finishing Activity, or
 * when building throws.
 */
package com.briverex.lender.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;
import android.view.WindowManager;

import com.briverex.lender.R;

public class Progress {
    /**
     * Shared by all callers; dismiss hides the dialog but keeps this reference, so the next show
     * with the same context reuses it.
     */
    private static Dialog progressDialog = null;

    public static void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void show(Context context) {
        // && binds tighter than ||: a new dialog is built when none exists, when it was built for
        // another context, or when the given Activity is finishing.
        if (progressDialog == null || ((ContextWrapper) progressDialog.getContext()).getBaseContext() != context
                || context instanceof Activity && ((Activity) context).isFinishing()) {
            // 创建ProgressDialog
            progressDialog = Progress.getProgressDialog(context, null, null, false);
        }
        // Null when the context was null or a finishing Activity, so show then does nothing.
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public static Dialog getProgressDialog(Context context, String title, String message, boolean isCancelable) {
        Dialog mDialog = null;
        // Null contexts and finishing Activities get no dialog, because a window cannot be shown
        // for them.
        if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            try {
                mDialog = new Dialog(context, R.style.loadingDialog);
                mDialog.setContentView(R.layout.dialog_loading_layout);

                Window window = mDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // Only the width is set to wrap content, so the dialog is as wide as the loading
                // layout needs.
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                mDialog.setCancelable(isCancelable);
                mDialog.setCanceledOnTouchOutside(false);

            } catch (Exception e) {
                e.printStackTrace();
                mDialog = null;
            }
        }
        return mDialog;
    }
}
