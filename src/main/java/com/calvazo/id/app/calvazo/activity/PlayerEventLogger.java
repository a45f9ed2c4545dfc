/*
 * Writes player callbacks to the debug log under the "EventLogger" tag. Loading, state, timeline
 * and position changes go out as debug lines, while player, DRM and load failures go out as errors
 * with their exception attached. Only the track callback reads shared state: it asks the
 * trackSelector given at construction for its current mapping.
 */
package com.calvazo.id.app.calvazo.activity;

import android.util.Log;

import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.f.c_2;
import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.source.n;

import java.io.IOException;

/**
 * Logs the player's events, its track mapping and the load and DRM errors of its sources.
 */
class PlayerEventLogger implements e_2.a_2, com.google.android.exoplayer2.a.d,
        com.google.android.exoplayer2.i.e, com.google.android.exoplayer2.metadata.e.a_2,
        com.google.android.exoplayer2.drm.a_2.a_3, com.google.android.exoplayer2.source.a {

    private static final String TAG = "EventLogger";
    /**
     * playbackState is used directly as an index into this array, so it must be 0 to 4, and each
     * value logs as one letter.
     */
    private static final String[] STATES = {"?", "I", "B", "R", "E"};

    private final c_2 trackSelector;

    PlayerEventLogger(c_2 trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void a(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + playWhenReady + ", " + STATES[playbackState] + "]");
    }

    @Override
    public void a(r timeline, Object manifest) {
        Log.d(TAG, "timeline [windows=" + timeline.getWindowCount() + "]");
    }

    @Override
    public void a(n trackGroups, com.google.android.exoplayer2.f.g trackSelections) {
        com.google.android.exoplayer2.f.e.a_2 mappedTrackInfo = trackSelector.a();
        StringBuilder tracks = new StringBuilder("tracks [");
        // Because the null check sits in the loop condition, a missing mapping logs an empty
        // "tracks []". Otherwise the b field of each entry is joined with commas.
        for (int i = 0; mappedTrackInfo != null && i < mappedTrackInfo.a; i++) {
            tracks.append(i == 0 ? "" : ", ").append(mappedTrackInfo.a(i).b);
        }
        Log.d(TAG, tracks.append("]").toString());
    }

    @Override
    public void a(d_2 e) {
        Log.e(TAG, "playerFailed", e);
    }

    @Override
    public void a() {
        Log.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void a(Exception e) {
        Log.e(TAG, "drmSessionManagerError", e);
    }

    @Override
    public void a(IOException error) {
        Log.e(TAG, "loadError", error);
    }
}
