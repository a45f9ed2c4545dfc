/*
 * Tests for the registration screen. `register` fills in name, email, password and confirmation,
 * then presses the button. Results are read from field errors, the activity's finish state and
 * result code, the stored login and the backend's recorded requests.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calvazo.id.app.calvazo.activity.RegistrationActivity;
import com.calvazo.id.app.calvazo.util.SessionManager;

import java.util.concurrent.Callable;

import org.junit.Test;

public class RegistrationTest extends HostedTest {

    private RegistrationActivity activity;

    private void register(String name, String email, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.et_full_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        ((EditText) activity.findViewById(R.id.et_confirm_pwd)).setText(confirm);
        activity.findViewById(R.id.btn_register).performClick();
    }

    private CharSequence error(int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    @Test
    public void emptyFieldsAndDifferingPasswordsAreMarked() {
        activity = start(RegistrationActivity.class, new Intent(app, RegistrationActivity.class));
        String empty = app.getString(R.string.empty_edittext);
        register("", "a@example.com", "p", "p");
        assertEquals(empty, error(R.id.et_full_name));
        register("Ana", "", "p", "p");
        assertEquals(empty, error(R.id.et_email));
        register("Ana", "a@example.com", "", "p");
        assertEquals(empty, error(R.id.et_pwd));
        register("Ana", "a@example.com", "p", "");
        assertEquals(empty, error(R.id.et_confirm_pwd));
        register("Ana", "a@example.com", "p", "q");
        assertEquals(app.getString(R.string.register_password_not_match), error(R.id.et_confirm_pwd));
        assertNull(host.backend.lastRequest("cli_create_user"));
    }

    @Test
    public void registeringStoresTheUserAndAnEmailTakenShowsItsMessage() {
        activity = start(RegistrationActivity.class, new Intent(app, RegistrationActivity.class));
        register("Ana Putri", "ana@example.com", "secret", "secret");
        idleUntil("registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Success finishes the activity with `RESULT_OK`. The stored login must then
                // contain the new full name.
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new SessionManager(app).getLogin().contains("\"u_fullname\":\"Ana Putri\""));
        // After creating the account, the screen loads the user with the password in `encoded`
        // form.
        assertEquals(encoded("secret"), host.backend.lastRequest("cli_load_user").get("password").getAsString());

        activity = start(RegistrationActivity.class, new Intent(app, RegistrationActivity.class));
        // A second registration with the same email shows the already-registered snackbar, and the
        // activity stays open.
        register("Ana Again", "ana@example.com", "other", "other");
        awaitSnackbar(activity.findViewById(R.id.cl), app.getString(R.string.user_registered));
        assertFalse(activity.isFinishing());
    }
}
