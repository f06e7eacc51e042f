// Stand-in for the video player library: decodes and shows nothing. Its state is real: prepare()
// opens the media URL with an HTTP GET and reports READY or an error, and the position advances
// on SystemClock.uptimeMillis() while ready and playing. Listener calls are posted to the main
// looper; state changes only on the main thread.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private static final int TIMEOUT_MS = 10_000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    /** Bumped by prepare, stop and release, so a stale open result is dropped. */
    private int generation;
    /** Position at clockBaseMs; it advances from there while ready and playing. */
    private long positionMs;
    private long clockBaseMs = SystemClock.uptimeMillis();

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        int openGeneration = ++generation;
        positionMs = 0;
        clockBaseMs = SystemClock.uptimeMillis();
        state = STATE_BUFFERING;
        postStateChanged();
        Uri uri = source.getUri();
        DataSource.Factory factory = source.getDataSourceFactory();
        String userAgent = factory instanceof DefaultHttpDataSourceFactory
                ? ((DefaultHttpDataSourceFactory) factory).getUserAgent() : null;
        Thread opener = new Thread(() -> {
            Exception failure = open(uri, userAgent);
            mainHandler.post(() -> onOpened(openGeneration, uri, failure));
        }, "player-open");
        opener.setDaemon(true);
        opener.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        settlePosition();
        this.playWhenReady = playWhenReady;
        postStateChanged();
    }

    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        this.positionMs = Math.max(0, positionMs);
        clockBaseMs = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady && !released) {
            return positionMs + (SystemClock.uptimeMillis() - clockBaseMs);
        }
        return positionMs;
    }

    /** Back to IDLE; the position is kept. */
    public void stop() {
        if (released) {
            return;
        }
        generation++;
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    /** Ends the player: no further callbacks. */
    public void release() {
        settlePosition();
        released = true;
        generation++;
        state = STATE_IDLE;
        listeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Runs on a background thread; returns null when the GET answered 2xx. */
    private static Exception open(Uri uri, String userAgent) {
        try {
            URLConnection connection = new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) connection;
                http.setRequestMethod("GET");
                try {
                    int code = http.getResponseCode();
                    if (code < 200 || code > 299) {
                        return new IOException("HTTP " + code);
                    }
                } finally {
                    http.disconnect();
                }
            } else {
                try (InputStream in = connection.getInputStream()) {
                    in.read();
                }
            }
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    private void onOpened(int openGeneration, Uri uri, Exception failure) {
        if (released || openGeneration != generation) {
            return;
        }
        if (failure == null) {
            setState(STATE_READY);
            return;
        }
        ExoPlaybackException error =
                new ExoPlaybackException("Unable to open " + uri + ": " + failure.getMessage(), failure);
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        settlePosition();
        state = newState;
        postStateChanged();
    }

    /** Folds the time played so far into positionMs before the state or play flag changes. */
    private void settlePosition() {
        positionMs = getCurrentPosition();
        clockBaseMs = SystemClock.uptimeMillis();
    }

    private void postStateChanged() {
        boolean reportedPlayWhenReady = playWhenReady;
        int reportedState = state;
        mainHandler.post(() -> {
            if (released) {
                return;
            }
            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
            }
        });
    }
}
