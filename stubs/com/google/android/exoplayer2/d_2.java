// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// ExoPlaybackException: a is the type, 0 for a source error and 1 for a renderer error.
package com.google.android.exoplayer2;

public class d_2 extends Exception {

    public final int a;

    public d_2(int type, Exception cause) {
        super(cause);
        this.a = type;
    }

    /**
     * The source error.
     */
    public Exception a() {
        // Returns the cause whatever the type, where ExoPlayer checks the type first.
        return (Exception) getCause();
    }

    /**
     * The renderer error.
     */
    public Exception b() {
        return (Exception) getCause();
    }
}
