// Stand-in for the video player library: decodes and shows nothing. Selected tracks (holder).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
