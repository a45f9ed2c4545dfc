/*
 * Hosts a LoginFragment in R.id.container and calls setShouldStartHome(false) on it before adding
 * it.
 */
package com.calvazo.id.app.calvazo.activity;

import android.os.Bundle;

import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.custom.CustomAppCompatActivity;
import com.calvazo.id.app.calvazo.fragment.LoginFragment;

/**
 * The login page opened from another screen: signing in returns to that screen instead of
 * starting home.
 */
public class LoginActivity extends CustomAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            LoginFragment fragment = new LoginFragment();
            fragment.setShouldStartHome(false);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
