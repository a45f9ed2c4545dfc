// Stand-in for Play services' SignInButton: a plain button.
package com.google.android.gms.common;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class SignInButton extends AppCompatButton {

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }
}
