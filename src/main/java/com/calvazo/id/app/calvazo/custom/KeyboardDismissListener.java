/*
 * Click listener base that first hides the soft keyboard for the clicked view's window and then
 * hands the click to onClicked. Because onClick is final, subclasses cannot skip the hiding step
 * and put their own handling in onClicked.
 */
package com.calvazo.id.app.calvazo.custom;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class KeyboardDismissListener implements View.OnClickListener {
    private Context context;

    public KeyboardDismissListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        onClicked(view);
    }

    public abstract void onClicked(View view);
}
