/*
 * Hosts a media player whose lifetime follows the activity. onCreate wires up the layout, a
 * process-wide cookie handler and a shared data source factory. The player is built in onStart or
 * onResume and released in onStop or onPause, and the pair used depends on comparing u.a against
 * 23. initializePlayer reads the launching intent for optional DRM extras and for one or several
 * URIs, builds one media source per URI and prepares the player. releasePlayer saves
 * play-when-ready and the resume window and position so the next initializePlayer can seek back. A
 * player error sets needNewSource, which shows the retry button; retry rebuilds only the source
 * while the player still exists.
 */
package com.calvazo.id.app.calvazo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.drm.g;
import com.google.android.exoplayer2.drm.h;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.f.c_2;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.g.f;
import com.google.android.exoplayer2.g.k;
import com.google.android.exoplayer2.h.u;
import com.google.android.exoplayer2.i.e;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.source.c.d;
import com.google.android.exoplayer2.source.i;
import com.google.android.exoplayer2.source.n;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.rest.MyApplication;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.UUID;

/**
 * An activity that plays media using {@link q}.
 */
public class PlayerActivity extends Activity
    implements View.OnClickListener, e_2.a_2, PlaybackControlView.c_2 {

  /**
   * Intent extra keys read by initializePlayer when a new player is built; the UUID extra is
   * parsed with UUID.fromString, and the key request properties are a flat array of name/value
   * pairs.
   */
  public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
  public static final String DRM_LICENSE_URL = "drm_license_url";
  public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
  public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";

  /**
   * ACTION_VIEW takes one URI from the intent data plus an optional EXTENSION_EXTRA;
   * ACTION_VIEW_LIST takes URI_LIST_EXTRA plus an optional parallel EXTENSION_LIST_EXTRA array.
   */
  public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
  public static final String EXTENSION_EXTRA = "extension";

  public static final String ACTION_VIEW_LIST =
          "com.google.android.exoplayer.demo.action.VIEW_LIST";
  public static final String URI_LIST_EXTRA = "uri_list";
  public static final String EXTENSION_LIST_EXTRA = "extension_list";

  /**
   * Static, so one meter is shared by every instance; it goes to the video track selection factory
   * and to any data source factory built with useBandwidthMeter true.
   */
  private static final k BANDWIDTH_METER = new k();
  /**
   * Accepts cookies only from the original server; onCreate installs it as the process-wide
   * CookieHandler default.
   */
  private static final CookieManager DEFAULT_COOKIE_MANAGER;

  static {
    DEFAULT_COOKIE_MANAGER = new CookieManager();
    DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  private Handler handler;
  private SimpleExoPlayerView playerView;
  private LinearLayout controlsRoot;
  private TextView debugTextView;
  private Button retryButton;

  private q player;
  private c_2 trackSelector;
  private com.google.android.exoplayer2.ui.a_2 debugViewHelper;
  private PlayerEventLogger eventLogger;

  private f.a_2 dataSourceFactory;

  /**
   * Set by the error callback and cleared only after a source is prepared; while true the retry
   * button is visible and initializePlayer rebuilds the source even if the player exists.
   */
  private boolean needNewSource;
  private boolean playWhenReady;
  /**
   * A value of -1 means no saved position, and initializePlayer seeks only when it is not -1.
   */
  private int resumeWindow;
  private long resumePosition;

  /**
   * When u.a is below 18 this returns null and initializePlayer goes on with no DRM manager. The
   * properties loop stops at length - 1, so a trailing unpaired entry is ignored; with five
   * entries, pairs (0,1) and (2,3) are added and index 4 is skipped.
   */
  private com.google.android.exoplayer2.drm.c_2<com.google.android.exoplayer2.drm.f> buildDrmSessionManager(
      UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray) throws com.google.android.exoplayer2.drm.k {
    if (u.a < 18) {
      return null;
    }
    h drmCallback =
        new h(licenseUrl, buildHttpDataSourceFactory(false));
    if (keyRequestPropertiesArray != null) {
      for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
        drmCallback.a(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
      }
    }
    return new com.google.android.exoplayer2.drm.a_2<>(uuid, g.a(uuid),
        drmCallback, null, handler, eventLogger);
  }

  // Activity lifecycle

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Auto-play and no resume position, so the first initializePlayer starts the content from its
    // default position.
    playWhenReady = true;
    clearResumePosition();
    dataSourceFactory = buildDataSourceFactory(true);
    handler = new Handler();
    // Only replaces the default when something else is installed, so repeated creations leave the
    // shared manager in place.
    if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
      CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
    }

    setContentView(R.layout.activity_player);
    View rootView = findViewById(R.id.root);
    rootView.setOnClickListener(this);
    controlsRoot = (LinearLayout) findViewById(R.id.controls_root);
    debugTextView = (TextView) findViewById(R.id.debug_text_view);

    retryButton = (Button) findViewById(R.id.retry_button);
    retryButton.setOnClickListener(this);

    playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
    // Controller visibility changes arrive in a(int), which mirrors them onto controlsRoot.
    playerView.setControllerVisibilityListener(this);
    playerView.requestFocus();
  }

  @Override
  public void onNewIntent(Intent intent) {
    // Release first, because releasePlayer overwrites the resume fields; clearing them afterwards
    // makes the new intent start fresh instead of at the old position.
    releasePlayer();
    playWhenReady = true;
    clearResumePosition();
    setIntent(intent);
  }

  @Override
  public void onStart() {
    super.onStart();
    // When u.a is above 23 the player is created here and released in onStop; otherwise onResume
    // and onPause do it.
    if (u.a > 23) {
      initializePlayer();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Also runs when player is still null, for example after initialization in onStart returned
    // early on a DRM error.
    if (u.a <= 23 || player == null) {
      initializePlayer();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (u.a <= 23) {
      releasePlayer();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (u.a > 23) {
      releasePlayer();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // Only the first result is checked; an empty results array counts as a denial, which shows a
    // toast and closes the activity.
    if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      initializePlayer();
    } else {
      showToastForResource(R.string.storage_permission_denied);
      finish();
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    playerView.a();
    // The view's key handler only sees the event when the activity's default dispatch did not
    // consume it.
    return super.dispatchKeyEvent(event) || playerView.a(event);
  }

  // Internal methods

  private void initializePlayer() {
    // Works in two phases: build the player only when none exists, then prepare a source when the
    // player is new or needNewSource is set.
    Intent intent = getIntent();
    boolean needNewPlayer = player == null;
    if (needNewPlayer) {
      boolean preferExtensionDecoders =
          intent.getBooleanExtra(PREFER_EXTENSION_DECODERS, false);

      UUID drmSchemeUuid = intent.hasExtra(DRM_SCHEME_UUID_EXTRA)
          ? UUID.fromString(intent.getStringExtra(DRM_SCHEME_UUID_EXTRA)) : null;
      com.google.android.exoplayer2.drm.c_2<com.google.android.exoplayer2.drm.f> drmSessionManager = null;
      if (drmSchemeUuid != null) {
        String drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL);
        String[] keyRequestPropertiesArray = intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
        try {
          // On failure the method returns before any player is created, so player stays null and
          // onResume will try again.
          drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray);
        } catch (com.google.android.exoplayer2.drm.k e) {
          // Error text choice: u.a below 18 gives the not-supported message, e.a equal to 1 gives
          // the unsupported-scheme message, and anything else gives the unknown message.
          int errorStringId = u.a < 18 ? R.string.error_drm_not_supported
              : (e.a == 1 ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
          showToastForResource(errorStringId);
          return;
        }
      }

      // Extension renderer mode: 0 off, 1 on, 2 prefer extension decoders.
      int extensionRendererMode =
          ((MyApplication) getApplication()).usesExtensions()
              ? (preferExtensionDecoders ? 2 : 1) : 0;
      com.google.android.exoplayer2.f.a_2.a_3 videoTrackSelectionFactory =
              new com.google.android.exoplayer2.f.a_2.a_3(BANDWIDTH_METER);
      trackSelector = new c_2(videoTrackSelectionFactory);
      player = f_2.a(this, trackSelector, new com.google.android.exoplayer2.c_2(),
          drmSessionManager, extensionRendererMode);
      // The activity receives state, track and error callbacks; the logger is registered once per
      // listener type, and the casts pick each overload.
      player.a(this);

      eventLogger = new PlayerEventLogger(trackSelector);
      player.a((e_2.a_2) eventLogger);
      player.a((com.google.android.exoplayer2.a.d) eventLogger);
      player.a((e) eventLogger);
      player.a((com.google.android.exoplayer2.metadata.e.a_2) eventLogger);
      playerView.setPlayer(player);
      // Restores the play-when-ready flag saved by releasePlayer, so a paused player stays paused
      // after recreation.
      player.a(playWhenReady);
      debugViewHelper = new com.google.android.exoplayer2.ui.a_2(player, debugTextView);
      debugViewHelper.b();
    }

    if (needNewPlayer || needNewSource) {
      String action = intent.getAction();
      Uri[] uris;
      String[] extensions;
      if (ACTION_VIEW.equals(action)) {
        uris = new Uri[]{intent.getData()};
        extensions = new String[]{intent.getStringExtra(EXTENSION_EXTRA)};
      } else if (ACTION_VIEW_LIST.equals(action)) {
        String[] uriStrings = intent.getStringArrayExtra(URI_LIST_EXTRA);
        uris = new Uri[uriStrings.length];
        for (int i = 0; i < uriStrings.length; i++) {
          uris[i] = Uri.parse(uriStrings[i]);
        }
        extensions = intent.getStringArrayExtra(EXTENSION_LIST_EXTRA);
        // A missing extension list becomes an all-null array, so buildMediaSource infers each type
        // from its URI.
        if (extensions == null) {
          extensions = new String[uriStrings.length];
        }
      } else {
        // An unknown action leaves the player built but with no source prepared.
        showToast(getString(R.string.unexpected_intent_action));
        return;
      }
      // When u.a(this, uris) returns true nothing is prepared; onRequestPermissionsResult calls
      // initializePlayer again on a granted first result.
      if (u.a(this, uris)) {
        return;
      }
      i[] mediaSources = new i[uris.length];
      for (int i = 0; i < uris.length; i++) {
        mediaSources[i] = buildMediaSource(uris[i], extensions[i]);
      }
      // A single source is used as is; several are wrapped into one, so three URIs give one
      // wrapper holding three sources.
      i mediaSource = mediaSources.length == 1 ? mediaSources[0]
          : new com.google.android.exoplayer2.source.d(mediaSources);
      // The seek must come before preparation; the second argument to prepare is true only when
      // there is no saved position.
      boolean haveResumePosition = resumeWindow != -1;
      if (haveResumePosition) {
        player.a(resumeWindow, resumePosition);
      }
      player.a(mediaSource, !haveResumePosition, false);
      // Cleared only after preparation, so the following button refresh hides the retry button.
      needNewSource = false;
      updateButtonVisibilities();
    }
  }

  private i buildMediaSource(Uri uri, String overrideExtension) {
    // The override extension is prefixed with a dot before lookup; with no override the type comes
    // from the URI itself. Types 0 and 1 also get a second factory built without the meter, next
    // to a wrapper around the shared one. Any other type throws IllegalStateException out of
    // initializePlayer.
    int type = TextUtils.isEmpty(overrideExtension) ? u.b(uri)
        : u.i("." + overrideExtension);
    switch (type) {
      case 0:
        return new com.google.android.exoplayer2.source.dash.c_2(uri, buildDataSourceFactory(false),
                new com.google.android.exoplayer2.source.dash.f.a_2(dataSourceFactory), handler, eventLogger);
      case 1:
        return new d(uri, buildDataSourceFactory(false),
            new com.google.android.exoplayer2.source.c.a_2.a_3(dataSourceFactory), handler, eventLogger);
      case 2:
        return new com.google.android.exoplayer2.source.b.h(uri, dataSourceFactory, handler, eventLogger);
      case 3:
        return new com.google.android.exoplayer2.source.g(uri, dataSourceFactory,
            new com.google.android.exoplayer2.c.c_2(), handler, eventLogger);
      default: {
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
  }

  private void showToast(String message) {
    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
  }

  private void releasePlayer() {
    // A no-op when there is no player, so overlapping lifecycle calls are harmless. State is read
    // before player.c() because the reference is nulled right after.
    if (player != null) {
      debugViewHelper.c();
      debugViewHelper = null;
      playWhenReady = player.b();
      updateResumePosition();
      player.c();
      player = null;
      trackSelector = null;
      eventLogger = null;
    }
  }

  private void updateResumePosition() {
    resumeWindow = player.f();
    // The position is saved only when player.j() is true, and it is clamped to zero or more, so
    // -200 becomes 0; otherwise the window is kept but the position falls back to the sentinel.
    resumePosition = player.j()
        ? Math.max(0L, player.h()) : -9223372036854775807L;
  }

  private void clearResumePosition() {
    resumeWindow = -1;
    // Same sentinel that updateResumePosition uses when it has no position to save.
    resumePosition = -9223372036854775807L;
  }

  /**
   * Returns a new data source factory from the application.
   *
   * @param useBandwidthMeter Whether to pass {@link #BANDWIDTH_METER} to the new factory.
   * @return A new data source factory.
   */
  private f.a_2 buildDataSourceFactory(boolean useBandwidthMeter) {
    return ((MyApplication) getApplication())
        .createDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
  }

  /**
   * Returns a new HTTP data source factory from the application.
   *
   * @param useBandwidthMeter Whether to pass {@link #BANDWIDTH_METER} to the new factory.
   * @return A new HTTP data source factory.
   */
  private com.google.android.exoplayer2.g.q.b_2 buildHttpDataSourceFactory(boolean useBandwidthMeter) {
    return ((MyApplication) getApplication())
        .createHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
  }

  // User controls

  private void updateButtonVisibilities() {
    // Rebuilds the bar from scratch: the retry button is always added first, and track buttons are
    // inserted at childCount - 1 so the retry button stays last.
    controlsRoot.removeAllViews();

    retryButton.setVisibility(needNewSource ? View.VISIBLE : View.GONE);
    controlsRoot.addView(retryButton);

    if (player == null) {
      return;
    }

    com.google.android.exoplayer2.f.e.a_2 mappedTrackInfo = trackSelector.a();
    if (mappedTrackInfo == null) {
      return;
    }

    // Renderers whose mappedTrackInfo.a(i).b is 0 get no button; for the rest, player.a(i) values
    // 1, 2 and 3 pick the label, and any other value skips the button through continue.
    for (int i = 0; i < mappedTrackInfo.a; i++) {
      if (mappedTrackInfo.a(i).b != 0) {
        Button button = new Button(this);
        int label;
        switch (player.a(i)) {
          case 1:
            label = R.string.audio;
            break;
          case 2:
            label = R.string.video;
            break;
          case 3:
            label = R.string.text;
            break;
          default:
            continue;
        }
        button.setText(label);
        // The tag holds the renderer index for the click handler.
        button.setTag(i);
        button.setOnClickListener(this);
        controlsRoot.addView(button, controlsRoot.getChildCount() - 1);
      }
    }
  }

  private void showControls() {
    controlsRoot.setVisibility(View.VISIBLE);
  }

  @Override
  public void a() {
    if (needNewSource) {
      // Keep the resume position current while in the error state.
      updateResumePosition();
    }
  }

  // PlaybackControlView.c_2 implementation

  @Override
  public void a(int visibility) {
    controlsRoot.setVisibility(visibility);
  }

  // e_2.a_2 implementation

  @Override
  public void a(boolean isLoading) {
    // Do nothing.
  }

  @Override
  public void a(boolean playWhenReady, int playbackState) {
    // State 4 forces the controls visible; every state change refreshes the buttons.
    if (playbackState == 4) {
      showControls();
    }
    updateButtonVisibilities();
  }

  @Override
  public void a(r timeline, Object manifest) {
    // Do nothing.
  }

  @Override
  public void a(n trackGroups, com.google.android.exoplayer2.f.g trackSelections) {
    updateButtonVisibilities();
    com.google.android.exoplayer2.f.e.a_2 mappedTrackInfo = trackSelector.a();
    if (mappedTrackInfo != null) {
      // Each check warns on its own, so both toasts can appear for one track change.
      if (mappedTrackInfo.c(2) == 1) {
        showToastForResource(R.string.error_unsupported_video);
      }
      if (mappedTrackInfo.c(1) == 1) {
        showToastForResource(R.string.error_unsupported_audio);
      }
    }
  }

  @Override
  public void a(d_2 e) {
    String errorString = null;
    // Only e.a equal to 1 with a decoder initialization cause gets a specific message. A null c
    // picks between the query, secure-decoder and no-decoder texts; otherwise the instantiation
    // text is used.
    if (e.a == 1) {
      Exception cause = e.b();
      if (cause instanceof com.google.android.exoplayer2.d.b_2.a_2) {
        com.google.android.exoplayer2.d.b_2.a_2 decoderInitializationException = (com.google.android.exoplayer2.d.b_2.a_2) cause;
        if (decoderInitializationException.c == null) {
          if (decoderInitializationException.getCause() instanceof com.google.android.exoplayer2.d.d.b_2) {
            errorString = getString(R.string.error_querying_decoders);
          } else if (decoderInitializationException.b) {
            errorString = getString(R.string.error_no_secure_decoder);
          } else {
            errorString = getString(R.string.error_no_decoder);
          }
        } else {
          errorString = getString(R.string.error_instantiating_decoder);
        }
      }
    }
    if (errorString != null) {
      showToast(errorString);
    }
    needNewSource = true;
    // A behind-live-window error rebuilds the source at once from the default position, and the
    // player is kept. Any other error keeps the position and shows retry and the controls.
    if (isBehindLiveWindow(e)) {
      clearResumePosition();
      initializePlayer();
    } else {
      updateResumePosition();
      updateButtonVisibilities();
      showControls();
    }
  }

  @Override
  @SuppressWarnings("ReferenceEquality")
  public void onClick(View view) {
    // Retry keeps the existing player; needNewSource is true, so only the source is rebuilt and it
    // seeks to the saved position. Every other click does nothing.
    if (view == retryButton) {
      initializePlayer();
    } else if (view.getParent() == controlsRoot && trackSelector.a() != null) {
      // Track buttons have no action yet.
    }
  }

  // Internal methods

  private void showToastForResource(int resourceId) {
    showToast(getString(resourceId));
  }

  private static boolean isBehindLiveWindow(d_2 e) {
    // Only errors with e.a equal to 0 are examined; the cause chain is walked to any depth looking
    // for source.b_2.
    if (e.a != 0) {
      return false;
    }
    Throwable cause = e.a();
    while (cause != null) {
      if (cause instanceof com.google.android.exoplayer2.source.b_2) {
        return true;
      }
      cause = cause.getCause();
    }
    return false;
  }
}
