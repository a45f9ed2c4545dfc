/*
 * Tests for the profile page inside the home screen. `openProfile` opens the page from the user
 * button and saves the `ProfileFragment` view in `page`, so it must run before `field`, `save` or
 * `openChooser`. Each test edits the form or presses its buttons. It then checks field errors,
 * toasts, the profile the backend holds and the login JSON kept by `SessionManager`. Picture
 * uploads are driven by feeding fake activity results to the home activity.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.calvazo.id.app.calvazo.activity.HomeActivity;
import com.calvazo.id.app.calvazo.activity.ViewPhotoActivity;
import com.calvazo.id.app.calvazo.fragment.ProfileFragment;
import com.calvazo.id.app.calvazo.util.SessionManager;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ProfileTest extends HostedTest {

    /**
     * Both fields stay null until `openProfile` has run.
     */
    private HomeActivity home;
    private View page;

    private void openProfile() {
        home = home();
        home.findViewById(R.id.btn_user).performClick();
        // Scans every fragment added to the home activity. It fails with an `AssertionError` if
        // the user button did not add a `ProfileFragment`.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                page = fragment.getView();
                return;
            }
        }
        throw new AssertionError("no profile page");
    }

    private EditText field(int id) {
        return (EditText) page.findViewById(id);
    }

    private void save() {
        page.findViewById(R.id.btn_save).performClick();
    }

    private String stored(String key) {
        // Parses the login JSON saved by `SessionManager`. A key that is absent makes `get` return
        // null, and the test then fails with `NullPointerException`.
        JsonObject profile = new com.google.gson.JsonParser().parse(new SessionManager(app).getLogin()).getAsJsonObject();
        return profile.get(key).getAsString();
    }

    private static File png(File folder) throws Exception {
        File file = new File(folder, "photo.png");
        // Try-with-resources closes the stream before the file is returned, so a complete 8x8 PNG
        // is on disk when the upload reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private DialogFragment openChooser() {
        page.findViewById(R.id.iv).performClick();
        // The 100 ms idle lets the chooser dialog attach, so the lookup by tag can find it. It
        // returns null if no dialog was shown, and throws `ClassCastException` if the fragment
        // under that tag is not a `DialogFragment`.
        AppHost.idleFor(100);
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("");
    }

    @Test
    public void theFormShowsTheStoredProfile() throws Exception {
        JsonObject profile = signedInUser("sari@example.com", "secret");
        // The birthday is stored as year-month-day; the form shows it as day-month-year, so
        // "1992-05-17" appears as "17-05-1992" below.
        profile.addProperty("u_birthday", "1992-05-17");
        profile.addProperty("u_gender", "female");
        profile.addProperty("u_phone", "0812345");
        new SessionManager(app).setLogin(profile.toString());
        openProfile();
        assertEquals("Test User", field(R.id.et_full_name).getText().toString());
        assertEquals("sari@example.com", field(R.id.et_email).getText().toString());
        assertEquals("0812345", field(R.id.et_phone).getText().toString());
        assertEquals("17-05-1992", field(R.id.et_dob).getText().toString());
        assertTrue(((RadioButton) page.findViewById(R.id.rb_female)).isChecked());
        // An email login keeps the change-password button, unlike the Facebook case at the end of
        // the file.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_ch_pwd).getVisibility());
    }

    @Test
    public void aStoredProfileWithoutABirthdayShowsAnEmptyDate() throws Exception {
        JsonObject profile = signedInUser("sari@example.com", "secret");
        // An empty stored birthday must give an empty date field, not an error or a partly parsed
        // date.
        profile.addProperty("u_birthday", "");
        new SessionManager(app).setLogin(profile.toString());
        openProfile();
        assertEquals("", field(R.id.et_dob).getText().toString());
    }

    @Test
    public void savingChecksEachRuleThenUpdatesTheBackendAndTheStoredProfile() throws Exception {
        signedInUser("sari@example.com", "secret");
        openProfile();
        String empty = app.getString(R.string.empty_edittext);
        field(R.id.et_full_name).setText("");
        save();
        assertEquals(empty, field(R.id.et_full_name).getError());
        field(R.id.et_full_name).setText("Sari Wulandari");
        field(R.id.et_dob).setText("");
        save();
        assertEquals(empty, field(R.id.et_dob).getError());
        // The rejected dates are, in turn: year first, a mixed separator, and too few parts.
        // Clearing the error before each save ensures the error checked comes from that save, and
        // `badDate` is the failure message.
        for (String badDate : new String[]{"1992-05-17", "17-05/1992", "17", "17-05"}) {
            field(R.id.et_dob).setError(null);
            field(R.id.et_dob).setText(badDate);
            save();
            assertEquals(badDate, app.getString(R.string.invalid_dob_format), field(R.id.et_dob).getError());
        }
        field(R.id.et_dob).setText("17-05-1992");
        save();
        assertEquals(empty, field(R.id.et_phone).getError());
        field(R.id.et_phone).setText("0812345");
        field(R.id.et_email).setText("sari@");
        save();
        assertEquals(app.getString(R.string.email_not_valid), field(R.id.et_email).getError());
        field(R.id.et_email).setText("sari.w@example.com");
        save();
        awaitToast(app.getString(R.string.please_choose_gender));
        ((RadioButton) page.findViewById(R.id.rb_female)).setChecked(true);
        field(R.id.et_username).setText("");
        save();
        assertEquals(empty, field(R.id.et_username).getError());
        // No update reaches the backend while any rule fails.
        assertNull(host.backend.lastRequest("cli_update_profile"));

        field(R.id.et_username).setText("sariw");
        save();
        awaitToast(app.getString(R.string.profile_updated));
        JsonObject profile = host.backend.profile("sari.w@example.com");
        // The backend profile is found under the new email and gets the birthday converted back to
        // year-month-day. The session copy is updated the same way.
        assertEquals("1992-05-17", profile.get("u_birthday").getAsString());
        assertEquals("female", profile.get("u_gender").getAsString());
        assertEquals("sariw", stored("u_username"));
        assertEquals("1992-05-17", stored("u_birthday"));
    }

    @Test
    public void aPictureFromTheGalleryOrCameraIsUploadedAndCanBeViewed() throws Exception {
        signedInUser("sari@example.com", "secret");
        openProfile();
        DialogFragment chooser = openChooser();
        chooser.getView().findViewById(R.id.btn_ch_folder).performClick();
        // The folder button asks for content with `ACTION_GET_CONTENT`. Its result is then
        // delivered to the home activity with the URI of the generated PNG.
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(app.getCacheDir()))));
        awaitToast(app.getString(R.string.upload_success));
        final String first = stored("u_avatar_url");
        // The stored avatar URL sits under the backend's `images/avatar-1-` path and equals the
        // one saved in the backend profile.
        assertTrue(first.startsWith(host.backend.url() + "images/avatar-1-"));
        assertEquals(first, host.backend.profile("sari@example.com").get("u_avatar_url").getAsString());

        chooser = openChooser();
        chooser.getView().findViewById(R.id.btn_ch_camera).performClick();
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries the bitmap in the `data` extra. The wait ends only when the
        // stored URL differs from the first upload's.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        idleUntil("second upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !first.equals(stored("u_avatar_url"));
            }
        });

        openChooser().getView().findViewById(R.id.btn_view).performClick();
        Intent view = awaitStarted(ViewPhotoActivity.class);
        assertEquals(stored("u_avatar_url"), view.getStringExtra("imgUrl"));
    }

    @Test
    public void logoutClearsTheUserAndShowsTheLoginPage() throws Exception {
        signedInUser("sari@example.com", "secret");
        openProfile();
        page.findViewById(R.id.btn_logout).performClick();
        // Logout empties the stored login at once. After the 2100 ms idle the home activity has
        // been restarted, and the old one is finishing.
        assertEquals("", new SessionManager(app).getLogin());
        AppHost.idleFor(2100);
        HomeActivity next = start(HomeActivity.class, awaitStarted(HomeActivity.class));
        assertTrue(home.isFinishing());
        next.findViewById(R.id.btn_user).performClick();
        // On the new home screen, the user button leads to the login button instead of the
        // profile.
        assertTrue(next.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void connectingFacebookLinksTheAccountAtTheBackend() throws Exception {
        signedInUser("sari@example.com", "secret");
        openProfile();
        final Button connect = (Button) page.findViewById(R.id.btn_fb);
        assertEquals(app.getString(R.string.connect), connect.getText().toString());
        connect.performClick();
        // The wait ends once the backend profile holds the Facebook id used by this test setup.
        // The next 100 ms idle lets the button show its connected state.
        idleUntil("linked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "100000000000001".equals(host.backend.profile("sari@example.com").get("u_fbid").getAsString());
            }
        });
        AppHost.idleFor(100);
        assertEquals(app.getString(R.string.connected), connect.getText().toString());
        assertFalse(connect.isEnabled());
        // The link request carries the account password in the `encoded` form, not in plain text.
        assertEquals(encoded("secret"), host.backend.lastRequest("cli_link_facebook").get("password").getAsString());
    }

    @Test
    public void facebookUsersHaveNoPasswordToChange() throws Exception {
        signedInUser("sari@example.com", "secret");
        // Marking the login as a Facebook one makes the profile hide the change-password button.
        new SessionManager(app).setLoginFb("1");
        openProfile();
        assertEquals(View.GONE, page.findViewById(R.id.btn_ch_pwd).getVisibility());
    }
}
