/*
 * Callbacks through which a video player reports its lifecycle: preparing, prepared, started,
 * paused, buffering, completion, error, retry, submit and load. Every event passes the player
 * except onBufferingUpdate, which passes only a percent.
 */
package com.calvazo.id.app.calvazo.custom.player;

import android.net.Uri;

public interface EasyVideoCallback {

    void onStarted(EasyVideoPlayer player);
    void onPaused(EasyVideoPlayer player);
    void onPreparing(EasyVideoPlayer player);
    void onPrepared(EasyVideoPlayer player);
    void onBufferingUpdate(int percent);
    void onError(EasyVideoPlayer player, Exception e);
    void onCompletion(EasyVideoPlayer player);
    void onRetry(EasyVideoPlayer player);
    void onSubmitted(EasyVideoPlayer player, Uri source);


    void onVideoLoaded(EasyVideoPlayer player, Uri source);
}
