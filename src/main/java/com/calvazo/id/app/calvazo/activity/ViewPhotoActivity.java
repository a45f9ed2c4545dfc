/*
 * Loads the image URL from the starting intent into the view with Glide, which ties the request to
 * this activity's lifecycle.
 */
package com.calvazo.id.app.calvazo.activity;

import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.custom.CustomAppCompatActivity;
import com.calvazo.id.app.calvazo.custom.CustomImageView;

/**
 * Shows the image at the "imgUrl" extra.
 */
public class ViewPhotoActivity extends CustomAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photo);
        CustomImageView photo = (CustomImageView) findViewById(R.id.iv);
        // The placeholder drawable is shown while the image loads. The cast requires R.id.iv in
        // the layout to be a CustomImageView.
        Glide.with(this)
                .load(getIntent().getStringExtra("imgUrl"))
                .placeholder(R.drawable.calvazo_icon_placeholder)
                .into(photo);
    }
}
