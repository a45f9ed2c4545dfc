/*
 * Covers the login page reached from home's user button and the standalone login screen. The tests
 * check fields before any request is sent, the backend's answer to an email and password, the
 * Facebook and Google paths, and where the app goes after a success. Outcomes are read from the
 * backend's recorded requests and profiles, from SessionManager, and from the intents the app
 * starts. A login from home ends with a new HomeActivity started and the old one finishing.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.calvazo.id.app.calvazo.activity.HomeActivity;
import com.calvazo.id.app.calvazo.activity.LoginActivity;
import com.calvazo.id.app.calvazo.activity.RegistrationActivity;
import com.calvazo.id.app.calvazo.fragment.LoginFragment;
import com.calvazo.id.app.calvazo.util.SessionManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends HostedTest {

    private View loginPage(HomeActivity home) {
        // The user button puts the login fragment into the home screen's own fragment manager; if
        // none appears, the test fails.
        home.findViewById(R.id.btn_user).performClick();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no login page");
    }

    /**
     * Both fields are overwritten on every call, so each attempt starts from exactly the given
     * text.
     */
    private static void logIn(View page, String email, String password) {
        ((EditText) page.findViewById(R.id.et_username)).setText(email);
        ((EditText) page.findViewById(R.id.et_pwd)).setText(password);
        page.findViewById(R.id.btn_login).performClick();
    }

    private static CharSequence error(View page, int field) {
        return ((EditText) page.findViewById(field)).getError();
    }

    @Test
    public void loginMarksEachMissingOrInvalidField() {
        View page = loginPage(home());
        // Each case breaks one field: an empty email, then a string without "@", then a comma in
        // place of the dot, then an empty password. The error lands on the field that failed.
        logIn(page, "", "x");
        assertEquals(app.getString(R.string.empty_edittext), error(page, R.id.et_username));
        logIn(page, "not-an-email", "x");
        assertEquals(app.getString(R.string.email_not_valid), error(page, R.id.et_username));
        logIn(page, "sari@example,com", "x");
        assertEquals(app.getString(R.string.email_not_valid), error(page, R.id.et_username));
        logIn(page, "sari@example.com", "");
        assertEquals(app.getString(R.string.empty_edittext), error(page, R.id.et_pwd));
        // A null here shows that none of the invalid attempts reached the backend.
        assertNull(host.backend.lastRequest("cli_load_user"));
        logIn(page, "sari-w@example.com", "x");
        idleUntil("the login request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.backend.lastRequest("cli_load_user") != null;
            }
        });
        // The request's "email" value is the text exactly as typed.
        assertEquals("sari-w@example.com", host.backend.lastRequest("cli_load_user").get("email").getAsString());
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessageAndTheRightOneSignsIn() throws Exception {
        host.backend.register("sari@example.com", encoded("secret"), "Sari Wulandari");
        HomeActivity home = home();
        View page = loginPage(home);
        logIn(page, "sari@example.com", "wrong");
        // The snackbar text comes from the backend's reply, not from app resources.
        awaitSnackbar(page, "Wrong email or password");

        logIn(page, "sari@example.com", "secret");
        Intent next = awaitStarted(HomeActivity.class);
        // The old home finishes while the new one waits to be started with the intent the app
        // built.
        assertTrue(home.isFinishing());
        SessionManager session = new SessionManager(app);
        // The session keeps the profile as raw JSON and the password in its encoded form.
        assertTrue(session.getLogin().contains("\"u_email\":\"sari@example.com\""));
        assertEquals(encoded("secret"), session.getPwd());
        HomeActivity signedIn = start(HomeActivity.class, next);
        // With a session present, the user button opens the profile page instead of the login
        // page, filled from the stored profile.
        signedIn.findViewById(R.id.btn_user).performClick();
        assertEquals("Sari Wulandari", ((EditText) signedIn.findViewById(R.id.et_full_name)).getText().toString());
    }

    @Test
    public void loginFromAnotherScreenReturnsThere() throws Exception {
        host.backend.register("sari@example.com", encoded("secret"), "Sari Wulandari");
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        logIn(login.findViewById(R.id.cl), "sari@example.com", "secret");
        idleUntil("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new SessionManager(app).getLogin().length() > 0;
            }
        });
        assertTrue(login.isFinishing());
        // Outside home, a successful login finishes the screen and returns to whatever was beneath
        // it, with no new home.
        assertNull("home is not started", nextStarted());
    }

    @Test
    public void registeringFromTheLoginPageReturnsHomeSignedIn() {
        HomeActivity home = home();
        View page = loginPage(home);
        page.findViewById(R.id.btn_register).performClick();
        Intent registration = nextStarted();
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        // Delivering RESULT_OK by hand plays the part of a completed registration, after which
        // home reacts as it does to a login.
        shadowOf(home).receiveResult(registration, Activity.RESULT_OK, null);
        awaitStarted(HomeActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void facebookLoginRegistersTheAccountOrSignsInTheRegisteredOne() throws Exception {
        // The first pass registers the Facebook account at the backend and the second signs in
        // with it. u_id is "1" both times, so the second pass creates no second account.
        for (int attempt = 0; attempt < 2; attempt++) {
            HomeActivity home = home();
            loginPage(home).findViewById(R.id.login_button).performClick();
            awaitStarted(HomeActivity.class);
            assertTrue(home.isFinishing());
            JsonObject profile = host.backend.profile("rina.kusuma@example.com");
            assertEquals("100000000000001", profile.get("u_fbid").getAsString());
            assertEquals("1992-05-17", profile.get("u_birthday").getAsString());
            SessionManager session = new SessionManager(app);
            assertEquals("100000000000001", session.getFbId());
            assertEquals("1", session.getLoginFb());
            assertTrue(session.getLogin().contains("\"u_id\":\"1\""));
            // Clearing the stored login makes the next home show the login page again.
            session.setLogin("");
        }
    }

    @Test
    public void googleSignInGoesThroughFirebaseAndFailuresAreShown() {
        HomeActivity home = home();
        View page = loginPage(home);
        page.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = nextStarted();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        // Returning the sign-in intent itself as result data is enough for the app to complete the
        // Firebase sign-in.
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, signIn);
        idleUntil("firebase user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FirebaseAuth.getInstance().getCurrentUser() != null;
            }
        });
        assertEquals("google.com:google-stand-in-id-token", FirebaseAuth.getInstance().getCurrentUser().d());

        page.findViewById(R.id.sign_in_button).performClick();
        // A cancelled result ends in a toast. An OK result carrying only an id extra, next, ends
        // in a snackbar on the page.
        shadowOf(home).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        awaitToast(app.getString(R.string.fail_gmail_signin));

        page.findViewById(R.id.sign_in_button).performClick();
        shadowOf(home).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("id", "200000000000002"));
        awaitSnackbar(page, app.getString(R.string.authentication_failed));
        // Clears the toasts ShadowToast has recorded.
        ShadowToast.reset();
    }
}
