/*
 * AppCompatImageButton exposing only the XML inflation constructor; it behaves like its parent.
 */
package com.calvazo.id.app.calvazo.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public class CustomImageButton extends AppCompatImageButton {

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
