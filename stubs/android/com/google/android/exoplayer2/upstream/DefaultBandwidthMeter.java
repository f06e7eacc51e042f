// Stand-in for the video player library: decodes and shows nothing. Bandwidth estimate (holder).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
