/*
 * Lets a logged-in user change their password. onCreate builds the toolbar, finds the three
 * password fields and wires the save button, whose handler checks the fields before calling
 * changePassword. changePassword shows the loading dialog and sends the user id and the
 * Base64-encoded, trimmed passwords as the cli_change_password action through BranchApi. The
 * callback dismisses the dialog on every path. On a SUCCESS status it stores the encoded retyped
 * password in the session and closes the screen; any other outcome shows a toast and leaves the
 * screen open.
 */
package com.calvazo.id.app.calvazo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;

import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.util.AppUtils;
import com.calvazo.id.app.calvazo.util.SessionManager;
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

public class ChangePasswordActivity extends CustomAppCompatActivity {

    /**
     * Assigned in onCreate and read by both the save handler and changePassword, so changePassword
     * depends on onCreate having run first.
     */
    private CustomEditText oldPwd, newPwd, retypeNewPwd;

    /**
     * Created in onCreate, shown before the request and dismissed in both callbacks, so it never
     * stays up after a response or failure.
     */
    private LoadingDialog progressDialog;

    /**
     * Called only from the save handler, after it has checked that all three fields are non-empty
     * and that the retyped password matches the new one.
     */
    private void changePassword() {
        progressDialog.show();

        JSONObject params = new JSONObject();
        try {
            // passing user id
            params.put("uid", AppUtils.getLoginUserId(ChangePasswordActivity.this));
            // passwords are sent Base64-encoded
            params.put("oldPassword", Base64.encodeToString(oldPwd.getText().toString().trim().getBytes(), Base64.DEFAULT));
            params.put("newPassword", Base64.encodeToString(newPwd.getText().toString().trim().getBytes(), Base64.DEFAULT));
            params.put("retypeNewPassword", Base64.encodeToString(retypeNewPwd.getText().toString().trim().getBytes(), Base64.DEFAULT));
        } catch (JSONException je) {
            // A failed put only prints the stack trace, and the request is still sent with
            // whatever keys were added before the failure.
            je.printStackTrace();
        }

        // Encoded before the asynchronous call so the callback can store it later. The save
        // handler required it to equal the new password after trimming, so this is the encoded new
        // password.
        final String retypePwd = Base64.encodeToString(retypeNewPwd.getText().toString().trim().getBytes(), Base64.DEFAULT);

        // The call is enqueued, so the method returns at once with the dialog showing, and one of
        // the callbacks below runs later.
        MyApplication.getInstance().getRetrofit().create(BranchApi.class).fetchIndex(ApiHelper.buildParams(getApplicationContext(), "cli_change_password", params)).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                progressDialog.dismiss();

                try {
                    if (response.isSuccessful()) {
                        // An HTTP success can still carry a non-SUCCESS status, compared
                        // case-insensitively, and then the server's own message is shown. A null
                        // body or status throws and is handled by the catch below.
                        if (response.body().getStatus().equalsIgnoreCase("SUCCESS")) {
                            // Update local session for encoded pwd
                            new SessionManager(getApplicationContext()).setPwd(retypePwd);

                            AppUtils.showToast(getApplicationContext(), getString(R.string.ch_pwd_success));
                            finish();
                        } else {
                            AppUtils.showToast(getApplicationContext(), response.body().getResult().getMessage());
                        }
                    } else {
                        AppUtils.showToast(getApplicationContext(), getString(R.string.something_wrong));
                    }
                } catch (Exception e) {
                    // Any exception while reading the response ends in the same generic message as
                    // an HTTP error.
                    e.printStackTrace();

                    AppUtils.showToast(getApplicationContext(), getString(R.string.something_wrong));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Covers requests that got no usable response; the user sees the generic error and
                // stays on the screen.
                progressDialog.dismiss();

                AppUtils.showToast(getApplicationContext(), getString(R.string.something_wrong));
            }
        });
    }

    private void setupToolbar() {
        // The title is set on the Toolbar with the action bar's own title hidden. The back arrow
        // delegates to onBackPressed so it behaves like the system back key.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(getString(R.string.change_password));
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
        setContentView(R.layout.activity_change_password);

        // Built before the save listener is wired, so changePassword always has a dialog to show.
        progressDialog = new LoadingDialog(ChangePasswordActivity.this);

        setupToolbar();

        oldPwd = (CustomEditText) findViewById(R.id.et_old_pwd);
        newPwd = (CustomEditText) findViewById(R.id.et_new_pwd);
        retypeNewPwd = (CustomEditText) findViewById(R.id.et_retype_pwd);

        CustomButton saveBtn = (CustomButton) findViewById(R.id.btn_save);
        saveBtn.setOnClickListener(new KeyboardDismissListener(getApplicationContext()) {
            @Override
            public void onClicked(View v) {
                // Checks run in field order and stop at the first failure, which marks that field
                // and focuses it. length() counts untrimmed text, so a field holding only spaces
                // passes the empty checks. The match check compares trimmed text, so "abc " and
                // "abc" count as equal.
                if (oldPwd.length() == 0) {
                    oldPwd.setError(getString(R.string.empty_edittext));
                    oldPwd.requestFocus();
                } else if (newPwd.length() == 0) {
                    newPwd.setError(getString(R.string.empty_edittext));
                    newPwd.requestFocus();
                } else if (retypeNewPwd.length() == 0) {
                    retypeNewPwd.setError(getString(R.string.empty_edittext));
                    retypeNewPwd.requestFocus();
                } else if (!retypeNewPwd.getText().toString().trim().equals(newPwd.getText().toString().trim())) {
                    retypeNewPwd.setError(getString(R.string.pwd_not_match));
                    retypeNewPwd.requestFocus();
                } else {
                    changePassword();
                }
            }
        });
    }

}
