package com.TortaRen.ChinaAlbanianNews.util

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

/**
 * Text forms of counts, dates and play times, and the media addresses found in an article's HTML.
 */
object TimeFormatter {

    private const val SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss"

    /**
     * 999 stays "999"; from a thousand on one decimal and "k", e.g. 12345 gives "12.3k".
     */
    fun formatCount(count: Int): String {
        // Locale.US keeps a point as decimal mark; there is no larger unit, so 1500000 gives
        // "1500.0k".
        return if (count < 1000) count.toString() else String.format(Locale.US, "%.1fk", count / 1000f)
    }

    /**
     * The day of a server time "yyyy-MM-dd HH:mm:ss", e.g. "2024-01-05"; other text is kept as it
     * is.
     */
    fun formatDate(date: String): String = reformat(date, "yyyy-MM-dd")

    /**
     * Month, day and minute of a server time, e.g. "01-05 10:30"; other text is kept as it is.
     */
    fun formatTime(time: String): String = reformat(time, "MM-dd HH:mm")

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from an hour on.
     */
    fun format(seconds: Int): String {
        // Negative seconds show as "00:00".
        val s = if (seconds < 0) 0 else seconds
        // E.g. 3725 gives "1:02:05" and 125 gives "02:05".
        return if (s >= 3600) String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
        else String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
    }

    fun extractImageUrls(html: String): List<String> = extractSources(html, "img")

    fun extractVideoUrls(html: String): List<String> = extractSources(html, "video")

    fun extractAudioUrls(html: String): List<String> = extractSources(html, "audio")

    /**
     * The first audio address in the HTML, or "" when it has none.
     */
    fun extractAudioUrl(html: String): String = extractAudioUrls(html).firstOrNull() ?: ""

    private fun reformat(text: String, pattern: String): String {
        return try {
            // A fresh formatter per call, as SimpleDateFormat is not to be shared between threads;
            // parsing is lenient and ignores text after the seconds.
            val date = SimpleDateFormat(SERVER_PATTERN, Locale.US).parse(text) ?: return text
            SimpleDateFormat(pattern, Locale.US).format(date)
        } catch (e: Exception) {
            text
        }
    }

    /**
     * The src of every such tag, and of the source tags inside it, in document order.
     */
    private fun extractSources(html: String, tag: String): List<String> {
        val urls = ArrayList<String>()
        // The optional group takes everything up to the closing tag, so source tags nested inside
        // are searched too.
        val element = Pattern.compile("<$tag\\b[^>]*>(.*?</$tag>)?", Pattern.CASE_INSENSITIVE or Pattern.DOTALL).matcher(html)
        while (element.find()) {
            // Only quoted values count; \b also matches names ending in "-src", such as data-src.
            // Duplicates are kept.
            val src = Pattern.compile("\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE).matcher(element.group())
            while (src.find()) urls.add(src.group(1))
        }
        return urls
    }
}
