/*
 * Drives the forgot-password and change-password screens directly. Each screen must reject empty
 * or malformed fields in order and send nothing until they pass. It then shows the backend's
 * answer as a toast and finishes only on success. Field text persists between clicks, so each step
 * changes only the field it tests.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.calvazo.id.app.calvazo.activity.ChangePasswordActivity;
import com.calvazo.id.app.calvazo.activity.ForgotPwdActivity;
import com.calvazo.id.app.calvazo.util.SessionManager;

import org.junit.Test;

public class PasswordTest extends HostedTest {

    private static void type(android.app.Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static CharSequence error(android.app.Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    @Test
    public void forgotPasswordChecksTheEmailAndShowsTheBackendsAnswer() throws Exception {
        host.backend.register("sari@example.com", encoded("secret"), "Sari");
        ForgotPwdActivity activity = start(ForgotPwdActivity.class, new Intent(app, ForgotPwdActivity.class));
        // With the field empty, the empty-field error comes before any format check.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.empty_edittext), error(activity, R.id.et_email));
        type(activity, R.id.et_email, "sari@");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.email_not_valid), error(activity, R.id.et_email));
        // None of the rejected attempts sent a request.
        assertNull(host.backend.lastRequest("cli_forgot_password"));

        type(activity, R.id.et_email, "nobody@example.com");
        activity.findViewById(R.id.btn_save).performClick();
        awaitToast("This email is not registered");
        // An unknown email keeps the screen open for another try.
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_email, "sari@example.com");
        activity.findViewById(R.id.btn_save).performClick();
        awaitToast("A link to reset your password has been sent to your email");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
        // The change screen needs a signed-in session that holds the encoded old password.
        signedInUser("sari@example.com", "secret");
        ChangePasswordActivity activity = start(ChangePasswordActivity.class, new Intent(app, ChangePasswordActivity.class));
        String empty = app.getString(R.string.empty_edittext);
        activity.findViewById(R.id.btn_save).performClick();
        // Checks run on the old, new and retyped fields and then the match, and the first failing
        // field gets the error.
        assertEquals(empty, error(activity, R.id.et_old_pwd));
        type(activity, R.id.et_old_pwd, "secret");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(empty, error(activity, R.id.et_new_pwd));
        type(activity, R.id.et_new_pwd, "better");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(empty, error(activity, R.id.et_retype_pwd));
        // "butter" differs from "better", so only the match check fails.
        type(activity, R.id.et_retype_pwd, "butter");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.pwd_not_match), error(activity, R.id.et_retype_pwd));
        assertNull(host.backend.lastRequest("cli_change_password"));

        // The new and retyped fields both read "better" now, so the old password is the only thing
        // wrong.
        type(activity, R.id.et_old_pwd, "wrong");
        type(activity, R.id.et_retype_pwd, "better");
        activity.findViewById(R.id.btn_save).performClick();
        awaitToast("The old password is wrong");
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_old_pwd, "secret");
        activity.findViewById(R.id.btn_save).performClick();
        awaitToast(app.getString(R.string.ch_pwd_success));
        assertTrue(activity.isFinishing());
        // After success the session holds the new password in encoded form.
        assertEquals(encoded("better"), new SessionManager(app).getPwd());
    }
}
