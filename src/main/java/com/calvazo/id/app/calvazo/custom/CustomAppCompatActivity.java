/*
 * Base activity for the app's screens; openActivity hands the intent straight to startActivity.
 */
package com.calvazo.id.app.calvazo.custom;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public class CustomAppCompatActivity extends AppCompatActivity {

    public void openActivity(Intent intent) {
        startActivity(intent);
    }
}
