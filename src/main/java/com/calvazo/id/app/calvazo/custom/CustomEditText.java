/*
 * AppCompatEditText with only the inflation constructor taking a Context and AttributeSet; nothing
 * is added.
 */
package com.calvazo.id.app.calvazo.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
