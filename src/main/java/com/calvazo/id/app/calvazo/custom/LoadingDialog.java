/*
 * Progress dialog preset with a fixed "Loading.." message and indeterminate progress; callers
 * still show and dismiss it themselves.
 */
package com.calvazo.id.app.calvazo.custom;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        configure(context);
    }

    private void configure(Context context) {
        setMessage("Loading..");
        setIndeterminate(true);
    }
}
