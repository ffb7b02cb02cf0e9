/*
 * Fetches the latest release from a releases API on the IO dispatcher and turns its JSON into a
 * LatestRelease with the tag, the page URL and the first .apk asset link. It returns null on any
 * non-200 status, any exception or a blank tag. isDifferentBuild then compares a caller's current
 * tag with the fetched one, so callers fetch first and compare second.
 */
package com.dallelin.app.util

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object UpdateChecker {

    private const val API_URL = "https://api.github.com/repos/example-owner/example-repo/releases/latest"

    suspend fun fetchLatestRelease(): LatestRelease? = withContext(Dispatchers.IO) {
        try {
            val conn = URL(API_URL).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.setRequestProperty("Accept", "application/vnd.github+json")
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            // Only HTTP 200 is parsed; a redirect or a rate-limit response disconnects and yields
            // null.
            if (conn.responseCode != 200) {
                conn.disconnect()
                return@withContext null
            }
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val obj    = JSONObject(body)
            val tag    = obj.optString("tag_name", "")
            val html   = obj.optString("html_url", "https://github.com/example-owner/example-repo/releases/latest")
            val assets = obj.optJSONArray("assets")
            // First asset ending in .apk provides the direct download link
            var apkUrl: String? = null
            if (assets != null) {
                for (i in 0 until assets.length()) {
                    val asset = assets.getJSONObject(i)
                    if (asset.optString("name", "").endsWith(".apk")) {
                        apkUrl = asset.optString("browser_download_url", null)
                        break
                    }
                }
            }
            // A missing or blank tag_name makes the result null even if an .apk asset was found.
            if (tag.isBlank()) null else LatestRelease(tag, html, apkUrl)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Both tags must be non-blank, and any string difference counts, so "v1.2" against "1.2"
     * returns true because versions are not ordered.
     */
    fun isDifferentBuild(currentTag: String, latestTag: String): Boolean =
        currentTag.isNotBlank() && latestTag.isNotBlank() && currentTag != latestTag
}
