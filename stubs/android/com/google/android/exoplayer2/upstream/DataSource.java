// Stand-in for the video player library: decodes and shows nothing. A source of media bytes.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
