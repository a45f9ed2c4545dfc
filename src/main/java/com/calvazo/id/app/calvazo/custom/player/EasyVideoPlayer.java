/*
 * Plays one source at a time through a MediaPlayer whose video is drawn on a TextureView.
 * setSource builds the player, the MediaPlayer callbacks set or clear the prepared flag, and
 * start, pause, seekTo and stop all check that flag first. While playing, a self-reposting
 * runnable on the view's Handler moves the seek bar and position label. The texture's Surface and
 * the player can arrive in either order, so each side attaches to the other when it appears.
 * setParentActivity must be called before the fullscreen or subtitle buttons are tapped, because
 * their clicks use it directly.
 */
package com.calvazo.id.app.calvazo.custom.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.activity.EasyPlayerActivity;

import java.io.IOException;

/**
 * A MediaPlayer drawn on a TextureView, with controls over it: play/pause, a seek bar with the
 * position and duration, and the fullscreen and subtitle buttons of the player screen. The screen's
 * back button and logo show and hide with the controls. Events go to the EasyVideoCallback.
 */
public class EasyVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Milliseconds between counter refreshes, so the position label updates about ten times a
     * second.
     */
    private static final int UPDATE_INTERVAL = 100;

    /**
     * Created on the thread that builds the view, normally the main thread, so the counter
     * runnable touches the views from that thread.
     */
    private final Handler handler = new Handler();
    private final View controlsFrame;
    private final SeekBar seeker;
    private final TextView positionLabel;
    private final TextView durationLabel;
    private final Button playPauseButton;
    private final ImageButton fullscreenButton;
    private final ImageButton subtitleButton;
    private MediaPlayer player;
    private Surface surface;
    private EasyVideoCallback callback;
    private EasyPlayerActivity parentActivity;
    private View backButton;
    private View logo;
    private Uri source;
    private boolean prepared;
    private boolean autoPlay;
    private boolean autoPlayEnabled;
    /**
     * The parent's height, saved on entering fullscreen and put back on leaving it.
     */
    private int fullscreenRestoreHeight;

    /**
     * Reposts itself every UPDATE_INTERVAL until removeCallbacks stops it. While nothing is
     * prepared it keeps ticking but does not read the player.
     */
    private final Runnable updateCounters = new Runnable() {
        @Override
        public void run() {
            if (prepared) {
                int position = player.getCurrentPosition();
                seeker.setProgress(position);
                positionLabel.setText(PlayerUtils.formatTime(position));
            }
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black fills the frame until the first video frame is drawn.
        setBackgroundColor(0xFF000000);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // The TextureView is added before the controls are inflated, so the FrameLayout draws the
        // controls on top of the video.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.easy_video_player_controls, this, true);
        controlsFrame = findViewById(R.id.controls_frame);
        seeker = (SeekBar) findViewById(R.id.seeker);
        positionLabel = (TextView) findViewById(R.id.position);
        durationLabel = (TextView) findViewById(R.id.duration);
        playPauseButton = (Button) findViewById(R.id.btn_play_pause);
        fullscreenButton = (ImageButton) findViewById(R.id.btn_fullscreen);
        subtitleButton = (ImageButton) findViewById(R.id.btn_subtitle);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPlaying is false while unprepared, and start then returns at once, so taps
                // before preparation do nothing.
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses parentActivity without a null check, so setParentActivity must be called
                // before the user can tap.
                parentActivity.toggleOrientation();
            }
        });
        subtitleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.setSubtitlesOn(!parentActivity.isSubtitlesOn());
            }
        });
        seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The counter runnable and seekTo also call setProgress, and
                // acting on those would seek back to the position just read.
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The subtitle button stays hidden until setSubtitleEnabled(true), and the controls start
        // hidden. The back button and logo are not set yet, so setBackButton and setLogo copy the
        // frame's visibility when they arrive.
        setSubtitleEnabled(false);
        hideControls();
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    /**
     * Whether playback starts as soon as the source is prepared.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Whether playback starts over by itself when the video ends.
     */
    public void setAutoPlayEnabled(boolean autoPlayEnabled) {
        this.autoPlayEnabled = autoPlayEnabled;
    }

    public void setParentActivity(EasyPlayerActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setBackButton(View backButton) {
        this.backButton = backButton;
        backButton.setVisibility(controlsFrame.getVisibility());
    }

    public void setLogo(View logo) {
        this.logo = logo;
        logo.setVisibility(controlsFrame.getVisibility());
    }

    /**
     * Releases any earlier source and prepares this one asynchronously.
     */
    public void setSource(Uri source) {
        // The source is kept for onVideoLoaded. release drops any old player and its counter loop
        // before the new player is built.
        this.source = source;
        release();
        prepared = false;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface later.
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(getContext(), source);
            if (callback != null) {
                callback.onPreparing(this);
            }
            // Returns at once; onPrepared or onError follows through the player's callbacks.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (callback != null) {
                callback.onError(this, e);
            }
        }
    }

    public boolean isPrepared() {
        // player is null after release, so both checks are needed.
        return player != null && prepared;
    }

    public boolean isPlaying() {
        return isPrepared() && player.isPlaying();
    }

    public void start() {
        if (!isPrepared()) {
            return;
        }
        player.start();
        playPauseButton.setText(R.string.pause);
        // Removing the runnable first keeps a single counter loop, even when start is called while
        // already playing.
        handler.removeCallbacks(updateCounters);
        handler.post(updateCounters);
        if (callback != null) {
            callback.onStarted(this);
        }
    }

    public void pause() {
        if (!isPlaying()) {
            return;
        }
        player.pause();
        playPauseButton.setText(R.string.play);
        handler.removeCallbacks(updateCounters);
        if (callback != null) {
            callback.onPaused(this);
        }
    }

    public void stop() {
        if (isPrepared()) {
            player.stop();
            // A stopped MediaPlayer has to be prepared again before it can play. The flag
            // therefore drops, and start does nothing until setSource is called.
            prepared = false;
            playPauseButton.setText(R.string.play);
            handler.removeCallbacks(updateCounters);
        }
    }

    public void release() {
        // Can be called any number of times; with no player it only clears the flag and the
        // counter loop.
        prepared = false;
        handler.removeCallbacks(updateCounters);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void seekTo(int position) {
        if (isPrepared()) {
            player.seekTo(position);
            // The bar and label move now, instead of waiting up to UPDATE_INTERVAL for the next
            // tick.
            seeker.setProgress(position);
            positionLabel.setText(PlayerUtils.formatTime(position));
        }
    }

    public int getCurrentPosition() {
        // Both getters return 0 while unprepared, including after stop or an error.
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : 0;
    }

    public boolean isControlsShown() {
        return controlsFrame.getVisibility() == VISIBLE;
    }

    public void showControls() {
        setControlsVisibility(VISIBLE);
    }

    public void hideControls() {
        setControlsVisibility(GONE);
    }

    /**
     * The back button and logo follow the controls only once they are set; null ones are skipped.
     */
    private void setControlsVisibility(int visibility) {
        controlsFrame.setVisibility(visibility);
        if (backButton != null) {
            backButton.setVisibility(visibility);
        }
        if (logo != null) {
            logo.setVisibility(visibility);
        }
    }

    /**
     * Fullscreen lets the player's frame fill the screen and hides the system bars.
     */
    public void setFullscreen(boolean fullscreen) {
        // Resizes the parent view rather than this one, so the player must sit inside a View
        // parent whose height can change.
        ViewGroup.LayoutParams params = ((View) getParent()).getLayoutParams();
        // The height is saved only when leaving a size other than MATCH_PARENT. A parent of 600 px
        // saves 600 and becomes MATCH_PARENT, and leaving fullscreen sets 600 back. A second
        // fullscreen call does not overwrite the saved value.
        if (fullscreen && params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            fullscreenRestoreHeight = params.height;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (!fullscreen && params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = fullscreenRestoreHeight;
        }
        ((View) getParent()).setLayoutParams(params);
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again. Leaving
        // fullscreen clears all the flags.
        setSystemUiVisibility(fullscreen ? SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY : SYSTEM_UI_FLAG_VISIBLE);
    }

    public ImageButton getFullscreenButton() {
        return fullscreenButton;
    }

    public ImageButton getSubtitleButton() {
        return subtitleButton;
    }

    public void setSubtitleEnabled(boolean enabled) {
        subtitleButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles, so one tap flips the controls once. Returning true there makes
        // the view receive the rest of the gesture, which it then ignores.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (isControlsShown()) {
            hideControls();
        } else {
            showControls();
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        // The bar's max is the duration in milliseconds, the same unit that getCurrentPosition and
        // seekTo use, so progress values pass straight through.
        seeker.setMax(mediaPlayer.getDuration());
        durationLabel.setText(PlayerUtils.formatTime(mediaPlayer.getDuration()));
        positionLabel.setText(PlayerUtils.formatTime(0));
        if (callback != null) {
            callback.onPrepared(this);
            callback.onVideoLoaded(this, source);
        }
        // autoPlay is read when preparation ends, so setting it after setSource but before
        // onPrepared still takes effect.
        if (autoPlay) {
            start();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Scales the buffered percent to the bar: a 200000 ms video at 50 percent gives 100000.
        // The int product stays in range for durations under 21474837 ms.
        seeker.setSecondaryProgress(seeker.getMax() * percent / 100);
        if (callback != null) {
            callback.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The counter loop stops, but prepared stays true, so seekTo(0) and start below can replay
        // the same source.
        handler.removeCallbacks(updateCounters);
        playPauseButton.setText(R.string.play);
        if (callback != null) {
            callback.onCompletion(this);
        }
        if (autoPlayEnabled) {
            seekTo(0);
            start();
        } else {
            showControls();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        if (callback != null) {
            callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Players created later pick this surface up in setSource.
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            // The player lets go of the surface before the surface is released. Returning true
            // lets the TextureView release the SurfaceTexture itself.
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player and stops the counter loop once the view leaves the window.
        release();
    }
}
