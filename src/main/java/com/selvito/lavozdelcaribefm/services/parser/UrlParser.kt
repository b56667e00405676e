package com.selvito.lavozdelcaribefm.services.parser

import java.net.URL

object UrlParser {
    /** The first stream URL that a playlist (.pls, .m3u) lists; any other URL, or one that can't be read, as it is. */
    fun getUrl(url: String): String {
        val path = url.substringBefore('?').lowercase()
        if (!path.endsWith(".pls") && !path.endsWith(".m3u")) return url
        return try {
            URL(url).readText().lines()
                .map { line -> line.trim().let { if (it.startsWith("File", true)) it.substringAfter('=') else it } }
                .firstOrNull { it.startsWith("http") } ?: url
        } catch (e: Exception) {
            url
        }
    }
}
