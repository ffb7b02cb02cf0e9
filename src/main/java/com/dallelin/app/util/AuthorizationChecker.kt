package com.dallelin.app.util

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Checks whether this install is allowed to use the app.
 * Fetches the authorization record for this install from Firestore. If that
 * fails, the last cached result is used; with no cache, a fresh install gets
 * NEW_INSTALL_GRACE_DAYS after it was first seen before it is blocked.
 */
object AuthorizationChecker {

    // A value starting with REPLACE_WITH disables the remote lookup.
    private const val FIRESTORE_PROJECT_ID = "your-firebase-project-id"

    // Fallback window if the record doesn't specify one.
    private const val DEFAULT_GRACE_DAYS = 3L

    // Window during which a fresh install is trusted without any known record.
    private const val NEW_INSTALL_GRACE_DAYS = 3L

    // Paid check-ins grant access for one year (365 days).
    private const val ONE_YEAR_MILLIS = 365L * 24 * 60 * 60 * 1000

    /** Suspends (network) — call from a coroutine. Network-resilient: if the
     * live fetch fails (offline, timeout, any exception) it falls back to the
     * cached auth from the last successful check, so a field device keeps
     * working. Only with no prior cache does it fall back to the fresh-install
     * grace. */
    suspend fun check(context: Context): AuthorizationResult = withContext(Dispatchers.IO) {
        val installId = InstallIdentity.getOrCreateInstallId(context)

        // Live fetch — on success, cache so a later offline check still works.
        val remote = fetchRemote(installId)
        if (remote != null) {
            SettingsManager.cacheAuthorizationResult(
                context, remote.authorized, remote.expiresAtMillis, remote.graceDays
            )
            return@withContext evaluate(
                remote.authorized, remote.expiresAtMillis, remote.graceDays, System.currentTimeMillis()
            )
        }

        // Fetch failed — offer the app what it knows from the last good check.
        val cached = SettingsManager.getCachedAuthorization(context)
        if (cached != null) {
            val (authorized, expiresAt, graceDays) = cached
            return@withContext evaluate(authorized, expiresAt, graceDays, System.currentTimeMillis())
        }

        // Never authorized on this install yet (and offline) — allow briefly so
        // a fresh install isn't stranded, otherwise block with a clear reason.
        val installed = InstallIdentity.installedAtMillis(context)
        if (installed > 0L && System.currentTimeMillis() - installed < NEW_INSTALL_GRACE_DAYS * 24 * 60 * 60 * 1000) {
            AuthorizationResult(AuthorizationStatus.ALLOWED, null, "New install grace period (offline)")
        } else {
            AuthorizationResult(AuthorizationStatus.BLOCKED, null, "Couldn't verify authorization and no prior valid check-in")
        }
    }

    /** Registers this install in Firestore (`installs/{id}`) with its name and
     * last-seen time. Best-effort; only those two fields are patched. */
    suspend fun registerInstall(context: Context, name: String): Unit = withContext(Dispatchers.IO) {
        if (FIRESTORE_PROJECT_ID.startsWith("REPLACE_WITH")) return@withContext
        try {
            val installId = InstallIdentity.getOrCreateInstallId(context)
            val docUrl = "https://firestore.googleapis.com/v1/projects/$FIRESTORE_PROJECT_ID/" +
                "databases/(default)/documents/installs/$installId" +
                "?updateMask.fieldPaths=name&updateMask.fieldPaths=lastSeenAt"
            val body = JSONObject().put(
                "fields", JSONObject()
                    .put("name", JSONObject().put("stringValue", name))
                    .put("lastSeenAt", JSONObject().put("integerValue", System.currentTimeMillis().toString()))
            )
            val conn = (URL(docUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "PATCH"
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                connectTimeout = 8000; readTimeout = 8000
            }
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
            conn.responseCode // fire-and-forget; outcome not surfaced
        } catch (_: Exception) {
            // Best-effort: failures are ignored.
        }
    }

    private data class RemoteAuth(val authorized: Boolean, val expiresAtMillis: Long?, val graceDays: Long)

    /** Fetch + parse the record, or null on any failure (→ use cache). */
    private fun fetchRemote(installId: String): RemoteAuth? {
        if (FIRESTORE_PROJECT_ID.startsWith("REPLACE_WITH")) return null
        return try {
            val docUrl = "https://firestore.googleapis.com/v1/projects/$FIRESTORE_PROJECT_ID/" +
                "databases/(default)/documents/authorizations/$installId"
            val conn = (URL(docUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"; connectTimeout = 8000; readTimeout = 8000
            }
            if (conn.responseCode != 200) null else {
                val fields = JSONObject(conn.inputStream.bufferedReader().use { it.readText() }).optJSONObject("fields")
                if (fields == null) null else {
                    val authorized = fields.optJSONObject("authorized")?.optBoolean("booleanValue", false) ?: false
                    // A payment check-in (`paid` true + `paidAt` millis)
                    // grants access for one year → derive the expiry from paidAt.
                    val paid = fields.optJSONObject("paid")?.optBoolean("booleanValue", false) ?: false
                    val paidAt = fields.optJSONObject("paidAt")?.optString("integerValue")?.toLongOrNull()
                    val paidExpiry = if (paid && paidAt != null) paidAt + ONE_YEAR_MILLIS else null
                    // Explicit expiresAtMillis wins over the
                    // paid-year expiry; null → payment-derived or open.
                    val expiresAt = fields.optJSONObject("expiresAtMillis")
                        ?.optString("integerValue")?.toLongOrNull() ?: paidExpiry
                    val graceDays = fields.optJSONObject("graceDays")
                        ?.optString("integerValue")?.toLongOrNull() ?: DEFAULT_GRACE_DAYS
                    RemoteAuth(authorized, expiresAt, graceDays)
                }
            }
        } catch (_: Exception) { null }
    }

    /** Pure evaluation of a record against the clock. */
    internal fun evaluate(
        authorized: Boolean,
        expiresAtMillis: Long?,
        graceDays: Long,
        nowMillis: Long
    ): AuthorizationResult {
        if (!authorized) {
            return AuthorizationResult(AuthorizationStatus.BLOCKED, expiresAtMillis, "This install hasn't been authorized")
        }
        if (expiresAtMillis == null) {
            return AuthorizationResult(AuthorizationStatus.ALLOWED, null, "Authorized, no expiry")
        }
        val graceEnd = expiresAtMillis + graceDays * 24 * 60 * 60 * 1000
        return if (nowMillis <= graceEnd) {
            AuthorizationResult(AuthorizationStatus.ALLOWED, expiresAtMillis, "Authorized")
        } else {
            AuthorizationResult(AuthorizationStatus.BLOCKED, expiresAtMillis, "Authorization expired")
        }
    }
}
