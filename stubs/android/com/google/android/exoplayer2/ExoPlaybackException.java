// Stand-in for the video player library: decodes and shows nothing. The error a player reports when
// its media can't be opened.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
