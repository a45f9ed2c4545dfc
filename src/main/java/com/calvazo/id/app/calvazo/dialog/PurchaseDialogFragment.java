/*
 * Shows a purchase dialog for one video with four choices: request a monthly subscription, spend a
 * token, pay through in-app billing, or skip. The billing path runs from purchasePpvProduct into
 * BillingProcessor's purchase flow. Its result enters through onActivityResult, and a completed
 * purchase reaches onProductPurchased, which calls purchaseVideo to record it on the server. Each
 * server call shows progressBar, posts JSON built by ApiHelper.buildParams, and hides the bar in
 * both callbacks. A successful subscription or video purchase closes the dialog and reports to
 * callback.
 */
package com.calvazo.id.app.calvazo.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.activity.LoginActivity;
import com.calvazo.id.app.calvazo.api.ApiHelper;
import com.calvazo.id.app.calvazo.api.ApiResponse;
import com.calvazo.id.app.calvazo.api.PointsInfo;
import com.calvazo.id.app.calvazo.api.PointsSummary;
import com.calvazo.id.app.calvazo.api.UserPoints;
import com.calvazo.id.app.calvazo.util.AppUtils;
import com.calvazo.id.app.calvazo.util.ResponseDecoder;
import com.calvazo.id.app.calvazo.util.ResponseParser;
import com.calvazo.id.app.calvazo.util.SessionManager;
import com.calvazo.id.app.calvazo.listener.PurchaseCallback;
import com.calvazo.id.app.calvazo.custom.CustomDialogFragment;
import com.calvazo.id.app.calvazo.custom.CustomTextView;
import com.calvazo.id.app.calvazo.rest.BranchApi;
import com.calvazo.id.app.calvazo.rest.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseDialogFragment extends CustomDialogFragment implements BillingProcessor.IBillingHandler{

    /**
     * Video to buy, set through setVideoId before the dialog is shown. purchaseVideo sends it as
     * videoid.
     */
    private String videoId;
    /**
     * Created in onCreateView and released in onDestroy. purchasePpvProduct and onActivityResult
     * both use it, so both need the view to have been created.
     */
    BillingProcessor billingProcessor;
    /**
     * A layout used as a busy overlay, visible while a request is in flight.
     */
    private LinearLayout progressBar;
    private SessionManager session;
    private CustomTextView priceText;
    /**
     * Told of success by subscribeMonthly and purchaseVideo. It must be set before either
     * succeeds, because getCallback() is used directly.
     */
    private PurchaseCallback callback;

    /**
     * Placed between the two price strings in onResume. With the default empty value, the text is
     * pay_new_remarks_1, two spaces, then pay_new_remarks_2.
     */
    private String remarks = "";

    public PurchaseCallback getCallback() {
        return callback;
    }

    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    private void purchasePpvProduct(){

        // Returns before any purchase starts if the billing service is not available, and tells
        // the user to update the store app.
        if(!BillingProcessor.isIabServiceAvailable(getActivity())){
            AppUtils.showToast(getActivity(), getString(R.string.upgrade_playstore));
            return;
        }
        // Starts the purchase of this fixed product id. The outcome arrives later through
        // onProductPurchased or onBillingError.
        this.billingProcessor.purchase(getActivity(),"com.calvazo.id.app.calvazo.ppv");
    }

    private void subscribeMonthly(){

        // Asks the server, under cli_add_subscription, to add a month-long subscription for the
        // logged-in user.
        progressBar.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            params.put("type", "month");
            params.put("userid", AppUtils.getLoginUserId(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyApplication.getInstance().getRetrofit().create(BranchApi.class)
                .fetchIndex(ApiHelper.buildParams(getActivity(),"cli_add_subscription",params))
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        try{
                            if(response.isSuccessful()){
                                // On success, the decoded data is parsed as a points summary and
                                // shown as "Your point : 120", then a newline, then "Valid until :
                                // " followed by the expiration date. A non-SUCCESS status, an HTTP
                                // error or an exception only hides the progress bar.
                                if(response.body().getStatus().equalsIgnoreCase("SUCCESS")){
                                    String originalResponse = new ResponseDecoder().decode(response.body().getResult().getData());
                                    PointsSummary summary = ResponseParser.parsePointsSummary(originalResponse);
                                    String message = "Your point : " + summary.getPoints() + "\n" + "Valid until : " + summary.getExpirationDate();
                                    AppUtils.showToast(getActivity(), message);
                                    // dismissAllowingStateLoss is used because this callback can
                                    // arrive after the activity has saved its state, when a plain
                                    // dismiss would throw.
                                    dismissAllowingStateLoss();
                                    getCallback().onPurchaseSuccess();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void purchaseVideo() {

        // An empty login string from SessionManager is the not-logged-in test used by every check
        // in this dialog. In that case the dialog closes and the login screen opens.
        if(session.getLogin().length() == 0){
            dismissAllowingStateLoss();
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }else{
            // The bar may already be visible from an earlier step, so it is only set when not
            // shown.
            if(!progressBar.isShown()) progressBar.setVisibility(View.VISIBLE);
            JSONObject params = new JSONObject();
            try {
                params.put("videoid", videoId);
                params.put("userid", AppUtils.getLoginUserId(getActivity()));
                params.put("usetoken", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MyApplication.getInstance().getRetrofit().create(BranchApi.class)
                    .fetchIndex(ApiHelper.buildParams(getActivity(),"cli_purchase_video",params))
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            progressBar.setVisibility(View.GONE);
                            try{
                                if(response.isSuccessful()){
                                    // A successful purchase shows the points and validity in the
                                    // same format as the subscription, then closes the dialog and
                                    // calls the callback.
                                    if(response.body().getStatus().equalsIgnoreCase("SUCCESS")){
                                        String originalData = new ResponseDecoder().decode(response.body().getResult().getData());
                                        PointsInfo pointsInfo = ResponseParser.parsePointsInfo(originalData);
                                        String message = "Your point : " + pointsInfo.getPoints() + "\n"
                                                + "Valid until : " + pointsInfo.getExpirationDate();
                                        AppUtils.showToast(getActivity(), message);
                                        dismissAllowingStateLoss();
                                        getCallback().onPurchaseSuccess();
                                    }else{
                                        // A refusal from the server shows the server's own
                                        // message, and the dialog stays open.
                                        AppUtils.showToast(getActivity(), response.body().getResult().getMessage());
                                    }
                                }else{
                                    AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                        }
                    });
        }
    }

    private void useToken() {

        // Calls cli_add_tokens with type ppv for the user. On success it shows the returned point
        // count, for example "Token value 5". The dialog stays open and callback is not notified.
        progressBar.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            params.put("uid", AppUtils.getLoginUserId(getActivity()));
            params.put("type", "ppv");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyApplication.getInstance().getRetrofit().create(BranchApi.class)
                .fetchIndex(ApiHelper.buildParams(getActivity(),"cli_add_tokens", params))
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        try{
                            if(response.isSuccessful()){
                                if(response.body().getStatus().equalsIgnoreCase("SUCCESS")){
                                    String originalData = new ResponseDecoder().decode(response.body().getResult().getData());
                                    UserPoints userPoints = ResponseParser.parseUserPoints(originalData);
                                    AppUtils.showToast(getActivity(), "Token value " + userPoints.getPoints());
                                }else{
                                    AppUtils.showToast(getActivity(), response.body().getResult().getMessage());
                                }
                            }else{
                                AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                    }
                });
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Runs after billing reports a completed purchase. purchaseVideo then records it on the
        // server and repeats the login check.
        purchaseVideo();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onPurchaseHistoryRestored() {}

    @Override
    public void onBillingInitialized() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to the billing flow. Only
        // results it does not handle go on to super.
        if (!this.billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.purchase_dialog, container, false);
        // Created again each time the view is created, with this fragment as handler, so all
        // billing callbacks arrive here.
        this.billingProcessor = new BillingProcessor(getActivity(), "YOUR_LICENSE_KEY",this);
        session = new SessionManager(getActivity());
        progressBar = (LinearLayout)view.findViewById(R.id.progressBar);
        priceText = (CustomTextView)view.findViewById(R.id.tv_price);

        view.findViewById(R.id.btn_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeMonthly();
            }
        });

        view.findViewById(R.id.btn_use_token).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login, the login screen opens on top and this dialog stays open.
                if(session.getLogin().length() == 0){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    useToken();
                }
            }
        });

        view.findViewById(R.id.btn_pay_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying also requires a login before the billing flow starts.
                if(session.getLogin().length() == 0){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    purchasePpvProduct();
                }
            }
        });

        view.findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without any purchase and without calling callback.
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where onDestroy runs without onCreateView having created
        // the processor. release frees its service connection before the fragment goes away.
        if (this.billingProcessor != null) {
            this.billingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so the price text is set again whenever the dialog comes back
        // into view.
        priceText.setText(getString(R.string.pay_new_remarks_1) + " " + this.remarks + " " + getString(R.string.pay_new_remarks_2));
    }
}
