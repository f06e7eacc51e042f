// Stand-in for the video player library: decodes and shows nothing. Available tracks (holder).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
