/*
 * Plays one video with pre-roll and mid-roll IMA ads, a downloaded SRT subtitle overlay, a paged
 * comment list and a pay-per-view purchase gate. onCreate reads the video parameters from the
 * intent or the saved state, wires services, views, ads and the player in that order, and then
 * starts a repeating 100 ms CountDownTimer. That timer is the central state machine: each tick it
 * reads flags that the ad listeners, the lifecycle methods and the public setters write
 * (isPrerollDone, hasVideoStarted, isAdPlaying, youtubeFlag, isMidrollDone, midrollSeekDone) and
 * starts, pauses or seeks the player. loadVideoDetails fetches server details that set autoplay
 * and the subtitle URL and then load comments page 0. A completed Play purchase goes through
 * purchaseVideo and back into loadVideoDetails.
 */
package com.calvazo.id.app.calvazo.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.adapter.VideoDetailAdapter;
import com.calvazo.id.app.calvazo.api.ApiHelper;
import com.calvazo.id.app.calvazo.api.ApiResponse;
import com.calvazo.id.app.calvazo.api.CommentPageResponse;
import com.calvazo.id.app.calvazo.api.DataPlayed;
import com.calvazo.id.app.calvazo.api.InitialDataResponse;
import com.calvazo.id.app.calvazo.api.PointsInfo;
import com.calvazo.id.app.calvazo.api.UserProfile;
import com.calvazo.id.app.calvazo.api.VideoResponse;
import com.calvazo.id.app.calvazo.listener.PurchaseCallback;
import com.calvazo.id.app.calvazo.custom.CustomAppCompatActivity;
import com.calvazo.id.app.calvazo.custom.CustomButton;
import com.calvazo.id.app.calvazo.custom.CustomEditText;
import com.calvazo.id.app.calvazo.custom.CustomImageButton;
import com.calvazo.id.app.calvazo.custom.CustomImageView;
import com.calvazo.id.app.calvazo.custom.CustomRecyclerView;
import com.calvazo.id.app.calvazo.custom.CustomSwipeRefreshLayout;
import com.calvazo.id.app.calvazo.custom.KeyboardDismissListener;
import com.calvazo.id.app.calvazo.custom.LoadingDialog;
import com.calvazo.id.app.calvazo.custom.player.EasyVideoCallback;
import com.calvazo.id.app.calvazo.custom.player.EasyVideoPlayer;
import com.calvazo.id.app.calvazo.custom.subtitle.Caption;
import com.calvazo.id.app.calvazo.custom.subtitle.SrtParser;
import com.calvazo.id.app.calvazo.custom.subtitle.SubtitleTrack;
import com.calvazo.id.app.calvazo.dialog.PurchaseDialogFragment;
import com.calvazo.id.app.calvazo.ima.SampleVideoPlayer;
import com.calvazo.id.app.calvazo.rest.BranchApi;
import com.calvazo.id.app.calvazo.rest.MyApplication;
import com.calvazo.id.app.calvazo.util.AppUtils;
import com.calvazo.id.app.calvazo.util.LayoutConstants;
import com.calvazo.id.app.calvazo.util.ResponseDecoder;
import com.calvazo.id.app.calvazo.util.ResponseParser;
import com.calvazo.id.app.calvazo.util.SessionManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EasyPlayerActivity extends CustomAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, BillingProcessor.IBillingHandler, EasyVideoCallback {

    // Views
    private ViewGroup adContainer;
    private CoordinatorLayout coordinatorLayout;
    private EasyVideoPlayer videoPlayer;
    private CustomRecyclerView commentsList;
    private CustomSwipeRefreshLayout swipeRefresh;
    private LinearLayout fullscreenLayout, adLoadingTop, adLoadingBottom;
    private CustomImageButton backButton;
    private CustomButton postButton;
    private CustomImageView logoView;

    private SampleVideoPlayer sampleVideoPlayer;
    private TextView offlineSubtitleText;
    private Snackbar snackbar;
    private VideoDetailAdapter commentsAdapter;
    private CustomEditText commentInput;
    private LoadingDialog loadingDialog;
    private PublisherAdRequest adRequest;
    private PurchaseDialogFragment purchaseDialog;

    // IMA Ads
    private String analyticsJson, videoId, videoUrl, posterUrl, streamInfo = "", subtitleUrl = "";
    private ImaSdkFactory imaSdkFactory;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    /**
     * Flags shared by the timer, the IMA listeners and the lifecycle methods. isPrerollDone
     * becomes true once the pre-roll ad finishes, fails or is skipped, and only then does the
     * timer start content. hasVideoStarted makes that first start happen once. isAdPlaying makes
     * every tick keep content paused and the ad container visible. subtitlesReady stops the
     * timer's subtitle retries.
     */
    private boolean isAdPlaying = false, isPrerollDone, isMidrollDone, midrollSeekDone, hasVideoStarted,
            isAppPaused, adsEnabled = true, autoPlayEnabled, isReloadVideo = true, subtitlesOn, subtitlesReady;
    /**
     * Wall-clock milliseconds recorded in onPause; 0 means no pending pause. onResume compares it
     * with the current time to decide whether to restart the app.
     */
    private long pauseTime;
    /**
     * youtubeFlag is tri-state. While it is null the timer takes neither ad branch, so content
     * waits for setYoutubeFlag; false requests a pre-roll and allows mid-rolls; true hides all ad
     * views and starts content directly.
     */
    private Boolean youtubeFlag, scrollPending, youtubeSource;
    public SubtitleTrack subtitleTrack;
    private SubtitleLoaderTask subtitleTask;

    /**
     * Boxed counters that the timer changes every 100 ms tick. duration grows on every tick that
     * is not blocked by the purchase dialog. watchMillis grows only while content is actually
     * playing after the pre-roll. elapsedMillis is reset by loadSubtitles and spaces out subtitle
     * retries.
     */
    private Double duration, watchMillis, elapsedMillis;

    private CountDownTimer countDownTimer;

    private Uri videoUri;
    private SessionManager userSession;

    /**
     * Set once from the video's default quality on the first successful details load, guarded by
     * isReloadVideo.
     */
    private int maxResolution = 0;

    /**
     * tickCounter counts timer ticks while the player controls are shown, and is used to auto-hide
     * them.
     */
    private int categoryPosition, shareCount, tickCounter;
    /**
     * Keeps startPurchase from opening a second billing flow; only onBillingError sets it back to
     * false.
     */
    private boolean isPurchasing = false;

    /**
     * Matches captions to the playback position and reschedules itself every 100 ms on the shared
     * handler. Captions are scanned in the map's iteration order: each caption that already ended
     * hides the text, and the first caption whose window holds the position is shown and stops the
     * scan. For example, at 5000 ms with captions 1000–2000 and 4500–6000, the first hides the
     * text and the second shows it. onPause removes this callback before it nulls handler, so the
     * reschedule never runs on a missing handler.
     */
    private Runnable subtitleTick = new Runnable() {
        public void run() {
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                int currentPos = videoPlayer.getCurrentPosition();
                if (subtitleTrack != null && subtitleTrack.captions != null) {

                    for (Caption c : subtitleTrack.captions.values()) {
                        if (currentPos >= c.startTime.millis && currentPos <= c.endTime.millis) {
                            showCaption(c);
                            break;
                        }
                        else if (currentPos > c.endTime.millis) {
                            showCaption(null);
                        }
                    }
                }
            }
            // Reschedules even while paused or without captions, so the loop runs until onPause or
            // onDestroy removes it.
            handler.postDelayed(this, 100);
        }
    };

    BillingProcessor billingProcessor;
    /**
     * Created in the instance initializer, set to null in onPause and recreated in onResume. A
     * null value therefore means the activity is paused.
     */
    private Handler handler;

    {
        // Instance initializer runs before onCreate, so the handler exists and the boxed Double
        // counters are non-null before the timer first does arithmetic on them.
        shareCount = 0;
        duration = 0.0;
        watchMillis = 0.0;
        elapsedMillis = 0.0;
        handler = new Handler();
        scrollPending = false;
        tickCounter = 0;
    }

    /**
     * Reads the video parameters, places the subtitle text above the bottom edge and builds
     * everything else. The init calls depend on their order: initServices needs videoId for the
     * purchase dialog, initViews needs userSession, initAds needs the views from initAdViews, and
     * initPlayer needs the back button and logo found by initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_easy_player);
        // Restored state carries no analytics string, so after a recreation analyticsJson is null
        // and loadVideoDetails takes its activityId "0" branch using the live counters.
        if(savedInstanceState != null){
            videoUrl = savedInstanceState.getString("url");
            posterUrl = savedInstanceState.getString("poster");
            youtubeSource = savedInstanceState.getBoolean("isYoutube");
            videoId = savedInstanceState.getString("videoId");
            isReloadVideo = savedInstanceState.getBoolean("isReloadVideo");
            isPrerollDone = savedInstanceState.getBoolean("isPrerollDone");
            hasVideoStarted = savedInstanceState.getBoolean("hasVideoStarted");
            isAppPaused = savedInstanceState.getBoolean("isAppPaused");
            isMidrollDone = savedInstanceState.getBoolean("isMidrollDone");
            categoryPosition = savedInstanceState.getInt("categoryPosition");
        } else {
            videoUrl = getIntent().getExtras().getString("url", "");
            posterUrl = getIntent().getExtras().getString("poster", "");
            // A missing isYoutube extra means YouTube. openRelatedVideo sets it to false only for
            // CDN items and leaves it absent for YouTube ids.
            youtubeSource = getIntent().getExtras().getBoolean("isYoutube", true);
            videoId = getIntent().getExtras().getString("videoId", "");
            analyticsJson = getIntent().getExtras().getString("analytics", "");
            categoryPosition = getIntent().getExtras().getInt("categoryPosition");

            isPrerollDone = false;
            hasVideoStarted = false;
            isAppPaused = false;
            // Mid-roll starts as done, so the timer's mid-roll window stays inactive until its
            // pre-roll branch sets this to false when it requests the first ad.
            isMidrollDone = true;
        }

        offlineSubtitleText = (TextView) findViewById(R.id.offLine_subtitleText);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) offlineSubtitleText.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager ().getDefaultDisplay().getMetrics (metrics);
        // The subtitle text sits 8% of the screen height above the bottom; for example, a 1920 px
        // tall display gives (int) 153.6 = 153 px.
        int mMarBottom = (int) (metrics.heightPixels * 0.08);
        layoutParams.bottomMargin = mMarBottom;
        if (offlineSubtitleText != null) {
            offlineSubtitleText.setLayoutParams (layoutParams);
        }

        // loadVideoDetails is not called here directly. initViews posts it to the swipe layout, so
        // it runs after onCreate returns and after initPlayer has assigned videoPlayer.
        initServices();
        initViews();
        initAdViews();
        initAds();
        initPlayer();
        startPlaybackTimer();
    }

    /**
     * Releases the billing service and stops both the subtitle loop and the timer, whose onFinish
     * would otherwise restart it indefinitely.
     */
    @Override
    protected void onDestroy() {
        if(billingProcessor != null) billingProcessor.release();
        if (handler != null) handler.removeCallbacks(subtitleTick);
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Pauses content and ads, stops the subtitle loop and drops the handler. The in-flight
     * subtitle download is cancelled only when a handler existed. pauseTime is stamped last, for
     * the one-hour check in onResume.
     */
    @Override
    protected void onPause() {
        if (videoPlayer != null) videoPlayer.pause();
        if (adsManager != null) adsManager.pause();

        if (handler != null) {
            handler.removeCallbacks(subtitleTick);
            handler = null;
            if (subtitleTask != null) subtitleTask.cancel(true);
        }
        isAppPaused = true;
        super.onPause();
        pauseTime = System.currentTimeMillis();
    }

    /**
     * A resume more than one hour (3600000 ms) after a pause restarts the whole app; the pauseTime
     * > 0 test skips the first resume, before any pause. Otherwise it rebuilds the handler,
     * resumes a running ad, or applies the preview gate to content.
     */
    @Override
    protected void onResume() {
        if (System.currentTimeMillis() - pauseTime > 3600000 && pauseTime > 0) {
            restartApp();
        }
        else {
            pauseTime = 0;
            // onPause drops the handler; loaded subtitles tick again on a new one
            if (handler == null) {
                handler = new Handler();
                // The subtitle loop only resumes when a track already loaded; otherwise
                // onPostExecute posts it once the download finishes.
                if (subtitlesReady && subtitleTrack != null) handler.post(subtitleTick);
            }
            if (adsManager != null && isAdPlaying) {
                adsManager.resume();
            }
            else {
                int totalDuration = LayoutConstants.timerMinutes * 60 * 1000;
                // Preview limit in milliseconds. For example, with previewMinutes 5 the limit is
                // 300000, and a position past it seeks back to 270000, pauses and asks for a
                // purchase. This applies only when the server disabled autoplay.
                int seekTime = 60000 * LayoutConstants.previewMinutes;

                if (videoPlayer != null && videoPlayer.isPrepared()) {

                    if (autoPlayEnabled == false &&
                            videoPlayer.getCurrentPosition() > seekTime) {

                        videoPlayer.seekTo(seekTime - 30000);
                        videoPlayer.pause();
                        startPurchase();
                    }
                    else if (isPrerollDone && !videoPlayer.isPlaying()) {
                        videoPlayer.start();
                    }
                }
            }

            isAppPaused = false;
            super.onResume();
        }
    }

    /**
     * The keys must match those read in onCreate; analyticsJson, the counters and the ad or
     * subtitle flags are not saved and start fresh after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("url", videoUrl);
        outState.putString("poster", posterUrl);
        outState.putBoolean("isYoutube", youtubeSource);
        outState.putString("videoId", videoId);
        outState.putBoolean("isReloadVideo", isReloadVideo);
        outState.putBoolean("isPrerollDone", isPrerollDone);
        outState.putBoolean("hasVideoStarted", hasVideoStarted);
        outState.putBoolean("isAppPaused", isAppPaused);
        outState.putBoolean("isMidrollDone", isMidrollDone);
        outState.putInt("categoryPosition", categoryPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the non-view helpers. This activity is the billing handler, so purchase results
     * arrive in onProductPurchased and onBillingError.
     */
    private void initServices() {

        loadingDialog = new LoadingDialog(this);

        billingProcessor = new BillingProcessor(this, "YOUR_PLAY_LICENSE_KEY", this);

        adRequest = new PublisherAdRequest.Builder().build();

        userSession = new SessionManager(this);
        purchaseDialog = new PurchaseDialogFragment();
        purchaseDialog.setVideoId(videoId);
        // A successful purchase and a cancelled one both reload the details with the refresh
        // spinner shown, so the server decides what the user may now watch.
        purchaseDialog.setCallback(new PurchaseCallback() {
            @Override
            public void onPurchaseSuccess() {
                if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
                loadVideoDetails();
            }

            @Override
            public void onPurchaseCancelled() {
                if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
                loadVideoDetails();
            }
        });
    }

    /**
     * Looks up the views, attaches the click handlers and the refresh listener, queues the first
     * details load and loads the logged-in user's avatar.
     */
    private void initViews() {
        fullscreenLayout = (LinearLayout) findViewById(R.id.layout_fs);
        adLoadingTop = (LinearLayout) findViewById(R.id.pb_ads);
        adLoadingBottom = (LinearLayout) findViewById(R.id.pb_ads_2);
        logoView = (CustomImageView) findViewById(R.id.iv_logo);
        commentInput = (CustomEditText) findViewById(R.id.et_comment);
        backButton = (CustomImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new KeyboardDismissListener(getApplicationContext()) {
            @Override
            public void onClicked(View v) {
                onBackPressed();
            }
        });
        postButton = (CustomButton) findViewById(R.id.btn_post);
        postButton.setOnClickListener(new KeyboardDismissListener(getApplicationContext()) {
            @Override
            public void onClicked(View v) {
                // A blank comment (empty after trim) shows an error on the field and sends
                // nothing; otherwise the trimmed text is posted.
                if (commentInput.getText().toString().trim().length() == 0) {
                    Log.d("text 1 : ", "2131361921");
                    commentInput.setError(getString(R.string.empty_edittext));
                }
                else {
                    postComment(commentInput.getText().toString().trim());
                }
            }
        });
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl);

        commentsList = (CustomRecyclerView) findViewById(R.id.rv);
        commentsList.setHasFixedSize(true);
        commentsList.setLayoutManager(new LinearLayoutManager(this));

        swipeRefresh = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(this);
            // Posted so the spinner and the first load run once the layout is attached and
            // onCreate has finished.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
                    loadVideoDetails();
                }
            });
        }

        final CircleImageView profileImage = (CircleImageView) findViewById(R.id.iv_profile);
        // A non-empty login string in the session means a user is logged in. The avatar is loaded
        // as a bitmap into a SimpleTarget and set on the circular image by hand; the placeholder
        // shows until it arrives.
        if (userSession.getLogin().length() > 0) {
            UserProfile user = ResponseParser.parseUserProfile(userSession.getLogin());

            Glide.with(getApplicationContext())
                    .load(user.getAvatarUrl())
                    .asBitmap()
                    .placeholder(R.drawable.ic_profile)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            profileImage.setImageBitmap(resource);
                        }
                    });
        }
    }

    /**
     * Binds the player, which reports back through this activity's EasyVideoCallback methods.
     * Autoplay is turned off so that the timer alone decides when content starts. The timer calls
     * this again when content has not started within its cutoff, so it must be safe to repeat.
     */
    private void initPlayer() {

        videoPlayer = (EasyVideoPlayer) findViewById(R.id.player);
        videoPlayer.setCallback(this);
        videoPlayer.setAutoPlay(false);
        videoPlayer.setParentActivity(this);
        videoPlayer.setBackButton(backButton);
        videoPlayer.setLogo(logoView);
        videoPlayer.setAutoPlayEnabled(true);

        // Non-YouTube sources play the URL directly. For YouTube, the stream URI is resolved once
        // and cached in videoUri, so later calls set the cached URI without extracting again.
        if(!youtubeSource){
            videoPlayer.setSource(Uri.parse(videoUrl));
        } else {
            if (videoUri == null || videoUri.equals(Uri.EMPTY)) {

                YoutubeExtractor extractor = new YoutubeExtractor(videoUrl);
                extractor.extract(new YoutubeExtractor.ExtractionListener() {
                    @Override
                    public void onSuccess(YoutubeExtractor.Result streams) {
                        videoUri = streams.getUri();
                        videoPlayer.setSource(videoUri);
                    }

                    @Override
                    public void onFailure(Error error) {
                        // Extraction failure only shows a no-connection toast; the timer's retry
                        // through initPlayer tries extraction again while videoUri is still unset.
                        try {
                            Log.d("text 2 : ", "2131361956");
                            AppUtils.showToast(getApplicationContext(), getString(R.string.no_internet_connection));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                videoPlayer.setSource(videoUri);
            }
        }
    }

    /**
     * The sample player and the ad container are needed by the ad listeners and by the content
     * progress provider in loadAds.
     */
    private void initAdViews() {
        sampleVideoPlayer = (SampleVideoPlayer) findViewById(R.id.sampleVideoPlayer);
        adContainer = (ViewGroup) findViewById(R.id.videoPlayerWithAdPlayback);
    }

    /**
     * Creates the ads loader and its listeners. A load error, an ad error or the end of the sample
     * content marks the pre-roll done, hides the ad UI and starts content. A loaded manager runs
     * the pause, resume and complete events. The loading indicator is shown here until the first
     * ad or error hides it.
     */
    private void initAds() {

        // Initialize the Google Interactive Media Ads SDK.
        imaSdkFactory = ImaSdkFactory.getInstance();
        adsLoader = imaSdkFactory.createAdsLoader(this);

        // Show the ad loading indicator
        setAdLoadingHidden(false);

        // Add listeners for when ads are loaded and for errors.
        adsLoader.addAdErrorListener (new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                // An ad failure counts as a finished pre-roll, so the timer's start logic does not
                // wait forever for an ad.
                isPrerollDone = true;
                adContainer.setVisibility (View.GONE);
                setAdLoadingHidden(true);
                Log.d("TEXT ", "Ad Error");
                videoPlayer.start();
            }
        });

        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
                // events for ad playback and errors.
                adsManager = adsManagerLoadedEvent.getAdsManager();

                // Attach event and error event listeners.
                adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                    @Override
                    public void onAdError(AdErrorEvent adErrorEvent) {
                        isPrerollDone = true;
                        Log.d("TEXT", "Ad Error: " + adErrorEvent.getError().getMessage());
                        adContainer.setVisibility (View.GONE);
                        setAdLoadingHidden(true);
                        Log.d("TEXT ", "55");
                        videoPlayer.start();
                    }
                });

                adsManager.addAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent event) {

                        switch (event.getType()) {
                            case LOADED:
                                // Starting the ads keeps the loading indicator up until
                                // CONTENT_PAUSE_REQUESTED hides it, once the ad actually takes
                                // over.
                                adsManager.start();

                                setAdLoadingHidden(false);

                                Log.d("text", "Ads: loaded");
                                break;

                            case CONTENT_PAUSE_REQUESTED:
                                Log.d("text", "Ads: pause");
                                // The timer reads isAdPlaying on every tick and pauses content
                                // again, so content stays stopped even if something else starts it
                                // during the ad.
                                isAdPlaying = true;

                                // pause player
                                videoPlayer.pause();
                                adContainer.setVisibility (View.VISIBLE);
                                setAdLoadingHidden(true);
                                break;

                            case CONTENT_RESUME_REQUESTED:
                                Log.d("text", "Ads: resume");
                                isAdPlaying = false;

                                // hide video ad container
                                adContainer.setVisibility (View.GONE);

                                // resume player
                                if (videoPlayer != null && !videoPlayer.isPlaying()) {
                                    videoPlayer.start();

                                }break;

                            case ALL_ADS_COMPLETED:
                                Log.d("text", "Ads: done");

                                // Set the ad loading indicator to invisible
                                setAdLoadingHidden(true);

                                // The manager is destroyed and set to null, so onResume takes its
                                // content branch instead of resuming a finished ad.
                                if (adsManager != null) {
                                    adsManager.destroy();
                                    adsManager = null;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });
                // init() makes the manager emit LOADED, which the listener above answers by
                // starting the ads.
                adsManager.init();
            }
        });

        sampleVideoPlayer.addCompletionListener(new SampleVideoPlayer.CompletionCallback() {
            @Override
            public void onComplete() {
                // notify adsLoader that we finished playing all of the content
                if(adsLoader != null) {
                    // Tells the loader that content ended, then treats the pre-roll as done and
                    // starts the main player.
                    adsLoader.contentComplete();

                    adContainer.setVisibility (View.GONE);
                    setAdLoadingHidden(true);

                    isPrerollDone = true;

                    videoPlayer.start();
                }
            }
        });
    }

    /**
     * Runs the 100 ms tick loop that drives playback. On each tick it pauses while the purchase
     * dialog is open, or starts content after the pre-roll, requests ads, keeps the counters,
     * retries subtitles, hides the controls, enforces ad pauses and applies the preview purchase
     * gate. onFinish restarts the timer, so it repeats until something cancels it.
     */
    private void startPlaybackTimer() {

        int seekTime = 60000 * LayoutConstants.previewMinutes;
        int totalDuration = LayoutConstants.timerMinutes * 60 * 1000;
        // 4000 ms: the delay before initPlayer is retried when content has not started, and half
        // of the subtitle retry spacing (8000 ms).
        final Double prerollCutoff = 4000.0;

        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {

                // While the dialog is visible, the whole tick body is skipped, counters included,
                // so no time accrues during a purchase.
                if (purchaseDialog != null && purchaseDialog.isVisible()) {
                    // pause the main content when Purchase Dialog is shown
                    if (videoPlayer != null) videoPlayer.pause();
                }
                else {
                    // pre-roll ads
                    if (isPrerollDone) {
                        // The first tick after the pre-roll on which the player is prepared and
                        // the app is not paused starts content exactly once.
                        if (hasVideoStarted == false && isAppPaused == false &&
                                videoPlayer != null && videoPlayer.isPrepared()) {

                            hasVideoStarted = true;
                            setAdLoadingHidden(true);
                            videoPlayer.start();
                        }
                        else if (hasVideoStarted == false && getDuration() > prerollCutoff) {
                            initPlayer();
                            setDuration(0.0);
                        }
                    } else {
                        if (youtubeFlag != null) {
                            // Runs only on the first tick after setYoutubeFlag(false): it sets
                            // isPrerollDone true, so the branch is not reached again. It arms the
                            // mid-roll and requests the pre-roll; if ads are disabled, loadAds
                            // hides the ad UI and the next tick starts content.
                            if (youtubeFlag == false) {
                                if (videoPlayer != null) {
                                    videoPlayer.pause();
                                    isPrerollDone = true;
                                    isMidrollDone = false;
                                    Log.d("text 15 : ", "2131361877");
                                    loadAds(getString(R.string.ad_tag_url));
                                }
                            }
                            else {
                                if (adContainer != null) adContainer.setVisibility (View.GONE);
                                if (adLoadingTop != null) adLoadingTop.setVisibility(View.GONE);
                                if (adLoadingBottom != null) adLoadingBottom.setVisibility(View.GONE);

                                if (videoPlayer != null && videoPlayer.isPrepared() && videoPlayer.isPlaying() == false) {
                                    // Without ads, both ad stages are marked done as soon as the
                                    // player is prepared and not playing.
                                    isPrerollDone = true;
                                    isMidrollDone = true;
                                    videoPlayer.start();
                                }
                            }
                        }
                    }

                    // set AutoPlay option
                    if (videoPlayer != null) videoPlayer.setAutoPlayEnabled(autoPlayEnabled);

                    if (youtubeFlag != null) {
                        if (youtubeFlag == false && videoPlayer != null && videoPlayer.getCurrentPosition() > 0) {
                            // Mid-roll window: from half the video's length to 51 s after that.
                            // For example, a 600000 ms video gives 300000–351000. A tick inside
                            // the window only marks the mid-roll done; no ad is requested here.
                            int adStart = videoPlayer.getDuration() / 2;

                            if (videoPlayer.getCurrentPosition() > adStart &&
                                    videoPlayer.getCurrentPosition() < (adStart + 51000) &&
                                    isMidrollDone == false){

                                isMidrollDone = true;
                            }
                        }
                        else {
                            if (adContainer != null) adContainer.setVisibility (View.GONE);
                        }
                    }
                    setDuration(getDuration() + 100.0);
                    elapsedMillis += 100.0;

                    // watchMillis counts only real playback after the pre-roll, and it decides
                    // when the ten-minute mid-roll fires.
                    if(isPrerollDone && hasVideoStarted && !isAppPaused){
                        if(videoPlayer.isPlaying()){
                            watchMillis += 100.0;
                        }
                    }

                    // load subtitle
                    if(org.apache.commons.lang3.StringUtils.isEmpty(subtitleUrl) == false &&
                            subtitlesReady == false && elapsedMillis > prerollCutoff * 2.0) {

                        loadSubtitles();
                    }

                    // hide the player controls after a number of ticks
                    if(videoPlayer != null && videoPlayer.isControlsShown()){
                        tickCounter++;
                        if(tickCounter == LayoutConstants.hideControlsTicks){
                            tickCounter = 0;
                            videoPlayer.hideControls();
                        }
                    }

                    // processing ads if it's playing
                    if(isAdPlaying){
                        if(videoPlayer != null) videoPlayer.pause();
                        if (adContainer != null) adContainer.setVisibility (View.VISIBLE);
                    }
                    else {
                        if(adContainer != null) adContainer.setVisibility (View.GONE);
                    }

                    // start purchase
                    if(midrollSeekDone == false && videoPlayer != null && videoPlayer.isPlaying() &&
                            videoPlayer.getCurrentPosition() > seekTime) {
                        videoPlayer.seekTo(seekTime - 10000);
                        videoPlayer.pause();
                        startPurchase();
                    }

                    // start the midroll ad after 10 minutes of playback since its last appearance
                    if (youtubeFlag != null && youtubeFlag == false &&
                            videoPlayer != null && videoPlayer.isPlaying() && watchMillis > 600000) {

                        Log.d("text 16 : ", "2131361877");
                        loadAds(getString(R.string.ad_tag_url));
                        watchMillis = 0.0;
                    }
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.start();
            }
        }.start();

    }

    /**
     * Switches to another video. It finishes this activity and stops the timer and the player.
     * This video's counters go into the next activity as its "analytics" extra, which its
     * loadVideoDetails then sends with activityId "1".
     */
    public void openRelatedVideo(final InitialDataResponse.VideoItem item) {
        finish();

        int lastSecond = 0;
        if(videoPlayer != null) lastSecond = videoPlayer.getCurrentPosition();

        JSONObject jo = new JSONObject();
        try {
            jo.put("activityId", AppUtils.getHeaderActivityId(this));
            jo.put("videoId", videoId);
            jo.put("duration", getDuration());
            jo.put("nShares", getShareCount());
            jo.put("resolution", "");
            jo.put("lastSecond", lastSecond);
            jo.put("uid", AppUtils.getLoginUserId(this));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        if (countDownTimer != null) countDownTimer.cancel();
        if (videoPlayer != null && videoPlayer.isPlaying()) videoPlayer.pause();
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
        }

        // The portrait poster is preferred; an empty one falls back to the landscape poster.
        final String posterUrl = item.getPosterUrl().length() > 0 ?
                item.getPosterUrl() : item.getPosterLandscapeUrl();

        Intent myIntent = new Intent(getApplicationContext(), EasyPlayerActivity.class);
        // A non-empty YouTube id becomes the url, and the absent isYoutube extra defaults to true
        // in onCreate; otherwise the CDN URL plays directly.
        if(item.getYoutubeId().length() > 0) {
            myIntent.putExtra("url", item.getYoutubeId());
        } else {
            myIntent.putExtra("url", item.getCdnUrl());
            myIntent.putExtra("isYoutube", false);
        }
        myIntent.putExtra("videoId", item.getVideoId());
        myIntent.putExtra("poster", posterUrl);
        myIntent.putExtra("analytics", jo.toString());
        myIntent.putExtra("categoryPosition", categoryPosition);
        // NEW_TASK is required because the intent is started from the application context.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }

    @Override
    public void onRefresh() {
        loadVideoDetails();
    }

    /**
     * Schedules HomeActivity to open 100 ms from now through AlarmManager, then ends the process.
     * FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same request code.
     */
    private void restartApp() {
        Intent mStartActivity = new Intent(getApplicationContext(), HomeActivity.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    /**
     * A hidden details layout means landscape fullscreen, so Back first returns to portrait. Only
     * from portrait does it stop playback, save the playback data and open HomeActivity in the
     * same category with dataPlayed set.
     */
    @Override
    public void onBackPressed() {
        if (fullscreenLayout.isShown() == false) {
            toggleOrientation();
        }
        else {
            if (countDownTimer != null) countDownTimer.cancel();
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
            reportPlayback();
            if (videoPlayer != null) videoPlayer.release();

            Intent myIntent = new Intent(this, HomeActivity.class);
            myIntent.putExtra("categoryPosition", categoryPosition);
            myIntent.putExtra("dataPlayed", true);
            finish();
            openActivity(myIntent);
        }
    }

    /**
     * Stores a DataPlayed record in the session for HomeActivity. Its duration is the tick-based
     * counter, and the last position is the player's current position in milliseconds. videoId is
     * always "-1" here.
     */
    private void reportPlayback() {
        int lastSecond = 0;
        if(videoPlayer != null) lastSecond = videoPlayer.getCurrentPosition();

        ResponseParser.parseVideoResponse(userSession.getHeaderDetailVideo());

        DataPlayed dp = new DataPlayed();
        dp.setActivityId(AppUtils.getHeaderActivityId(this));
        dp.setDuration(getDuration() + "");
        dp.setLastSecond(lastSecond + "");
        dp.setNShares(getShareCount() + "");
        dp.setResolution("");
        dp.setUid(AppUtils.getLoginUserId(this));
        dp.setVideoId("-1");

        userSession.setLastPlayedData(dp);
    }

    /**
     * Keeps the details layout and the player's fullscreen state in step with orientation.
     * onBackPressed and toggleOrientation read that layout's visibility to know the current mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch(newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                Log.d("tag", "Portrait");
                if(videoPlayer != null) fullscreenLayout.setVisibility(View.VISIBLE);
                if(videoPlayer != null) {
                    videoPlayer.setFullscreen(false);
                    videoPlayer.getFullscreenButton().setImageResource(R.drawable.ic_full_screen_filled_100);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.d("tag", "Landscape");
                if(videoPlayer != null) fullscreenLayout.setVisibility(View.GONE);
                if(videoPlayer != null) {
                    videoPlayer.setFullscreen(true);
                    videoPlayer.getFullscreenButton().setImageResource(R.drawable.ic_fullscreen_exit);
                }
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
            default:
                break;
        }
    }

    /**
     * Requests the video details, saves the decoded result in the session, applies autoplay and
     * the subtitle URL, reloads subtitles and then loads comments page 0. Every failure stops the
     * spinner and offers a retry snackbar.
     */
    private void loadVideoDetails() {

        if (snackbar != null && snackbar.isShown()) snackbar.dismiss();

        int lastSecond = 0;
        if (videoPlayer != null) lastSecond = videoPlayer.getCurrentPosition();

        JSONObject jo = new JSONObject();
        try {
            // Without an analytics extra, the live counters are sent with activityId "0". With
            // one, the previous video's values are copied and sent with activityId "1".
            // analyticsJson is never cleared, so each refresh repeats those copied values.
            if (org.apache.commons.lang3.StringUtils.isEmpty(analyticsJson)) {
                jo.put("activityId", "0");
                jo.put("videoId", videoId);
                jo.put("duration", getDuration());
                jo.put("nShares", getShareCount());
                jo.put("resolution", "");
                jo.put("lastSecond", lastSecond);
                jo.put("uid", AppUtils.getLoginUserId(getApplicationContext()));
            }
            else {
                JSONObject json = new JSONObject(analyticsJson);
                jo.put("activityId", "1");
                jo.put("videoId", videoId);
                jo.put("duration", json.get("duration"));
                jo.put("nShares", json.get("nShares"));
                jo.put("resolution", json.get("resolution"));
                jo.put("lastSecond", json.get("lastSecond"));
                jo.put("uid", AppUtils.getLoginUserId(getApplicationContext()));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing application instance means no Retrofit client is available, so the app
        // restarts instead.
        if (MyApplication.getInstance() == null) {
            restartApp();
        }
        else {
            MyApplication.getInstance().getRetrofit().create(BranchApi.class)
                    .fetchIndex(ApiHelper.buildParams(getApplicationContext(), "cli_get_video_details", jo))
                    .enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    try {
                        if (response.isSuccessful()) {
                            if (response.body().getStatus().equalsIgnoreCase("SUCCESS")) {
                                String resultJson = new ResponseDecoder().decode(response.body().getResult().getData());
                                if (userSession != null) {
                                    // save video response
                                    userSession.setHeaderDetailVideo(resultJson);

                                    // parse response
                                    VideoResponse vr = ResponseParser.parseVideoResponse(userSession.getHeaderDetailVideo());

                                    // The default quality is parsed once; a non-numeric value
                                    // throws inside the try and ends in the retry snackbar.
                                    if (isReloadVideo) {
                                        isReloadVideo = false;

                                        String defaultQualityString = vr.getVideo().getDefaultQuality();
                                        maxResolution = Integer.parseInt(defaultQualityString);
                                    }

                                    if(vr != null) {
                                        streamInfo = vr.getVideo().getStreamInfo();
                                        // Only the string "false" (any case) disables autoplay;
                                        // any other value enables it.
                                        autoPlayEnabled = vr.getVideo().getAutoPlay().equalsIgnoreCase("false") ? false : true;
                                        subtitleUrl = vr.getVideo().getSrtUrl();
                                    }

                                    if (videoPlayer != null) {
                                        videoPlayer.setSubtitleEnabled(!org.apache.commons.lang3.StringUtils.isEmpty(subtitleUrl));
                                    }

                                    if (videoPlayer != null) videoPlayer.setAutoPlayEnabled(autoPlayEnabled);

                                    // Every successful details load restarts the subtitle download
                                    // and clears subtitlesReady until it finishes.
                                    loadSubtitles();
                                }

                                userSession.setHeaderDetailVideo(resultJson);
                                // Comments load only after the details succeed, so a failed
                                // details call leaves the old list in place.
                                loadComments(0);
                            }
                            else {
                                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                                showRetrySnackbar(response.body().getResult().getMessage());
                            }
                        }
                        else {
                            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                            Log.d("text 17 : ", "2131362008");
                            showRetrySnackbar(getString(R.string.something_wrong));
                        }
                    }
                    catch (Exception e) {
                        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                        e.printStackTrace();
                        Log.d("text 18 : ", "2131362008");
                        showRetrySnackbar(getString(R.string.something_wrong));
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                    Log.d("text 19 : ", "2131362008");
                    showRetrySnackbar(getString(R.string.something_wrong));
                }
            });
        }
    }

    /**
     * Loads one comment page. Page 0 rebuilds the adapter with an empty Comment as the first row,
     * followed by the server's comments; later pages append and remove the loading row. Each
     * response installs a new load-more listener that carries the next page number and this page's
     * next-page flag.
     */
    private void loadComments(final int pg) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("pg", pg);
            jo.put("videoId", videoId);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        if (MyApplication.getInstance() != null) {
            MyApplication.getInstance().getRetrofit().create(BranchApi.class)
                    .fetchIndex(ApiHelper.buildParams(getApplicationContext(), "cli_get_comments", jo))
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                            // For pages after 0, the loading row that onLoadMore added is removed,
                            // and the adapter may ask for more again.
                            if(pg > 0 && commentsAdapter != null) {
                                commentsAdapter.removeLoadingItem();
                                commentsAdapter.resetLoadingFlag();
                            }

                            try {
                                if (response.isSuccessful()) {
                                    if (response.body().getStatus().equalsIgnoreCase("SUCCESS")) {

                                        String resultJson = new ResponseDecoder().decode(response.body().getResult().getData());
                                        Log.i("BREAK", resultJson);

                                        final CommentPageResponse commentPage = ResponseParser.parseCommentPage(resultJson);

                                        if(pg == 0) {
                                            if (commentsList != null) commentsList.clearOnScrollListeners();
                                            commentsAdapter = new VideoDetailAdapter(
                                                    getApplicationContext(), null, commentsList, EasyPlayerActivity.this, adRequest);
                                            if (commentsList != null) commentsList.setAdapter(commentsAdapter);

                                            List<CommentPageResponse.Comment> comments = new LinkedList<>();
                                            comments.add(new CommentPageResponse.Comment());
                                            comments.addAll(commentPage.getComments());
                                            if (commentsAdapter != null) commentsAdapter.addItems(comments);
                                            // Set after a successful post: once the fresh page 0
                                            // arrives, the list scrolls to position 2.
                                            if (scrollPending) {
                                                scrollPending = false;
                                                if (commentsList != null) commentsList.smoothScrollToPosition(2);
                                            }

                                        } else if(commentsAdapter != null) {
                                            commentsAdapter.addItems(commentPage.getComments());
                                        }

                                        final int nextPage = pg + 1;
                                        if (commentsAdapter != null) {
                                            commentsAdapter.setOnLoadMoreListener(new VideoDetailAdapter.OnLoadMoreListener() {
                                                @Override
                                                public void onLoadMore() {
                                                    // More pages are requested only when the server
                                                    // reported one; the loading row goes in before the
                                                    // request.
                                                    if(commentPage.getNextPage()) {
                                                        commentsAdapter.addLoadingItem();
                                                        loadComments(nextPage);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                            if(commentsAdapter != null) {
                                commentsAdapter.removeLoadingItem();
                                commentsAdapter.resetLoadingFlag();
                            }
                        }
                    });
        }
    }

    /**
     * Posts a comment for a logged-in user, or opens the login screen. The post button stays
     * hidden until the response arrives, which blocks a double submit.
     */
    private void postComment(String comment) {

        if (userSession.getLogin().length() == 0) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
        else {
            postButton.setVisibility(View.INVISIBLE);

            JSONObject jo = new JSONObject();
            try {
                jo.put("commentId", "");
                jo.put("userId", AppUtils.getLoginUserId(getApplicationContext()));
                jo.put("videoId", videoId);
                jo.put("activityId", "1");
                jo.put("title", "");
                jo.put("body", comment);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            MyApplication.getInstance().getRetrofit().create(BranchApi.class)
                    .fetchIndex(ApiHelper.buildParams(getApplicationContext(), "cli_add_comment", jo))
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            postButton.setVisibility(View.VISIBLE);

                            try {
                                if (response.isSuccessful()) {
                                    if (response.body().getStatus().equalsIgnoreCase("SUCCESS")) {
                                        commentInput.setText("");
                                        Log.d("text 4 : ", "2131361880");
                                        AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.add_comment_success));

                                        // A successful post reloads the details, which reloads
                                        // comments page 0 and then scrolls to the newest comment.
                                        scrollPending = true;
                                        if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
                                        loadVideoDetails();
                                    }
                                    else {
                                        Log.d("text 5 : ", "2131361879");
                                        AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.add_comment_fail));
                                    }
                                }
                                else {
                                    Log.d("text 6 : ", "2131361879");
                                    AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.add_comment_fail));
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();

                                Log.d("text 7 : ", "2131361879");
                                AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.add_comment_fail));
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            Log.d("text 8 : ", "2131361879");
                            AppUtils.showShortSnackbar(coordinatorLayout, getString(R.string.add_comment_fail));
                            if (postButton != null) postButton.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Kept in a field so that the next loadVideoDetails can dismiss a snackbar that is still
     * showing; Retry runs the same details load again.
     */
    private void showRetrySnackbar(String message) {

        snackbar = AppUtils.makeSnackbar(coordinatorLayout, message);
        if (snackbar != null) {

            Log.d("text 3 : ", "2131361996");
            snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();

                    if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
                    loadVideoDetails();
                }
            });
            snackbar.show();
        }
    }

    /**
     * Locks the screen to landscape when the details layout is visible, otherwise to portrait.
     * After 5 s the lock is released only if system auto-rotate is on; otherwise the forced
     * orientation stays.
     */
    public void toggleOrientation() {

        if(fullscreenLayout.isShown()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // not used
            }

            public void onFinish() {
                if(AppUtils.isAutoRotateEnabled(getApplicationContext())){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        }.start();
    }

    @Override
    public void onRetry(EasyVideoPlayer player) {
        // Do nothing.
    }

    @Override
    public void onSubmitted(EasyVideoPlayer player, Uri uri) {
        // Do nothing.
    }

    @Override
    public void onVideoLoaded(EasyVideoPlayer player, Uri uri) {
        // Do nothing.
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {
        // Do nothing.
    }

    @Override
    public void onPaused(EasyVideoPlayer player) {
        // Do nothing.
    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {
        // Do nothing.
    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {
        // Do nothing.
    }

    /**
     * Buffering updates are used as a second point, between timer ticks, that keeps content paused
     * while the purchase dialog is open.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        // Dialog is being shown, stop the video
        if( purchaseDialog != null && purchaseDialog.isVisible() && videoPlayer != null){
            videoPlayer.pause();
        }
    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
        // Do nothing.
    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
        // Do nothing.
    }

    /**
     * The billing processor handles its own purchase results first; all other results go to the
     * default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A completed Play purchase is recorded on the server through purchaseVideo.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        purchaseVideo();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Clears the flag so that a later preview overrun can start the purchase flow again.
        isPurchasing = false;
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Do nothing.
    }

    @Override
    public void onBillingInitialized() {
        // Do nothing.
    }

    /**
     * Pauses content, then sends a logged-out user to login. A logged-in user who is not already
     * purchasing gets the dialog (unless it is already added) and a Play billing flow, or a toast
     * when billing is unavailable. It is called by the timer's preview gate and by onResume.
     */
    public void startPurchase() {

        if( videoPlayer != null && videoPlayer.isPlaying()) {
            // stop the main content before showing purchaseDialog
            videoPlayer.pause();
        }

        if (userSession.getLogin().length() == 0) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
        else if(isPurchasing == false) {
            if (!purchaseDialog.isAdded()) purchaseDialog.show(getSupportFragmentManager(), "purchase");
            if (BillingProcessor.isIabServiceAvailable(this)) {
                isPurchasing = true;
                billingProcessor.purchase(this, "com.calvazo.id.app.calvazo.ppv");
            }
            else {
                isPurchasing = false;
                Log.d("text 9 : ", "2131362016");
                AppUtils.showToast(this, getString(R.string.upgrade_playstore));
            }
        }
    }

    /**
     * Records the purchase on the server. On SUCCESS it consumes the Play product so it can be
     * bought again, shows the returned points and expiry, and reloads the details so access is
     * updated.
     */
    private void purchaseVideo() {

        loadingDialog.show();

        JSONObject jo = new JSONObject();
        try {
            jo.put("videoid", videoId);
            jo.put("userid", AppUtils.getLoginUserId(this));
            jo.put("usetoken", "");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        MyApplication.getInstance().getRetrofit().create(BranchApi.class)
                .fetchIndex(ApiHelper.buildParams(this, "cli_purchase_video", jo))
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                        loadingDialog.dismiss();
                        try {
                            if (response.isSuccessful()) {
                                if (response.body().getStatus().equalsIgnoreCase("SUCCESS")) {
                                    billingProcessor.consumePurchase("com.calvazo.id.app.calvazo.ppv");

                                    String resultJson = new ResponseDecoder().decode(response.body().getResult().getData());
                                    PointsInfo pi = ResponseParser.parsePointsInfo(resultJson);
                                    String message = "Your point : " + pi.getPoints() + "\nValid until : " + pi.getExpirationDate();
                                    AppUtils.showToast(getApplicationContext(), message);

                                    if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
                                    loadVideoDetails();
                                }
                                else {
                                    AppUtils.showToast(getApplicationContext(), response.body().getResult().getMessage());
                                }
                            }
                            else {
                                Log.d("text 10 : ", "2131362008");
                                AppUtils.showToast(getApplicationContext(),getString(R.string.something_wrong));
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();

                            Log.d("text 11 : ", "2131362008");
                            AppUtils.showToast(getApplicationContext(),getString(R.string.something_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        if (loadingDialog != null) loadingDialog.dismiss();
                        Log.d("text 12 : ", "2131362008");
                        AppUtils.showToast(getApplicationContext(), getString(R.string.something_wrong));
                    }
                });
    }

    /**
     * An empty subtitle URL marks subtitles ready at once, which stops the timer's retries.
     * Otherwise each call clears readiness and the retry clock and starts a new download.
     */
    private void loadSubtitles() {
        if(org.apache.commons.lang3.StringUtils.isEmpty(subtitleUrl) == false) {
            subtitlesReady = false;
            elapsedMillis = 0.0;
            subtitleTask = new SubtitleLoaderTask();
            subtitleTask.execute();
        }
        else {
            subtitlesReady = true;
        }
    }

    /**
     * Downloads and parses the SRT on a background thread into the shared subtitleTrack field. Any
     * exception is only printed, leaving subtitlesReady false so the timer tries again.
     * onPostExecute runs on the main thread and starts the caption loop.
     */
    public class SubtitleLoaderTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                InputStream inputStream = new URL(subtitleUrl).openStream();
                SrtParser srtParser = new SrtParser();
                subtitleTrack = srtParser.parse("sample.srt", inputStream);
                inputStream.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(subtitleTrack != null){
                if (offlineSubtitleText != null) offlineSubtitleText.setText("");
                subtitlesReady = true;

                // While the activity is paused, handler is null and nothing is posted; onResume
                // starts the loop once subtitlesReady is set.
                if (handler != null) handler.post(subtitleTick);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * A null caption hides the text. Otherwise the HTML-formatted caption text is set, and the
     * view is shown only when the user turned subtitles on.
     */
    public void showCaption(Caption c) {
        if (c == null) {
            if (offlineSubtitleText != null) offlineSubtitleText.setVisibility (View.INVISIBLE);
            return;
        }

        if (offlineSubtitleText != null) offlineSubtitleText.setText(Html.fromHtml(c.text));
        if (subtitlesOn) {
            if (offlineSubtitleText != null) offlineSubtitleText.setVisibility (View.VISIBLE);
        }
        else {
            if (offlineSubtitleText != null) offlineSubtitleText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a new display container and request on each call, for both pre-rolls and mid-rolls.
     * The progress provider reports the sample player's position and reports not-ready during an
     * ad or before a duration is known. With ads disabled, the ad UI is hidden and nothing is
     * requested.
     */
    private void loadAds(String adTagUrl) {

        // Create an AdDisplayContainer.
        AdDisplayContainer adDisplayContainer = imaSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(adContainer);

        // Create the ads request.
        final AdsRequest request = imaSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {

                return (isAdPlaying || sampleVideoPlayer == null || sampleVideoPlayer.getDuration() <= 0) ?
                        VideoProgressUpdate.VIDEO_TIME_NOT_READY :
                        new VideoProgressUpdate(sampleVideoPlayer.getCurrentPosition(),
                                sampleVideoPlayer.getDuration());
            }
        });

        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
        Log.d("TEXT, ", "requestAds");

        if (adsEnabled) {
            if (adsLoader != null) adsLoader.requestAds(request);
        }
        else {
            if (adContainer != null) adContainer.setVisibility (View.GONE);
            setAdLoadingHidden (true);
        }
    }

    /**
     * true hides both loading indicators and false shows them; invalidate makes each one redraw.
     */
    public void setAdLoadingHidden (boolean flag) {
        if (flag) {
            if (adLoadingTop != null) adLoadingTop.setVisibility(View.GONE);
            if (adLoadingBottom != null) adLoadingBottom.setVisibility(View.GONE);
        }
        else {
            if (adLoadingTop != null) adLoadingTop.setVisibility(View.VISIBLE);
            if (adLoadingBottom != null) adLoadingBottom.setVisibility(View.VISIBLE);
        }

        if (adLoadingTop != null) adLoadingTop.invalidate();
        if (adLoadingBottom != null) adLoadingBottom.invalidate();
    }

    /**
     * Clears the current caption text, swaps the CC icon and sets the overlay's visibility; the
     * next subtitle tick fills in the text again.
     */
    public void setSubtitlesOn(boolean state) {
        subtitlesOn = state;

        if (offlineSubtitleText != null) offlineSubtitleText.setText("");

        if (subtitlesOn) {
            if (videoPlayer != null) videoPlayer.getSubtitleButton().setImageResource(R.drawable.ic_cc_selected);
            if (offlineSubtitleText != null) offlineSubtitleText.setVisibility (View.VISIBLE);
        }
        else {
            if (videoPlayer != null) {
                videoPlayer.getSubtitleButton().setImageResource(R.drawable.ic_cc_not_selected);
            }
            if (offlineSubtitleText != null) offlineSubtitleText.setVisibility (View.INVISIBLE);
        }
    }

    public boolean isSubtitlesOn() {
        return subtitlesOn;
    }

    public int getShareCount() {
        return shareCount;
    }

    public Double getDuration() {
        return duration;
    }

    public String getPosterUrl() {
        return posterUrl;
    }


    /**
     * The timer reads this to choose between the ad and no-ad start paths; until it is called,
     * content does not start unless an ad listener starts it.
     */
    public void setYoutubeFlag(Boolean flag) {
        youtubeFlag = flag;
    }

    /**
     * The timer uses this counter both for the initPlayer retry and as the duration sent in
     * analytics and in DataPlayed.
     */
    public void setDuration(Double value) {
        duration = value;
    }

    public void setShareCount(int value) {
        shareCount = value;
    }

    /**
     * true turns off the timer's preview purchase gate; the onResume gate still applies whenever
     * autoplay is off.
     */
    public void setMidrollSeekDone(boolean state) {
        midrollSeekDone = state;
    }

    /**
     * Read only by loadAds; when false, ad requests are skipped and the ad UI is hidden.
     */
    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }
}
