// Stand-in for the video player library: decodes and shows nothing. Container parsers (holder).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
