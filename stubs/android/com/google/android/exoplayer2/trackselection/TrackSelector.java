// Stand-in for the video player library: decodes and shows nothing. Track choice (holder).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
