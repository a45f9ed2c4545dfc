/*
 * RecyclerView with only the XML inflation constructor, so it can appear in layouts; nothing is
 * added.
 */
package com.calvazo.id.app.calvazo.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
