/*
 * Registers a user and then logs that user in, using two chained BranchApi.fetchIndex calls. The
 * fields are checked locally first. The "cli_create_user" request goes out, and on success a
 * "cli_load_user" request follows with the same email and encoded password. The decoded result of
 * the second call is stored through SessionManager.setLogin, and the activity finishes with
 * RESULT_OK; back navigation finishes with RESULT_CANCELED. The loading dialog shown before the
 * first request stays open across both calls and is dismissed on every exit path of their
 * callbacks.
 */
package com.calvazo.id.app.calvazo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;

import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.api.ApiHelper;
import com.calvazo.id.app.calvazo.api.ApiResponse;
import com.calvazo.id.app.calvazo.api.RegisterRequest;
import com.calvazo.id.app.calvazo.custom.CustomAppCompatActivity;
import com.calvazo.id.app.calvazo.custom.CustomButton;
import com.calvazo.id.app.calvazo.custom.CustomEditText;
import com.calvazo.id.app.calvazo.custom.KeyboardDismissListener;
import com.calvazo.id.app.calvazo.custom.LoadingDialog;
import com.calvazo.id.app.calvazo.rest.BranchApi;
import com.calvazo.id.app.calvazo.rest.MyApplication;
import com.calvazo.id.app.calvazo.util.AppUtils;
import com.calvazo.id.app.calvazo.util.ResponseDecoder;
import com.calvazo.id.app.calvazo.util.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends CustomAppCompatActivity {

    private CoordinatorLayout coordinatorLayout;

    private CustomEditText fullNameEditText, emailEditText, passwordEditText, confirmPasswordEditText;

    private SessionManager sessionManager;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        sessionManager = new SessionManager(getApplicationContext());

        loadingDialog = new LoadingDialog(this);

        setupToolbar();
        bindViews();
    }

    private void bindViews(){
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl);
        fullNameEditText = (CustomEditText) findViewById(R.id.et_full_name);
        emailEditText = (CustomEditText) findViewById(R.id.et_email);
        passwordEditText = (CustomEditText) findViewById(R.id.et_pwd);
        confirmPasswordEditText = (CustomEditText) findViewById(R.id.et_confirm_pwd);
        CustomButton submitBtn = (CustomButton) findViewById(R.id.btn_register);
        // Runs submitRegistration from the listener's onClicked rather than from a plain onClick.
        submitBtn.setOnClickListener(new KeyboardDismissListener(getApplicationContext()) {
            @Override
            public void onClicked(View v) {
                submitRegistration();
            }
        });
    }

    private void submitRegistration(){
        // Checks run in order, and only the first failure gets an error and focus. The emptiness
        // checks use untrimmed text, so whitespace passes them, while the match check trims both
        // sides: "abc " and "abc" are treated as equal.
        if(fullNameEditText.getText().toString().length() == 0){
            fullNameEditText.setError(getString(R.string.empty_edittext));
            fullNameEditText.requestFocus();
        }else if(emailEditText.getText().toString().length() == 0){
            emailEditText.setError(getString(R.string.empty_edittext));
            emailEditText.requestFocus();
        }else if(passwordEditText.getText().toString().length() == 0){
            passwordEditText.setError(getString(R.string.empty_edittext));
            passwordEditText.requestFocus();
        }else if(confirmPasswordEditText.getText().toString().length() == 0){
            confirmPasswordEditText.setError(getString(R.string.empty_edittext));
            confirmPasswordEditText.requestFocus();
        }else if(!passwordEditText.getText().toString().trim().equals(confirmPasswordEditText.getText().toString().trim())){
            confirmPasswordEditText.setError(getString(R.string.register_password_not_match));
            confirmPasswordEditText.requestFocus();
        }else {
            // With no network only a snackbar is shown, and the dialog never opens.
            if (AppUtils.isNetworkAvailable(this)) {
                loadingDialog.show();
                RegisterRequest model = new RegisterRequest();
                model.setDeviceId(AppUtils.getDeviceId(this));
                model.setEmail(emailEditText.getText().toString().trim());
                model.setFullName(fullNameEditText.getText().toString().trim());
                // The password is trimmed and Base64-encoded with DEFAULT flags; loadUser encodes
                // it the same way, so both requests send the same value.
                model.setPassword(Base64.encodeToString(passwordEditText.getText().toString().trim().getBytes(), Base64.DEFAULT));
                // CONVERT  TO JSON PARAMS
                JSONObject params = ApiHelper.userToJson(model);
                BranchApi  apiService =
                        MyApplication.getInstance().getRetrofit().create(BranchApi.class);
                Call<ApiResponse> call = apiService.fetchIndex(ApiHelper.buildParams(getApplicationContext(), "cli_create_user", params));
                call.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        try {
                            if (response.isSuccessful()) {

                                // Status is compared ignoring case. On SUCCESS the decoded data is
                                // discarded and loadUser continues with the dialog still open; a
                                // known duplicate status shows a fixed message, and any other
                                // status shows the server's message.
                                if (response.body().getStatus().equalsIgnoreCase("SUCCESS")) {

                                    new ResponseDecoder().decode(response.body().getResult().getData());
                                    loadUser();

                                } else if (response.body().getStatus().equalsIgnoreCase("USER ALREADY REGISTERED")) {
                                    loadingDialog.dismiss();
                                    AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.user_registered));
                                } else {
                                    loadingDialog.dismiss();
                                    AppUtils.showShortSnackbar(coordinatorLayout, response.body().getResult().getMessage());
                                }

                            } else {
                                loadingDialog.dismiss();
                                AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.something_wrong));

                            }
                        } catch (Exception e) {
                            // Any exception while reading the response, such as a null body,
                            // closes the dialog and shows the generic error.
                            loadingDialog.dismiss();
                            e.printStackTrace();
                            AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.something_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        loadingDialog.dismiss();
                        AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.something_wrong));
                    }
                });
            } else {
                AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.no_internet_connection));
            }
        }
    }

    private void loadUser(){
        // PREPARE PARAMS
        JSONObject postBody = new JSONObject();
        // Email and password are read again from the fields at call time. A JSONException is only
        // logged, and the request is still sent with whatever was put.
        try {
            postBody.put("email", emailEditText.getText().toString().trim());
            postBody.put("password", Base64.encodeToString(passwordEditText.getText().toString().trim().getBytes(), Base64.DEFAULT));
            postBody.put("facebookid", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        // PREPARE & HIT API REQUEST
        BranchApi apiService =
                MyApplication.getInstance().getRetrofit().create(BranchApi.class);
        Call<ApiResponse> call = apiService.fetchIndex(ApiHelper.buildParams(getApplicationContext(), "cli_load_user", postBody));
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Dismissed before inspecting the response, so every outcome of the chained call
                // closes the dialog.
                loadingDialog.dismiss();
                try {
                    if (response.isSuccessful()) {
                        if (response.body().getStatus().equalsIgnoreCase("SUCCESS")) {
                            // The decoded result string becomes the stored login; the caller gets
                            // RESULT_OK and the activity closes.
                            String myResults = new ResponseDecoder().decode(response.body().getResult().getData());
                            SessionManager sessionManager = new SessionManager(getApplicationContext());
                            sessionManager.setLogin(myResults);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            AppUtils.showShortSnackbar(coordinatorLayout, response.body().getResult().getMessage());
                        }
                    } else {
                        AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.something_wrong));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.something_wrong));
                }
            }
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                loadingDialog.dismiss();
                AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.something_wrong));
            }
        });

    }

    private void setupToolbar(){
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);

        ActionBar actionBar = getSupportActionBar();
        // The built-in title display is off and the title is set on the toolbar itself; the
        // navigation arrow routes through onBackPressed.
        actionBar.setDisplayShowTitleEnabled(false);
        mActionBarToolbar.setTitle(getString(R.string.registration));
        mActionBarToolbar.setTitleTextColor(Color.WHITE);
        mActionBarToolbar.setSubtitleTextColor(Color.WHITE);
        mActionBarToolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_inverted);
        mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Always reports cancellation and closes, even while a request is still in flight.
        setResult(RESULT_CANCELED);
        finish();
    }
}
