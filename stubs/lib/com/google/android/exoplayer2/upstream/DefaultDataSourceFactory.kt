// Stand-in for ExoPlayer 2 (not served by any registry here): reads local files and content
// itself and hands everything else to the network data sources of its base factory.
package com.google.android.exoplayer2.upstream

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class DefaultDataSourceFactory(
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") listener: Any?,
    private val baseDataSourceFactory: DataSource.Factory
) : DataSource.Factory {

    override fun createDataSource(): DataSource = object : DataSource {
        // Unlike the library, asset and data URIs also go to the base factory.
        override fun open(uri: Uri): InputStream = when (uri.scheme) {
            null, "file" -> FileInputStream(uri.path ?: throw IOException("No path in $uri"))
            "content" -> context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
            else -> baseDataSourceFactory.createDataSource().open(uri)
        }
    }
}
