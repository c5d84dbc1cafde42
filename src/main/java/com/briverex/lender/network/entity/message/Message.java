/*
 * Serializable holder for a server message that can carry toast text, a MessageDialog, or both;
 * each stays null until set.
 */
package com.briverex.lender.network.entity.message;

import java.io.Serializable;

public class Message implements Serializable {

    private String toast = null;
    private MessageDialog dialog = null;

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public MessageDialog getDialog() {
        return dialog;
    }

    public void setDialog(MessageDialog dialog) {
        this.dialog = dialog;
    }

}
