/*
 * Shows and edits the signed-in user's profile, whose data is a JSON string held by SessionManager
 * and parsed by ResponseParser on each read. Setup runs in a fixed order: onCreate gets
 * FirebaseAuth, then onCreateView wires the views, fills the form from the stored profile and
 * builds the Firebase auth listener, which is attached in onStart and removed in onStop. Saving
 * validates the form and posts it with the "cli_update_profile" action. The reply's decoded data
 * replaces the stored profile. Facebook linking passes a login result through the callback
 * manager, Firebase credential sign-in, a Graph "me" request and the "cli_link_facebook" action.
 * Logout clears the stored profile and, two seconds later, restarts HomeActivity.
 */
package com.calvazo.id.app.calvazo.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.activity.ChangePasswordActivity;
import com.calvazo.id.app.calvazo.activity.HomeActivity;
import com.calvazo.id.app.calvazo.activity.ViewPhotoActivity;
import com.calvazo.id.app.calvazo.api.ApiHelper;
import com.calvazo.id.app.calvazo.api.ApiResponse;
import com.calvazo.id.app.calvazo.api.UserProfile;
import com.calvazo.id.app.calvazo.custom.CustomButton;
import com.calvazo.id.app.calvazo.custom.CustomEditText;
import com.calvazo.id.app.calvazo.custom.CustomFragment;
import com.calvazo.id.app.calvazo.custom.KeyboardDismissListener;
import com.calvazo.id.app.calvazo.custom.LoadingDialog;
import com.calvazo.id.app.calvazo.dialog.ProfilePictureChooserFragment;
import com.calvazo.id.app.calvazo.listener.ImageUploadListener;
import com.calvazo.id.app.calvazo.rest.BranchApi;
import com.calvazo.id.app.calvazo.rest.MyApplication;
import com.calvazo.id.app.calvazo.util.AppUtils;
import com.calvazo.id.app.calvazo.util.ResponseDecoder;
import com.calvazo.id.app.calvazo.util.ResponseParser;
import com.calvazo.id.app.calvazo.util.SessionManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends CustomFragment {
    private HomeActivity activity;
    private CustomEditText fullNameEdit, dobEdit, phoneEdit, emailEdit, usernameEdit;
    private CustomButton saveButton;
    private RadioGroup genderGroup;
    private RadioButton maleRadio, femaleRadio;
    private CircleImageView profileImage;
    private CustomButton logoutButton, facebookButton;
    private LoadingDialog loadingDialog;
    private SessionManager session;
    /**
     * Current avatar URL. It is read from the stored profile during setup, replaced after each
     * upload, and passed to ViewPhotoActivity when the photo is viewed.
     */
    private String imageUrl = "";
    private ProfilePictureChooserFragment pictureChooser;
    /**
     * Kept in step with the radio group by its change listener: "male", "female", or "" when
     * neither is checked. updateProfile sends it as is.
     */
    private String gender = "";
    /**
     * Created in setupAuthListener. The Facebook login result only reaches the registered callback
     * when onActivityResult forwards it here.
     */
    private CallbackManager callbackManager;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Set by the Firebase auth listener. logout only signs out of Firebase and Facebook while this
     * is true.
     */
    private boolean signedIn;

    /**
     * Fills each field that exists from the profile stored in the session. Nothing is filled if
     * parsing returns null.
     */
    private void populateForm() {
        UserProfile mProfile = ResponseParser.parseUserProfile(session.getLogin());
        if (mProfile != null) {
            if (fullNameEdit != null) {
                fullNameEdit.setText(mProfile.getFullName());
            }
            if (phoneEdit != null) {
                phoneEdit.setText(mProfile.getPhone());
            }
            if (emailEdit != null) {
                emailEdit.setText(mProfile.getEmail());
            }
            if (usernameEdit != null) {
                usernameEdit.setText(mProfile.getUsername());
            }

            // The stored birthday is shown with its three parts in reverse order; one without
            // three parts, such as an empty one, is shown as stored
            StringTokenizer mToken = new StringTokenizer(mProfile.getBirthday(), "-");
            String currentDate = mProfile.getBirthday();
            if (mToken.countTokens() == 3) {
                String date = mToken.nextToken();
                String month = mToken.nextToken();
                String year = mToken.nextToken();
                // For example, a stored "1990-05-21" is shown as "21-05-1990", which is the shape
                // the save validator accepts.
                currentDate = year + "-" + month + "-" + date;
            }
            Log.d("TEXT ", currentDate);
            if (dobEdit != null) {
                dobEdit.setText(currentDate);
            }

            // Matching ignores case. Any other value leaves both buttons unchecked. Checking a
            // button fires the group listener set in initViews, which updates the gender field, so
            // this method must run after initViews.
            String gend = mProfile.getGender();
            if (!StringUtils.isEmpty(gend)) {
                if (gend.equalsIgnoreCase("male")) {
                    if (maleRadio != null) {
                        maleRadio.setChecked(true);
                    }
                } else if (gend.equalsIgnoreCase("female")) {
                    if (femaleRadio != null) {
                        femaleRadio.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Finds the views, creates the loading dialog and session, and attaches every click, check and
     * upload handler. The host activity is cast to HomeActivity and kept for logout.
     */
    private void initViews(View view) {
        loadingDialog = new LoadingDialog(getActivity());
        activity = (HomeActivity) getActivity();
        session = new SessionManager(getActivity());
        fullNameEdit = (CustomEditText) view.findViewById(R.id.et_full_name);
        dobEdit = (CustomEditText) view.findViewById(R.id.et_dob);
        phoneEdit = (CustomEditText) view.findViewById(R.id.et_phone);
        emailEdit = (CustomEditText) view.findViewById(R.id.et_email);
        usernameEdit = (CustomEditText) view.findViewById(R.id.et_username);
        maleRadio = (RadioButton) view.findViewById(R.id.rb_male);
        femaleRadio = (RadioButton) view.findViewById(R.id.rb_female);
        genderGroup = (RadioGroup) view.findViewById(R.id.rg);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == maleRadio.getId()) {
                    gender = "male";
                } else if (i == femaleRadio.getId()) {
                    gender = "female";
                } else {
                    gender = "";
                }
            }
        });
        saveButton = (CustomButton) view.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new KeyboardDismissListener(getActivity()) {
            @Override
            public void onClicked(View view) {
                // Checks run in a fixed order and stop at the first failure, marking and focusing
                // that field. updateProfile runs only when all of them pass.
                if (fullNameEdit != null && fullNameEdit.length() == 0) {
                    fullNameEdit.setError(getString(R.string.empty_edittext));
                    fullNameEdit.requestFocus();
                    return;
                }
                if (dobEdit != null) {
                    if (dobEdit.length() == 0) {
                        dobEdit.setError(getString(R.string.empty_edittext));
                        dobEdit.requestFocus();
                        return;
                    }
                    String dob = dobEdit.getText().toString();
                    if (!StringUtils.isEmpty(dob)) {
                        // The birthday needs three '-'-separated parts with a '-' at index 2. For
                        // example, "21-05-1990" passes, while "1990-05-21" fails because index 2
                        // is '9'.
                        if (new StringTokenizer(dob.trim(), "-").countTokens() != 3 || !String.valueOf(dob.trim().charAt(2)).equalsIgnoreCase("-")) {
                            dobEdit.setError(getString(R.string.invalid_dob_format));
                            dobEdit.requestFocus();
                            return;
                        }
                        // A second '-' is also required at index 5, so the first two parts are
                        // exactly two characters each.
                        if (dob.length() > 5 && !String.valueOf(dob.trim().charAt(5)).equalsIgnoreCase("-")) {
                            dobEdit.setError(getString(R.string.invalid_dob_format));
                            dobEdit.requestFocus();
                            return;
                        }
                    }
                }
                if (phoneEdit != null && phoneEdit.length() == 0) {
                    phoneEdit.setError(getString(R.string.empty_edittext));
                    phoneEdit.requestFocus();
                } else if (emailEdit != null && emailEdit.length() == 0) {
                    emailEdit.setError(getString(R.string.empty_edittext));
                    emailEdit.requestFocus();
                } else if (emailEdit != null && !AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    emailEdit.setError(getString(R.string.email_not_valid));
                    emailEdit.requestFocus();
                } else if (maleRadio != null && femaleRadio != null && (!maleRadio.isChecked() && !femaleRadio.isChecked())) {
                    AppUtils.showToast(getActivity(), getString(R.string.please_choose_gender));
                } else if (usernameEdit != null && usernameEdit.length() == 0) {
                    usernameEdit.setError(getString(R.string.empty_edittext));
                    usernameEdit.requestFocus();
                } else {
                    updateProfile();
                }
            }
        });

        pictureChooser = new ProfilePictureChooserFragment();
        // After an upload, the avatar URL is written back into the stored profile JSON, so later
        // reads of the session see the new image. The new image is then loaded into the round
        // view, with a placeholder shown while it loads.
        pictureChooser.setUploadListener(new ImageUploadListener() {
            @Override
            public void onImageUploaded(String url) {
                imageUrl = url;
                if (session != null) {

                    UserProfile userProfile = ResponseParser.parseUserProfile(session.getLogin());
                    userProfile.setAvatarUrl(url);
                    session.setLogin(ResponseParser.toJsonProfile(userProfile));
                }
                Glide.with(getActivity())
                        .load(imageUrl)
                        .asBitmap()
                        .placeholder(R.drawable.calvazo_icon_placeholder).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        profileImage.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onViewPhoto() {
                Intent intent = new Intent(getActivity(), ViewPhotoActivity.class);
                intent.putExtra("imgUrl", imageUrl);
                startActivity(intent);
            }
        });

        UserProfile mProfile = ResponseParser.parseUserProfile(session.getLogin());
        profileImage = (CircleImageView) view.findViewById(R.id.iv);
        // Tapping the avatar opens the chooser dialog, which can either upload a new picture or
        // open the current one in ViewPhotoActivity.
        profileImage.setOnClickListener(new KeyboardDismissListener(getActivity()) {
            @Override
            public void onClicked(View view) {
                if (pictureChooser != null) {
                    pictureChooser.show(getFragmentManager(), "");
                }
            }
        });
        // The first image shown comes from the avatar URL stored in the session profile, with no
        // placeholder.
        imageUrl = mProfile.getAvatarUrl();
        Glide.with(getActivity()).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                profileImage.setImageBitmap(bitmap);
            }
        });

        logoutButton = (CustomButton) view.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        LinearLayout changePwd = (LinearLayout) view.findViewById(R.id.btn_ch_pwd);
        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
            }
        });

        // The change-password row is hidden whenever a Facebook login is recorded in the session.
        if (session != null && session.getLoginFb().length() > 0) {
            changePwd.setVisibility(View.GONE);
        }

        facebookButton = (CustomButton) view.findViewById(R.id.btn_fb);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithFacebook();
            }
        });
    }

    /**
     * Turns a Facebook login into a Firebase sign-in using the access token. On success it asks
     * the Graph API for the user's id and hands that id to linkFacebookAccount. The loading dialog
     * stays open until linkFacebookAccount's callback closes it, or until an earlier failure here
     * closes it.
     */
    private void handleFacebookLogin(final LoginResult loginResult) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
        if (firebaseAuth != null) {
            // Binding the listener to the activity ties the completion callback to that activity's
            // lifecycle.
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                @Override
                public void onComplete(Task<Object> task) {

                    if (task.isSuccessful()) {
                        // Sign in success, look up the Facebook user id
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(final JSONObject object, GraphResponse response) {
                                        try {
                                            String fbId = "";
                                            // If the Graph reply has no "id", an empty id is still
                                            // sent to the link request.
                                            if (object.has("id")) {
                                                fbId = object.getString("id");
                                            }
                                            linkFacebookAccount(fbId);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                            }
                                        }

                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Several fields are requested, but only "id" is read from the reply.
                        parameters.putString("fields", "id,name,gender,email,birthday,picture.type(normal)");
                        request.setParameters(parameters);
                        request.executeAsync();
                    } else {
                        // If sign in fails, display a message to the user.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), "Authentication failed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Sends the user id, the Facebook id and the password kept in the session to the server. The
     * button is shown as connected only when the reply status is "SUCCESS".
     */
    private void linkFacebookAccount(String fbId) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", AppUtils.getLoginUserId(getActivity()));
            jsonObject.put("facebookid", fbId);
            jsonObject.put("password", session.getPwd());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BranchApi api = MyApplication.getInstance().getRetrofit().create(BranchApi.class);
        Call<ApiResponse> call = api.fetchIndex(ApiHelper.buildParams(getActivity(), "cli_link_facebook", jsonObject));
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The dialog is dismissed for every reply before the status is checked.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    if (response.isSuccessful()) {
                        // The status is compared ignoring case. Any other status shows the
                        // server's own message.
                        if (response.body().getStatus().equalsIgnoreCase("SUCCESS")) {
                            showFacebookConnected();
                        } else {
                            AppUtils.showToast(getActivity(),
                                    response.body().getResult().getMessage());
                        }
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                }
            }
        });
    }

    /**
     * Creates the Facebook callback manager and the Firebase listener. When a user is present, the
     * listener marks the fragment signed in and shows the button as connected. When no user is
     * present, it clears the flag and resets the button text to the connect label.
     */
    private void setupAuthListener() {
        callbackManager = CallbackManager.Factory.create();
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("BREAK", "onAuthStateChanged:signed_in:" + user.d());
                    signedIn = true;
                    showFacebookConnected();
                } else {
                    // User is signed out
                    Log.d("BREAK", "onAuthStateChanged:signed_out:");
                    signedIn = false;
                    facebookButton.setText(getString(R.string.connect));
                }
            }
        };
    }

    /**
     * Shows the loading dialog and posts the form. On success, it replaces the session profile
     * with the decoded reply.
     */
    private void updateProfile() {
        loadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", AppUtils.getLoginUserId(getActivity()));
            jsonObject.put("email", emailEdit.getText().toString().trim());
            jsonObject.put("fullname", fullNameEdit.getText().toString().trim());
            jsonObject.put("gender",gender);
            // The Facebook id is taken from the stored profile, not from the form.
            jsonObject.put("fbid", ResponseParser.parseUserProfile(session.getLogin()).getFacebookId());
            jsonObject.put("username", usernameEdit.getText().toString().trim());
            jsonObject.put("phone", phoneEdit.getText().toString().trim());
            // This relies on save validation having found three parts. The parts are sent in the
            // order typed, so "21-05-1990" is sent unchanged.
            StringTokenizer tokenizer = new StringTokenizer(dobEdit.getText().toString().trim(), "-");
            String day = tokenizer.nextToken();
            String month = tokenizer.nextToken();
            String year = tokenizer.nextToken();

            String date = day + "-" + month + "-" + year;
            jsonObject.put("birthday", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BranchApi api = MyApplication.getInstance().getRetrofit().create(BranchApi.class);
        Call<ApiResponse> call = api.fetchIndex(ApiHelper.buildParams(getActivity(), "cli_update_profile", jsonObject));
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    if (response.isSuccessful()) {
                        if (response.body().getStatus().equalsIgnoreCase("SUCCESS")) {
                            // The reply data passes through ResponseDecoder. The result becomes
                            // the new session login, so later profile reads reflect the saved
                            // values.
                            ResponseDecoder decoder = new ResponseDecoder();
                            String rawData = decoder.decode(response.body().getResult().getData());
                            Log.i("TEXT RAW DATA", rawData);
                            if (session != null) {
                                session.setLogin(rawData);
                            }
                            AppUtils.showToast(getActivity(), getString(R.string.profile_updated));
                        } else {
                            AppUtils.showToast(getActivity(),
                                    response.body().getResult().getMessage());
                        }
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                }
            }
        });
    }

    /**
     * Starts the Facebook login with email and profile permissions and registers the callback that
     * continues into handleFacebookLogin. Cancel and error are ignored.
     */
    private void loginWithFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        LoginResult loginResult = (LoginResult) o;
                        handleFacebookLogin(loginResult);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
    }

    /**
     * The button is disabled once connected, so linking cannot be started again from it.
     */
    private void showFacebookConnected() {
        facebookButton.setText(getString(R.string.connected));
        facebookButton.setEnabled(false);
        facebookButton.invalidate();
    }

    /**
     * The stored profile is cleared at once. The Facebook login entry is cleared only when the
     * timer finishes.
     */
    private void logout() {
        if (signedIn) {
            if (firebaseAuth != null) {
                firebaseAuth.signOut();
            }
            if (LoginManager.getInstance() != null) {
                LoginManager.getInstance().logOut();
            }
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        if (session != null) {
            session.setLogin("");
        }
        // A two-second timer whose ticks do nothing. When it finishes, it starts a fresh
        // HomeActivity through the activity captured in initViews and then finishes that activity.
        CountDownTimer mTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (session != null) {
                    session.setLoginFb("");
                }
                activity.startActivity(new Intent(activity, HomeActivity.class));
                activity.finish();
            }
        };
        mTimer.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FirebaseAuth is obtained before the view exists, so onStart and handleFacebookLogin can
        // use it.
        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        initViews(view);
        populateForm();
        setupAuthListener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Firebase calls a newly added auth state listener with the current state, which sets
        // signedIn and the button text straight away.
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }
}
