package com.briverex.lender.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Simple two-button alert dialogs.
 */
public class D {

    /**
     * Shows an AlertDialog; a null title shows none. Both buttons call listener with
     * DialogInterface.BUTTON_NEGATIVE or BUTTON_POSITIVE as which.
     */
    public static AlertDialog show(Activity activity, String title, String message, String negative, String positive, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(negative, listener);
        builder.setPositiveButton(positive, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
