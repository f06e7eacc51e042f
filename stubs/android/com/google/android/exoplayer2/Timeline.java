// Stand-in for the video player library: decodes and shows nothing. Media structure (holder).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
