/*
 * AppCompatButton with only the constructor that layout inflation uses; it adds no behavior.
 */
package com.calvazo.id.app.calvazo.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
