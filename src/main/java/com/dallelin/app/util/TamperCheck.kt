package com.dallelin.app.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import java.security.MessageDigest

/**
 * Verifies that this app build was signed with RT's own release certificate and not
 * re-signed by anyone else. Debug builds always pass; any error during the check counts
 * as not genuine.
 */
object TamperCheck {

    /** SHA-256 fingerprint of the official RT signing certificate. */
    private const val OFFICIAL_SIGNING_FINGERPRINT =
        "2B:7C:6D:6E:26:6D:7E:97:5E:12:E4:5F:E8:03:24:4E:52:1B:C2:4C:AC:50:DC:B3:B5:B1:E6:5C:15:C4:BE:36"

    /**
     * Never throws: a missing certificate or any exception yields false.
     */
    fun isGenuineBuild(context: Context): Boolean {
        return try {
            if (isDebugBuild(context)) return true // debug builds wouldn't match the
            // release fingerprint by design
            val currentFingerprint = currentSigningFingerprint(context) ?: return false
            // Both sides are colon-separated hex pairs; case is ignored.
            currentFingerprint.equals(OFFICIAL_SIGNING_FINGERPRINT, ignoreCase = true)
        } catch (e: Exception) {
            false
        }
    }

    private fun isDebugBuild(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    @Suppress("DEPRECATION") // GET_SIGNATURES and PackageInfo.signatures are needed below API 28
    private fun currentSigningFingerprint(context: Context): String? {
        // API 28+ reads the signing info; older versions fall back to the deprecated signatures
        // field.
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        } else {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        }

        val signatures: Array<android.content.pm.Signature>? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val signingInfo = packageInfo.signingInfo
                if (signingInfo == null) null
                else if (signingInfo.hasMultipleSigners()) signingInfo.apkContentsSigners
                else signingInfo.signingCertificateHistory
            } else {
                packageInfo.signatures
            }

        // Only the first certificate is hashed; a null or empty array returns null, which counts
        // as not genuine.
        val firstSignature = signatures?.firstOrNull() ?: return null
        val digest = MessageDigest.getInstance("SHA-256").digest(firstSignature.toByteArray())
        // Negative bytes format unsigned, e.g. -1 becomes "FF"; 32 digest bytes give 95
        // characters.
        return digest.joinToString(":") { "%02X".format(it) }
    }
}
