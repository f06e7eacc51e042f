// Stand-in for the video player library: decodes and shows nothing. Something a player can prepare.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
