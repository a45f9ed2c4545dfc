/*
 * Receives the update dialog's update and close clicks and its dismissal.
 */
package com.calvazo.id.app.calvazo.listener;

public interface UpdateDialogListener {
    void onUpdateClick();

    void onCloseClick();

    void onDismissed();
}
