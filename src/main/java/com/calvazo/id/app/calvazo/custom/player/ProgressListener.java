/*
 * Single-method callback that receives the current playback position and the total duration, both
 * as int milliseconds.
 */
package com.calvazo.id.app.calvazo.custom.player;

public interface ProgressListener {
    void onProgressChanged(int currentMillis, int totalDurationMillis);
}
