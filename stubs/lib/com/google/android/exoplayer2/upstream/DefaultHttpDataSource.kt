// Stand-in for ExoPlayer 2 (not served by any registry here): reads over HTTP with the given user
// agent and request headers.
package com.google.android.exoplayer2.upstream

import android.net.Uri
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class DefaultHttpDataSource(
    private val userAgent: String,
    private val connectTimeoutMillis: Int = 8000,
    private val readTimeoutMillis: Int = 8000,
    private val allowCrossProtocolRedirects: Boolean = false
) : DataSource {

    private val requestProperties = HashMap<String, String>()

    fun setRequestProperty(name: String, value: String) {
        requestProperties[name] = value
    }

    /**
     * This stub opens a Uri and returns the response body as an InputStream, unlike ExoPlayer,
     * whose open takes a DataSpec and returns the length, with bytes then pulled through read.
     */
    override fun open(uri: Uri): InputStream {
        var url = URL(uri.toString())
        // Redirects within one protocol are followed by the connection itself, others here
        for (redirect in 0..20) {
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = connectTimeoutMillis
            connection.readTimeout = readTimeoutMillis
            connection.setRequestProperty("User-Agent", userAgent)
            requestProperties.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            val code = connection.responseCode
            if (code in 300..399 && allowCrossProtocolRedirects) {
                val location = connection.getHeaderField("Location") ?: throw IOException("Redirect without location")
                connection.disconnect()
                url = URL(url, location)
                continue
            }
            if (code !in 200..299) {
                connection.disconnect()
                throw IOException("Response code: $code")
            }
            return connection.inputStream
        }
        throw IOException("Too many redirects")
    }
}
