/*
 * Starts the app: it logs the package signature digests, asks for runtime permissions on API 21
 * and later, then looks up the public IP and requests the initial data. The flow goes on to
 * fetchPublicIp whether permissions are granted or denied, and that method's background task
 * passes the IP to loadInitialData. A successful reply is turned into category lists and saved in
 * SessionManager along with the session values, and the parsed AppConfig is kept in config.
 * Failure paths go through proceedAfterInit, which shows a retry snackbar when no initial data is
 * stored. Otherwise checkAppVersion chooses between an update dialog and HomeActivity.
 */
package com.calvazo.id.app.calvazo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.api.ApiHelper;
import com.calvazo.id.app.calvazo.api.ApiResponse;
import com.calvazo.id.app.calvazo.api.AppConfig;
import com.calvazo.id.app.calvazo.api.InitialDataResponse;
import com.calvazo.id.app.calvazo.util.AppUtils;
import com.calvazo.id.app.calvazo.util.ResponseParser;
import com.calvazo.id.app.calvazo.util.ResponseDecoder;
import com.calvazo.id.app.calvazo.util.SessionManager;
import com.calvazo.id.app.calvazo.listener.UpdateDialogListener;
import com.calvazo.id.app.calvazo.custom.CustomAppCompatActivity;
import com.calvazo.id.app.calvazo.dialog.VersionUpdateDialogFragment;
import com.calvazo.id.app.calvazo.rest.BranchApi;
import com.calvazo.id.app.calvazo.rest.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends CustomAppCompatActivity {

    private CoordinatorLayout rootLayout;
    private Snackbar snackbar;
    /**
     * Holds the stored session values; proceedAfterInit reads the saved initial data to decide
     * whether startup can go on without a fresh reply.
     */
    private SessionManager dataHelper;
    /**
     * Set only by a successful initial-data reply. While it is null, checkAppVersion goes straight
     * home.
     */
    private AppConfig config = null;
    /**
     * Set by checkAppVersion when the major or minor part changes, and never cleared. It makes
     * dismissing the update dialog close the app instead of going home.
     */
    private boolean forceUpdate = false;

    /**
     * For each signing certificate, computes a SHA digest of its bytes and logs it in Base64.
     * Lookup and algorithm errors are silently ignored.
     */
    private void checkSignatures() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signatureInfo : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signatureInfo.toByteArray());
                Log.d("BREAK", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        rootLayout = (CoordinatorLayout) findViewById(R.id.cl);
        // The snackbar is built once and reused; its retry action runs the whole IP and
        // initial-data sequence again.
        snackbar = AppUtils.makeSnackbar(rootLayout, getString(R.string.no_internet_connection));
        snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPublicIp();
            }
        });
        checkSignatures();
        // dataHelper must exist before requestPermissions starts the chain that later reads it in
        // loadInitialData and proceedAfterInit.
        dataHelper = new SessionManager(SplashActivity.this);
        requestPermissions();

    }

    private void requestPermissions() {
        // Below API 21 no permission dialog is shown, and the IP lookup starts at once.
        if (Build.VERSION.SDK_INT >= 21) {

            PermissionListener listener = new PermissionListener() {

                @Override
                public void onPermissionGranted() {

                    fetchPublicIp();

                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                    // Denial does not block startup; the same lookup runs as on grant.
                    fetchPublicIp();

                }

            };

            new TedPermission(this)
                    .a(getString(R.string.denied_permission))
                    .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .setPermissionListener(listener)
                    .check();
        } else
            fetchPublicIp();
    }

    /**
     * Each call starts a new task, so a retry from the snackbar runs the whole chain again.
     */
    void fetchPublicIp() {
        new FetchIpTask().execute();
    }

    // Looks up the device's public IP address; yields "error" when it cannot be read
    class FetchIpTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            BufferedReader in = null;
            String ip;
            try {
                // The lookup address can be replaced through a system property. Only the first
                // line of the reply is used as the IP.
                URL whatismyip = new URL(System.getProperty("calvazo.ip.url", "http://checkip.amazonaws.com"));
                in = new BufferedReader(new InputStreamReader(
                        whatismyip.openStream()));
                ip = in.readLine();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure to open or read becomes the marker "error", which onPostExecute
                // turns into an empty IP.
                ip = "error";
            } catch (Throwable t) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Throwables that are not Exceptions close the reader and are rethrown.
                throw t;
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure on close discards any IP already read.
                    return "error";
                }
            }
            return ip;
        }

        @Override
        protected void onPostExecute(String ip) {
            // A null or empty result returns here, so loadInitialData is not called for it.
            if (org.apache.commons.lang3.StringUtils.isEmpty(ip))
                return;
            super.onPostExecute(ip);
            if (ip.equalsIgnoreCase("error")) {
                // The request is still sent, with an empty IP instead of the marker.
                ip = "";
            }
            loadInitialData(ip);
        }
    }

    void loadInitialData(String ip) {
        // Offline, no request is made; proceedAfterInit either continues with stored initial data
        // or shows the retry snackbar.
        if (!AppUtils.isNetworkAvailable(SplashActivity.this)) {
            proceedAfterInit();
            return;
        }

        // Request fields: package name, version name, IP, login user id, the id from getFbId,
        // device id and platform.
        JSONObject data = new JSONObject();
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            data.put("aps", pInfo.packageName);
            data.put("apv", version);
            data.put("ip", ip);

            Log.d("TEXT ", AppUtils.getLoginUserId(this));
            Log.d("TEXT ", dataHelper.getFbId());
            Log.d("TEXT ", AppUtils.getDeviceId(this));
            Log.d("TEXT ", "ANDROID");

            data.put("uid", AppUtils.getLoginUserId(this));
            data.put("fid", dataHelper.getFbId());
            data.put("did", AppUtils.getDeviceId(this));
            data.put("plt", "ANDROID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("TEXT ", data.toString());
        MyApplication.getInstance()
                .getRetrofit()
                .create(BranchApi.class)
                .fetchIndex(ApiHelper.buildParams(SplashActivity.this,
                        "cli_get_initial_data", data))
                .enqueue(new retrofit2.Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        try {
                            if (response.isSuccessful()) {
                                if (response.body().getStatus().equalsIgnoreCase("SUCCESS")) {
                                    String data = new ResponseDecoder().decode(response.body().getResult().getData());
                                    List<InitialDataResponse> responseList = new LinkedList<>();

                                    // config.getContent() is a list of lists, and each inner list
                                    // becomes one InitialDataResponse.
                                    config = ResponseParser.parseAppConfig(data);
                                    for (List<AppConfig.ContentItem> itemList : config.getContent()) {
                                        InitialDataResponse responseItem = new InitialDataResponse();
                                        List<InitialDataResponse.VideoItem> videoList = new LinkedList<>();
                                        for (int i = 0; i < itemList.size(); i++) {
                                            AppConfig.ContentItem item = itemList.get(i);
                                            // The first item of each list describes the category itself
                                            if (i == 0) {
                                                responseItem.setId(item.getCategoryId());
                                                responseItem.setVideoId(item.getId());
                                                responseItem.setName(item.getCategoryName());
                                                responseItem.setBanner(item.getCategoryPosterLandscapeUrl());
                                                responseItem.setCdnUrl(item.getCdnUrl());
                                                responseItem.setYoutubeId(item.getYoutubeId());
                                                responseItem.setTitle(item.getTitle());
                                            } else {
                                                // Every later item becomes a video entry of that
                                                // category. Example: a list of four items gives one
                                                // category with three videos.
                                                InitialDataResponse.VideoItem vidItem = new InitialDataResponse.VideoItem();
                                                vidItem.setName(item.getCategoryName());
                                                vidItem.setFranchiseId(item.getFranchiseId());
                                                vidItem.setVideoId(item.getId());
                                                // Integer.valueOf throws on a non-numeric value, and
                                                // the catch below then falls back to
                                                // proceedAfterInit.
                                                vidItem.setPrioritizeYoutube(Integer.valueOf(item.getPrioritizeYoutube()));
                                                vidItem.setTitle(item.getTitle());
                                                vidItem.setCdnUrl(item.getCdnUrl());
                                                vidItem.setYoutubeId(item.getYoutubeId());
                                                vidItem.setPosterUrl(item.getPosterUrl());
                                                vidItem.setPosterLandscapeUrl(item.getPosterLandscapeUrl());
                                                videoList.add(vidItem);
                                            }
                                        }
                                        // An empty inner list still adds a category with no fields
                                        // set and no videos.
                                        responseItem.setData(videoList);
                                        responseList.add(responseItem);
                                    }

                                    // The stored data is what later startups fall back on when
                                    // this request fails.
                                    if (dataHelper != null) {
                                        dataHelper.setInitialData(ResponseParser.toJsonList(responseList));
                                        dataHelper.setSid("" + config.getSessionId());
                                        dataHelper.setDefaultWebUrl("" + config.getDefaultUrl());
                                        dataHelper.setDefaultShareMsg("" + config.getShareMessage());
                                    }
                                    Log.i("BREAK", data);
                                    // On success the version check runs directly and skips the
                                    // stored-data test in proceedAfterInit.
                                    checkAppVersion();

                                } else
                                    proceedAfterInit();
                            } else
                                proceedAfterInit();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while parsing or storing falls back to
                            // proceedAfterInit. If config was already set, checkAppVersion may
                            // still use it.
                            proceedAfterInit();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // A network failure takes the same fallback as a bad reply.
                        proceedAfterInit();
                    }
                });
    }

    /**
     * Without stored initial data the app cannot continue, so the snackbar offers a retry. A null
     * dataHelper skips this test.
     */
    private void proceedAfterInit() {
        if (dataHelper != null && dataHelper.getInitialData() == null)
            snackbar.show();
        else
            checkAppVersion();
    }


    // Compares the installed version with the latest one; a major or minor change forces the update
    private void checkAppVersion() {
        // If the package lookup fails, versionName stays empty, and the check below then reads it
        // as 0.0.0.
        String versionName = "";
        PackageManager pManager = getApplicationContext().getPackageManager();
        try {
            PackageInfo pInfo = pManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Versions that match ignoring case, or a missing config, go straight home. Missing parts
        // count as 0, so "2.0" reads as 2.0.0; each part present must be a number.
        if (config != null && !versionName.equalsIgnoreCase(config.getLatestVersion())) {
            // Appending ".0.0.0" pads short names, and only the first three parts are read.
            // Example: installed "2.1" gives 2, 1, 0 and latest "2.3.1" gives 2, 3, 1.
            StringTokenizer stringTokenizer1 = new StringTokenizer(versionName + ".0.0.0", ".");
            String vm1 = stringTokenizer1.nextToken(), vd1 = stringTokenizer1.nextToken(), vy1 = stringTokenizer1.nextToken();
            StringTokenizer stringTokenizer2 = new StringTokenizer(config.getLatestVersion() + ".0.0.0", ".");
            String vm2 = stringTokenizer2.nextToken(), vd2 = stringTokenizer2.nextToken(), vy2 = stringTokenizer2.nextToken();
            // The first part that differs decides whether the latest version is newer.
            int majorOrder = Integer.valueOf(vm1).compareTo(Integer.valueOf(vm2)), minorOrder = Integer.valueOf(vd1).compareTo(Integer.valueOf(vd2));
            // Continuing the example: the majors tie and minor 1 < 3, so the latest is newer and
            // the dialog is shown. Installed 2.1.0 against 2.1.4 also shows it, without forcing.
            // An installed version newer than the latest goes home.
            if (majorOrder < 0 || majorOrder == 0 && (minorOrder < 0 ||
                    minorOrder == 0 && Integer.valueOf(vy1) < Integer.valueOf(vy2))) {
                // Forcing is decided on the text of the parts: any change in the first two parts
                // forces the update, while a change in the third part alone does not.
                if (!vm1.equalsIgnoreCase(vm2) || !vd1.equalsIgnoreCase(vd2)) {
                    forceUpdate = true;
                }

                final VersionUpdateDialogFragment dialog = new VersionUpdateDialogFragment();
                dialog.setListener(new UpdateDialogListener() {
                    @Override
                    public void onUpdateClick() {
                        // Opens the store listing for this package name.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                        startActivity(intent);
                    }

                    @Override
                    public void onCloseClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onDismissed() {

                        // A forced update closes the app when the dialog goes away, so the app
                        // does not reach home; an optional update continues home.
                        if (forceUpdate) {
                            finish();
                        } else {
                            goToHome();
                        }
                    }
                });
                if (forceUpdate)
                    dialog.setForceUpdate(true);
                dialog.show(getSupportFragmentManager(), "");
            } else {
                goToHome();
            }
        } else {
            goToHome();
        }
    }

    /**
     * Finishing removes the splash screen, so pressing back from home does not return here.
     */
    private void goToHome() {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }

}
