// Stand-in for ExoPlayer 2 (not served by any registry here): makes HTTP data sources that share
// a user agent, timeouts and default request headers.
package com.google.android.exoplayer2.upstream

class DefaultHttpDataSourceFactory(
    private val userAgent: String,
    @Suppress("UNUSED_PARAMETER") listener: Any?,
    private val connectTimeoutMillis: Int,
    private val readTimeoutMillis: Int,
    private val allowCrossProtocolRedirects: Boolean
) : DataSource.Factory {

    val defaultRequestProperties = HashMap<String, String>()

    override fun createDataSource(): DataSource {
        val dataSource = DefaultHttpDataSource(userAgent, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects)
        defaultRequestProperties.forEach { (name, value) -> dataSource.setRequestProperty(name, value) }
        return dataSource
    }
}
