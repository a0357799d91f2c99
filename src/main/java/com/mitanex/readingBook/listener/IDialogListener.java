/*
 * Two void notifications, one for when a dialog is shown and one for when it is dismissed.
 */
package com.mitanex.readingBook.listener;

public interface IDialogListener {
    void onShow();

    void onDismiss();
}
