// Stand-in for ExoPlayer 2 (not served by any registry here): data sources per HLS data type.
package com.google.android.exoplayer2.source.hls

import com.google.android.exoplayer2.upstream.DataSource

fun interface HlsDataSourceFactory {
    fun createDataSource(dataType: Int): DataSource
}
