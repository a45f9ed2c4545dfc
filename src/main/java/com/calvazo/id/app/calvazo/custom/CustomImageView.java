/*
 * AppCompatImageView with only the constructor used when inflating from XML; nothing is added.
 */
package com.calvazo.id.app.calvazo.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CustomImageView extends AppCompatImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
