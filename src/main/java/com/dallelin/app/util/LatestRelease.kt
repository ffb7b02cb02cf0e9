package com.dallelin.app.util

/** The newest published release; [apkDownloadUrl] may be absent. */
data class LatestRelease(
    val tagName: String,
    val htmlUrl: String,
    val apkDownloadUrl: String?,
)
