// Stand-in for the video player library: decodes and shows nothing. Playback speed settings (holder).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
