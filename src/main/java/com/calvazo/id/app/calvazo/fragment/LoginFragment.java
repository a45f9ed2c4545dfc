/*
 * Login screen with three ways in: email and password checked by the app's backend, Facebook login
 * passed through Firebase and then registered with the backend, and Google sign-in passed through
 * Firebase. onCreate gets the FirebaseAuth instance, and onCreateView then inflates the layout,
 * creates the loading dialog and wires the fields, the Google client and the Facebook button in
 * that order. onStart and onStop attach and detach an auth-state listener. The results of the
 * forgot-password, registration, Facebook and Google screens all return through onActivityResult,
 * which routes them by request code. A successful backend reply is decoded and stored in
 * SessionManager, and the host activity is then finished, with HomeActivity started unless
 * setShouldStartHome(false) was called.
 */
package com.calvazo.id.app.calvazo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.activity.ForgotPwdActivity;
import com.calvazo.id.app.calvazo.activity.HomeActivity;
import com.calvazo.id.app.calvazo.activity.RegistrationActivity;
import com.calvazo.id.app.calvazo.api.ApiHelper;
import com.calvazo.id.app.calvazo.api.ApiResponse;
import com.calvazo.id.app.calvazo.api.RegisterRequest;
import com.calvazo.id.app.calvazo.custom.CustomButton;
import com.calvazo.id.app.calvazo.custom.CustomEditText;
import com.calvazo.id.app.calvazo.custom.CustomFragment;
import com.calvazo.id.app.calvazo.custom.CustomImageView;
import com.calvazo.id.app.calvazo.custom.KeyboardDismissListener;
import com.calvazo.id.app.calvazo.custom.LoadingDialog;
import com.calvazo.id.app.calvazo.rest.BranchApi;
import com.calvazo.id.app.calvazo.rest.MyApplication;
import com.calvazo.id.app.calvazo.util.AppUtils;
import com.calvazo.id.app.calvazo.util.ResponseDecoder;
import com.calvazo.id.app.calvazo.util.SessionManager;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends CustomFragment implements GoogleApiClient.OnConnectionFailedListener {
    private CustomImageView logoImage;
    private LinearLayout formLayout;
    /**
     * Shown when a backend or Firebase step begins and dismissed on each outcome path of the
     * request chain.
     */
    private LoadingDialog progressDialog;
    /**
     * Anchor for every snackbar on this screen; it is set in bindViews.
     */
    private CoordinatorLayout coordinatorLayout;
    private CustomEditText emailField;
    private CustomEditText passwordField;
    private FirebaseAuth firebaseAuth;
    private GoogleApiClient googleApiClient;
    /**
     * When true, a successful email or Facebook login opens HomeActivity as the host finishes.
     * When false, the host only finishes and returns to whatever opened it.
     */
    private boolean shouldStartHome = true;
    private FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Created in setupFacebookLogin; onActivityResult passes results to it so the Facebook
     * button's callback fires.
     */
    private CallbackManager callbackManager;

    /**
     * Checks an empty email, then a malformed email, then an empty password, and stops at the
     * first failure with an error on that field and focus moved to it. The emptiness checks use
     * the raw text while the email check trims it, so an email made only of spaces is reported as
     * not valid rather than as empty.
     */
    private void attemptLogin(){
        if(emailField!=null && emailField.getText().toString().length()==0){
            emailField.setError(getString(R.string.empty_edittext));
            emailField.requestFocus();
        }else if(emailField!=null && !AppUtils.isValidEmail(emailField.getText().toString().trim())){
            emailField.setError(getString(R.string.email_not_valid));
            emailField.requestFocus();
        }else if(passwordField!=null && passwordField.getText().toString().length()==0){
            passwordField.setError(getString(R.string.empty_edittext));
            passwordField.requestFocus();
        }else{
            // The request is sent only after every check passes, so the dialog never shows for
            // invalid input.
            if(progressDialog!=null){
                progressDialog.show();
            }
            // Base64 of the trimmed password bytes. This encoded form is what is sent, and the
            // same string is stored later with setPwd.
            final String password = Base64.encodeToString(passwordField.getText().toString().trim().getBytes(), Base64.DEFAULT);
            JSONObject request = new JSONObject();
            try{
                request.put("email", emailField.getText().toString().trim());
                request.put("password", password);
                request.put("facebookid", "");
            }catch(JSONException e){
                e.printStackTrace();
            }
            BranchApi api = MyApplication.getInstance().getRetrofit().create(BranchApi.class);
            // Sent with action "cli_load_user". enqueue returns at once and one of the two
            // callbacks below runs when the reply or failure arrives.
            Call<ApiResponse> loginCall = api.fetchIndex(ApiHelper.buildParams(getActivity(), "cli_load_user", request));
            loginCall.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.something_wrong));
                }

                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    // A missing body, missing result or decoding error lands in the catch and
                    // shows fail_signin instead of crashing.
                    try{
                        if(response.isSuccessful()){
                            // The status is compared without regard to case; any other status
                            // shows the server's own message.
                            if(response.body().getStatus().equalsIgnoreCase("SUCCESS")){
                                ResponseDecoder rpd = new ResponseDecoder();
                                String result = rpd.decode(response.body().getResult().getData());
                                Log.i("BREAK", result);
                                //saving the user details
                                FragmentActivity activity = getActivity();
                                // getActivity() is null if the fragment was detached before the
                                // reply came, and then nothing is stored or started.
                                if(activity!=null){
                                    SessionManager sm = new SessionManager(activity);
                                    sm.setLogin(result);
                                    sm.setPwd(password);

                                    if(shouldStartHome){
                                        // The host is finished in both branches, so back from the
                                        // home screen does not return to this login screen.
                                        activity.finish();
                                        activity.startActivity(new Intent(activity, HomeActivity.class));
                                    }else{
                                        activity.finish();
                                    }
                                }
                            }else{
                                AppUtils.showShortSnackbar(coordinatorLayout, response.body().getResult().getMessage());
                            }
                        }else{
                            //server failure
                            AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.fail_signin));
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.fail_signin));
                    }
                }
            });
        }
    }

    /**
     * Request code 0 opens forgot-password and 1 opens registration. onActivityResult acts
     * specially only on code 1 with RESULT_OK.
     */
    private void bindViews(View view){
        if(view!=null){
            formLayout = (LinearLayout)view.findViewById(R.id.ll_form_login);
            logoImage = (CustomImageView)view.findViewById(R.id.iv);
            coordinatorLayout = (CoordinatorLayout)view.findViewById(R.id.cl);
            emailField = (CustomEditText) view.findViewById(R.id.et_username);
            passwordField = (CustomEditText) view.findViewById(R.id.et_pwd);
            CustomButton loginButton = (CustomButton)view.findViewById(R.id.btn_login);
            loginButton.setOnClickListener(new KeyboardDismissListener(getActivity()) {
                @Override
                public void onClicked(View view) {
                    attemptLogin();
                }
            });
            CustomButton forgotButton = (CustomButton)view.findViewById(R.id.btn_forgot_password);
            forgotButton.setOnClickListener(new KeyboardDismissListener(getActivity()) {
                @Override
                public void onClicked(View view) {
                    startActivityForResult(new Intent(getActivity(), ForgotPwdActivity.class), 0);
                }
            });
            CustomButton registrationButton = (CustomButton)view.findViewById(R.id.btn_register);
            registrationButton.setOnClickListener(new KeyboardDismissListener(getActivity()) {
                @Override
                public void onClicked(View view) {
                    startActivityForResult(new Intent(getActivity(), RegistrationActivity.class), 1);
                }
            });
        }
    }

    /**
     * Turns the Facebook access token into a Firebase credential. After Firebase accepts it, the
     * profile is fetched and handed to registerFacebookUser. The dialog stays up across both steps
     * and is dismissed by the registration callbacks or on a failure. A null result does nothing.
     */
    private void signInWithFacebook(final LoginResult result){
        if(result!=null){
            if(progressDialog!=null){
                progressDialog.show();
            }
            AuthCredential credential = FacebookAuthProvider.getCredential(result.getAccessToken().getToken());
            if(firebaseAuth!=null){
                firebaseAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        if(task.isSuccessful()){
                            // A null or unreadable profile makes registerFacebookUser throw, which
                            // is caught here so the dialog is dismissed.
                            GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    try{
                                        registerFacebookUser(object);
                                    }catch(Exception e){
                                        e.printStackTrace();
                                        if(progressDialog!=null){
                                            progressDialog.dismiss();
                                        }
                                    }
                                }
                            });
                            Bundle params = new Bundle();
                            // These fields decide which keys registerFacebookUser can read;
                            // picture.type(normal) returns the URL nested under picture, then
                            // data, then url.
                            params.putString("fields", "id,name,gender,email,birthday,picture.type(normal)");
                            request.setParameters(params);
                            request.executeAsync();
                        }else{
                            if(progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "Authentication failed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports only failure. On success this method makes no backend call and writes nothing to the
     * session.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.b(), null);
        if(firebaseAuth!=null){
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                @Override
                public void onComplete(Task<Object> task) {
                    if(!task.isSuccessful()){
                        AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.authentication_failed));
                    }
                }
            });
        }
    }

    /**
     * Each profile value defaults to an empty string when its key is absent, and the registration
     * request is sent with whatever was found.
     */
    private void registerFacebookUser(JSONObject response){
        String strFbId = "";
        String strFullName = "";
        String strGender = "";
        String strEmail = "";
        String strBirthday = "";
        String strPhotoUrl = "";

        try{
            if(response.has("id")){
                strFbId = response.getString("id");
            }
            if(response.has("name")){
                strFullName = response.getString("name");
            }
            if(response.has("gender")){
                strGender = response.getString("gender");
            }
            if(response.has("email")){
                strEmail = response.getString("email");
            }
            if(response.has("birthday")){
                strBirthday = response.getString("birthday");
                //reorder month/day/year into year-month-day
                if(strBirthday.contains("/")){
                    StringTokenizer st = new StringTokenizer(strBirthday, "/");
                    if(st.countTokens()==3){
                        String month = st.nextToken();
                        String day = st.nextToken();
                        String year = st.nextToken();
                        strBirthday = year+"-"+month+"-"+day;
                    }
                }
            }
            if(response.has("picture")){
                JSONObject pictureObject = response.getJSONObject("picture");
                if(pictureObject.has("data")){
                    JSONObject dataObject = pictureObject.getJSONObject("data");
                    if(dataObject.has("url")){
                        strPhotoUrl = dataObject.getString("url");
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            // an unreadable profile registers no one; the caller dismisses the dialog
            throw new IllegalStateException(e);
        }

        FragmentActivity activity = getActivity();
        if(activity!=null){
            SessionManager sm = new SessionManager(activity);
            // The Facebook id is stored before the request is sent, so it stays stored even if
            // registration then fails.
            sm.setFbId(strFbId);
        }

        RegisterRequest fbRequest = new RegisterRequest();
        fbRequest.setDeviceId(AppUtils.getDeviceId(getActivity()));
        fbRequest.setBirthday(strBirthday);
        fbRequest.setFacebookId(strFbId);
        fbRequest.setFullName(strFullName);
        fbRequest.setGender(strGender);
        fbRequest.setEmail(strEmail);
        fbRequest.setPhotoUrl(strPhotoUrl);

        JSONObject jsonRequest = ApiHelper.userToJson(fbRequest);
        BranchApi api = MyApplication.getInstance().getRetrofit().create(BranchApi.class);
        // The profile is serialised by ApiHelper.userToJson and sent with action
        // "cli_create_user".
        Call<ApiResponse> signupCall = api.fetchIndex(ApiHelper.buildParams(getActivity(), "cli_create_user", jsonRequest));
        signupCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.something_wrong));
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                try{
                    if(response.isSuccessful()){
                        // SUCCESS and "USER ALREADY REGISTERED" are handled the same way: decode,
                        // store the login, set the Facebook flag to "1" and leave. This lets an
                        // existing account sign in through the create call.
                        if(response.body().getStatus().equalsIgnoreCase("SUCCESS")){
                            ResponseDecoder rpd = new ResponseDecoder();
                            String result = rpd.decode(response.body().getResult().getData());
                            Log.i("BREAK", result);
                            //saving the user details
                            FragmentActivity activity = getActivity();
                            if(activity!=null){
                                SessionManager sm = new SessionManager(activity);
                                sm.setLogin(result);
                                sm.setLoginFb("1");
                                if(shouldStartHome){
                                    activity.startActivity(new Intent(activity, HomeActivity.class));
                                    // Calling overridePendingTransition(0,0) after both the start
                                    // and the finish removes the opening and closing animations.
                                    activity.overridePendingTransition(0,0);
                                    activity.finish();
                                    activity.overridePendingTransition(0,0);
                                }else{
                                    activity.finish();
                                }
                            }
                        }else if(response.body().getStatus().equalsIgnoreCase("USER ALREADY REGISTERED")){
                            ResponseDecoder rpd = new ResponseDecoder();
                            String result = rpd.decode(response.body().getResult().getData());
                            Log.i("BREAK", result);
                            //saving the user details
                            FragmentActivity activity = getActivity();
                            if(activity!=null){
                                SessionManager sm = new SessionManager(activity);
                                sm.setLogin(result);
                                sm.setLoginFb("1");
                                if(shouldStartHome){
                                    activity.startActivity(new Intent(activity, HomeActivity.class));
                                    activity.overridePendingTransition(0,0);
                                    activity.finish();
                                    activity.overridePendingTransition(0,0);
                                }else{
                                    activity.finish();
                                }
                            }
                        }else{
                            // Any other status shows the server's message and leaves the user on
                            // this screen.
                            AppUtils.showShortSnackbar(coordinatorLayout, response.body().getResult().getMessage());
                        }
                    }else{
                        AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.something_wrong));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.something_wrong));
                }
            }
        });
    }

    /**
     * The button launches the sign-in intent with request code 9001, which onActivityResult
     * handles. The client is auto-managed by the host activity, with this fragment as its
     * connection-failure listener, so failures reach onConnectionFailed. The sign-in options carry
     * the default_web_client_id resource.
     */
    private void setupGoogleSignIn(View view){
        if(view!=null){
            SignInButton signInButton = (SignInButton)view.findViewById(R.id.sign_in_button);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, 9001);
                }
            });
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.e)
                    .a(getString(R.string.default_web_client_id))
                    .b().d();
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage(getActivity(), this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                    .build();
        }
    }

    private void setupFacebookLogin(View view){
        // Only logs whether a Firebase user is signed in; it is attached in onStart, which runs
        // after this setup.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Log.d("BREAK", "onAuthStateChanged:signed_in:" + user.d());
                } else {
                    Log.d("BREAK", "onAuthStateChanged:signed_out:");
                }
            }
        };
        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = (LoginButton)view.findViewById(R.id.login_button);
        // Email and user_birthday are requested here because signInWithFacebook later asks the
        // profile for the email and birthday fields.
        loginButton.setReadPermissions("email", "public_profile", "user_birthday");
        // Binding the button to this fragment sends the login result to this fragment's
        // onActivityResult, which passes it to callbackManager.
        loginButton.setFragment(this);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signInWithFacebook(loginResult);
            }

            // Cancel and error are ignored, and no dialog has been shown yet at this stage.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.google_play_service_error));
    }

    /**
     * Read inside the reply callbacks, so it must be set before a login completes.
     */
    public void setShouldStartHome(boolean shouldStartHome) {
        this.shouldStartHome = shouldStartHome;
    }

    /**
     * Routing by request code. Code 1 with RESULT_OK finishes the host and always opens
     * HomeActivity, whatever shouldStartHome says, and returns early. Everything else goes to
     * callbackManager, which picks out the Facebook results, and code 9001 is then read as a
     * Google result. For example, code 0 from forgot-password is only passed to callbackManager
     * and is otherwise ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            Activity activity = getActivity();
            if(resultCode == Activity.RESULT_OK){
                activity.finish();
                activity.startActivity(new Intent(getActivity(), HomeActivity.class));
                return;
            }
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                Toast.makeText(getActivity(), getString(R.string.fail_gmail_signin), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here, before onStart uses it to add the listener.
        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_fragment, container, false);
        progressDialog = new LoadingDialog(getActivity());
        // bindViews runs first so coordinatorLayout exists for any snackbar raised later.
        bindViews(rootView);
        setupGoogleSignIn(rootView);
        setupFacebookLogin(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(googleApiClient!=null){
            // Releases the client from the host activity's auto-management. The client is built
            // again only when onCreateView runs.
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.g();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the listener added in onStart.
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }
}
