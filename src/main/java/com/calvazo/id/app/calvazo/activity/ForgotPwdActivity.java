/*
 * Sends a password-reset request for an email address. The button handler checks that the email
 * field is filled and well formed, then sendResetRequest posts the trimmed address as the
 * cli_forgot_password action through BranchApi while a loading dialog is shown. The callback
 * dismisses the dialog on every path and shows the server's message for any status, but closes the
 * screen only on SUCCESS. HTTP errors, exceptions and network failures all show a generic message.
 */
package com.calvazo.id.app.calvazo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.util.AppUtils;
import com.calvazo.id.app.calvazo.api.ApiHelper;
import com.calvazo.id.app.calvazo.api.ApiResponse;
import com.calvazo.id.app.calvazo.custom.CustomAppCompatActivity;
import com.calvazo.id.app.calvazo.custom.CustomButton;
import com.calvazo.id.app.calvazo.custom.CustomEditText;
import com.calvazo.id.app.calvazo.custom.KeyboardDismissListener;
import com.calvazo.id.app.calvazo.custom.LoadingDialog;
import com.calvazo.id.app.calvazo.rest.BranchApi;
import com.calvazo.id.app.calvazo.rest.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPwdActivity extends CustomAppCompatActivity {

    /**
     * Assigned in onCreate and read by both the button handler and sendResetRequest.
     */
    private CustomEditText emailField;

    /**
     * Shown when the request starts and dismissed in both callbacks.
     */
    private LoadingDialog progressDialog;

    /**
     * Runs only after the button handler has accepted the email, so the value sent is non-empty
     * and has passed isValidEmail after trimming.
     */
    private void sendResetRequest() {
        progressDialog.show();

        JSONObject params = new JSONObject();
        try {
            params.put("email", emailField.getText().toString().trim());
        } catch (JSONException je) {
            // The request is still sent if the put fails, just without the email key.
            je.printStackTrace();
        }

        MyApplication.getInstance().getRetrofit().create(BranchApi.class).fetchIndex(ApiHelper.buildParams(getApplicationContext(), "cli_forgot_password", params)).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                progressDialog.dismiss();

                try {
                    if (response.isSuccessful()) {
                        // Both branches show the server's result message. The only difference is
                        // that SUCCESS also finishes the activity, while any other status leaves
                        // the field open for another try.
                        if (response.body().getStatus().equalsIgnoreCase("SUCCESS")) {
                            AppUtils.showToast(getApplicationContext(), response.body().getResult().getMessage());
                            finish();
                        } else {
                            AppUtils.showToast(getApplicationContext(), response.body().getResult().getMessage());
                        }
                    } else {
                        AppUtils.showToast(getApplicationContext(), getString(R.string.something_wrong));
                    }
                } catch (Exception e) {
                    // A null body, status or result throws here and falls back to the generic
                    // message.
                    e.printStackTrace();

                    AppUtils.showToast(getApplicationContext(), getString(R.string.something_wrong));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Network or conversion failure: the dialog is dismissed and the screen stays
                // open.
                progressDialog.dismiss();

                AppUtils.showToast(getApplicationContext(), getString(R.string.something_wrong));
            }
        });
    }

    private void setupToolbar() {
        // The title goes on the Toolbar itself with the action bar title hidden, and the back
        // arrow acts like the system back key.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(getString(R.string.forgot_password));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_inverted);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);

        // Created before the button listener exists, so sendResetRequest always finds it set.
        progressDialog = new LoadingDialog(ForgotPwdActivity.this);

        setupToolbar();

        emailField = (CustomEditText) findViewById(R.id.et_email);

        CustomButton nextBtn = (CustomButton) findViewById(R.id.btn_save);
        nextBtn.setOnClickListener(new KeyboardDismissListener(getApplicationContext()) {
            @Override
            public void onClicked(View v) {
                if (emailField.length() == 0) {
                    emailField.setError(getString(R.string.empty_edittext));
                    emailField.requestFocus();
                } else if (!AppUtils.isValidEmail(emailField.getText().toString().trim())) {
                    emailField.setError(getString(R.string.email_not_valid));
                    emailField.requestFocus();
                } else {
                    sendResetRequest();
                }
            }
        });
    }

}
