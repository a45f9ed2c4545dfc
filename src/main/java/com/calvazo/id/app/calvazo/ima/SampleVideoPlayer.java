package com.calvazo.id.app.calvazo.ima;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoView that passes completion on to every callback given to addCompletionListener; this class
 * keeps the platform completion listener slot for itself.
 */
public class SampleVideoPlayer extends VideoView {


    /**
     * Callbacks run in the order added; duplicates are not filtered, so a callback added twice
     * runs twice.
     */
    private final List<CompletionCallback> completionListeners = new ArrayList<>(1);

    /**
     * Creates a new SampleVideoPlayer.
     */
    public SampleVideoPlayer(Context context) {
        super(context);
        initListeners();
    }

    /**
     * Creates a new SampleVideoPlayer.
     */
    public SampleVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    /**
     * Creates a new SampleVideoPlayer.
     */
    public SampleVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    /**
     * Every constructor calls this, so the internal completion and error listeners are installed
     * however the view is created.
     */
    private void initListeners() {
        // The controller is only anchored to this view, not attached as its media controller.
        new MediaController(getContext()).setAnchorView(this);

        // Goes through super because this class's own setOnCompletionListener always throws.
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reset the player and reattach this view's surface.
                mediaPlayer.reset();
                mediaPlayer.setDisplay(getHolder());
                // Callbacks run after the reset, so they see a player that has already been reset.
                for (CompletionCallback listener : completionListeners) {
                    listener.onComplete();
                }
            }
        });

        // Returning true means the platform does not go on to report the error as a completion, so
        // callbacks never fire on an error.
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // true means we handled the error
                return true;
            }
        });
    }

    /**
     * A listener interface to implement when the SampleVideoPlayer completes.
     */
    public interface CompletionCallback {

        void onComplete();
    }


    /**
     * Callbacks cannot be removed. A null one is stored and fails at the next completion.
     */
    public void addCompletionListener(CompletionCallback listener) {
        completionListeners.add(listener);
    }

    /**
     * Always throws, so the listener installed in initListeners can never be replaced.
     */
    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        // Completion is reported through addCompletionListener instead.
        throw new UnsupportedOperationException();
    }
}
