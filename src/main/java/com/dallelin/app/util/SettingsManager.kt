/*
 * Persists the app's user settings in one preferences DataStore and exposes each setting as a Flow
 * to observe plus suspend setters and one-shot getters. Readers map the current preference
 * snapshot to a typed value and fall back to a fixed default when the key is unset. Writers go
 * through DataStore edit, and settings that belong together (auth result, names, FX rate and
 * timestamp) are written in a single edit. The theme is also mirrored into a volatile in-memory
 * field so callers can read it without suspending. The PIN is never stored; only its SHA-256 hex
 * digest is.
 */
package com.dallelin.app.util

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.dallelin.app.ui.theme.AppThemeOption
import java.security.MessageDigest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/** The app's one preferences DataStore, file "settings". */
val Context.dataStore by preferencesDataStore(name = "settings")

/**
 * Handles all DataStore preferences: theme, font scale, hibernate, cached auth.
 */
object SettingsManager {

    // These key name strings are what is persisted on disk, so renaming one makes existing stored
    // values unreachable and the reader falls back to its default.
    internal val THEME_KEY = stringPreferencesKey("app_theme")
    internal val FONT_SCALE_KEY = floatPreferencesKey("font_scale")
    internal val HIBERNATE_KEY = booleanPreferencesKey("hibernate_mode")
    internal val BUDGET_CAPS_ENABLED_KEY = booleanPreferencesKey("budget_caps_enabled")
    internal val OFFERED_FULL_HISTORY_SCAN_KEY = booleanPreferencesKey("offered_full_history_scan")
    internal val AUTH_AUTHORIZED_KEY = booleanPreferencesKey("auth_authorized")
    // Stores -1 when no expiry is given, because a preferences key cannot hold null.
    internal val AUTH_EXPIRES_AT_KEY = longPreferencesKey("auth_expires_at")
    internal val AUTH_GRACE_DAYS_KEY = longPreferencesKey("auth_grace_days")

    // Only two SIM slots have keys; see simLabelFlow for how a slot number picks one.
    private val SIM_LABEL_0_KEY = stringPreferencesKey("sim_label_0")
    private val SIM_LABEL_1_KEY = stringPreferencesKey("sim_label_1")

    // Defaults to enabled.
    internal val SIM_LABELS_ENABLED_KEY = booleanPreferencesKey("sim_labels_enabled_v2")

    internal val APP_LOCK_KEY = booleanPreferencesKey("app_lock_enabled")
    // Holds the 64-character lowercase hex digest from hashPin, never the raw PIN.
    internal val APP_PIN_HASH_KEY = stringPreferencesKey("app_pin_hash")

    internal val PREFERRED_NAME_KEY = stringPreferencesKey("preferred_name")
    internal val FIRST_NAME_KEY = stringPreferencesKey("first_name")
    internal val LAST_NAME_KEY = stringPreferencesKey("last_name")

    // Theme — cached in memory so it can be read without suspending.
    // Falls back to SYSTEM until the theme is set or the Flow emits.
    @Volatile internal var cachedThemeOption: AppThemeOption = AppThemeOption.SYSTEM

    internal val SETUP_COMPLETE_KEY = booleanPreferencesKey("first_launch_setup_complete")

    // Returns the last theme seen by setTheme or by a collected themeFlow, or SYSTEM if neither
    // has run yet.
    fun getCachedThemeOption(): AppThemeOption = cachedThemeOption

    // The cache is updated in onEach, so it only follows disk changes while someone is collecting
    // this Flow.
    fun themeFlow(context: Context): Flow<AppThemeOption> {
        return context.dataStore.data
            .map { prefs ->
                val name = prefs[THEME_KEY]
                // A missing key or a stored name that matches no AppThemeOption entry both yield
                // SYSTEM instead of throwing.
                AppThemeOption.entries.firstOrNull { it.name == name } ?: AppThemeOption.SYSTEM
            }
            .onEach { cachedThemeOption = it }
    }

    // Values are clamped on write by setFontScale, so the stored scale stays within
    // MIN_FONT_SCALE..MAX_FONT_SCALE and the default is 1.0 when unset.
    fun fontScaleFlow(context: Context): Flow<Float> {
        return context.dataStore.data
            .map { prefs -> prefs[FONT_SCALE_KEY] ?: DEFAULT_FONT_SCALE }
    }

    /** Flow of hibernate mode state. */
    fun hibernateFlow(context: Context): Flow<Boolean> {
        return context.dataStore.data
            .map { prefs -> prefs[HIBERNATE_KEY] ?: false }
    }

    suspend fun isHibernating(context: Context): Boolean {
        // Takes only the first snapshot; if the Flow completes empty, firstOrNull gives null and
        // the result is false.
        return context.applicationContext.dataStore.data
            .map { prefs -> prefs[HIBERNATE_KEY] ?: false }
            .firstOrNull() ?: false
    }

    suspend fun setTheme(context: Context, theme: AppThemeOption) {
        // The cache is set before the write, so getCachedThemeOption returns the new theme at
        // once, even if the edit is still running or then fails.
        cachedThemeOption = theme
        context.dataStore.edit { prefs ->
            prefs[THEME_KEY] = theme.name
        }
    }

    suspend fun setFontScale(context: Context, scale: Float) {
        context.dataStore.edit { prefs ->
            prefs[FONT_SCALE_KEY] = scale.coerceIn(MIN_FONT_SCALE, MAX_FONT_SCALE)
        }
    }

    const val MIN_FONT_SCALE = 0.85f
    const val MAX_FONT_SCALE = 1.4f
    const val DEFAULT_FONT_SCALE = 1.0f

    suspend fun setHibernate(context: Context, hibernate: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[HIBERNATE_KEY] = hibernate
        }
    }

    // --- Budget caps master switch -----------------------------------------
    // Defaults to ON.

    fun budgetCapsEnabledFlow(context: Context): Flow<Boolean> {
        // An unset key counts as enabled, so caps are on until the user turns them off.
        return context.dataStore.data.map { it[BUDGET_CAPS_ENABLED_KEY] ?: true }
    }

    suspend fun isBudgetCapsEnabled(context: Context): Boolean {
        return context.applicationContext.dataStore.data.map { it[BUDGET_CAPS_ENABLED_KEY] ?: true }.firstOrNull() ?: true
    }

    suspend fun setBudgetCapsEnabled(context: Context, enabled: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[BUDGET_CAPS_ENABLED_KEY] = enabled
        }
    }

    // --- First-launch prompt for full history / backup scan ----------------

    suspend fun hasOfferedFullHistoryScan(context: Context): Boolean {
        return context.applicationContext.dataStore.data.map { prefs ->
            prefs[OFFERED_FULL_HISTORY_SCAN_KEY] ?: false
        }.firstOrNull() ?: false
    }

    // The flag is only ever set to true here, so once offered the prompt stays marked as offered.
    suspend fun setOfferedFullHistoryScan(context: Context) {
        context.dataStore.edit { prefs ->
            prefs[OFFERED_FULL_HISTORY_SCAN_KEY] = true
        }
    }

    // --- Cached authorization result (offline grace) -----------------------

    suspend fun cacheAuthorizationResult(
        context: Context,
        authorized: Boolean,
        expiresAtMillis: Long?,
        graceDays: Long
    ) {
        // All three values are written in one edit, so a reader never sees an authorized flag
        // paired with an older expiry or grace period.
        context.dataStore.edit { prefs ->
            prefs[AUTH_AUTHORIZED_KEY] = authorized
            prefs[AUTH_EXPIRES_AT_KEY] = expiresAtMillis ?: -1L
            prefs[AUTH_GRACE_DAYS_KEY] = graceDays
        }
    }

    suspend fun getCachedAuthorization(context: Context): Triple<Boolean, Long?, Long>? {
        val prefs = context.applicationContext.dataStore.data.firstOrNull() ?: return null
        // The authorized flag decides whether anything was ever cached; without it the whole
        // result is null, whatever the other keys hold.
        val authorized = prefs[AUTH_AUTHORIZED_KEY] ?: return null
        // The -1 sentinel is turned back into null, for example a stored -1 gives Triple(true,
        // null, 3) when the grace key is also unset.
        val expiresAt = (prefs[AUTH_EXPIRES_AT_KEY] ?: -1L).let { if (it == -1L) null else it }
        // A missing grace value defaults to 3 days.
        val grace = prefs[AUTH_GRACE_DAYS_KEY] ?: 3L
        return Triple(authorized, expiresAt, grace)
    }

    // --- SIM labels --------------------------------------------------------

    fun simLabelFlow(context: Context, slot: Int): Flow<String> {
        // Slot 0 uses the first key and every other slot number uses the second, while the default
        // text is built from the slot, so slot 2 shows "SIM 3" but reads the slot-1 key.
        val key = if (slot == 0) SIM_LABEL_0_KEY else SIM_LABEL_1_KEY
        val defaultLabel = "SIM ${slot + 1}"
        return context.dataStore.data.map { prefs ->
            prefs[key] ?: defaultLabel
        }
    }

    suspend fun setSimLabel(context: Context, slot: Int, label: String) {
        // Same slot-to-key mapping as simLabelFlow, so any slot other than 0 writes the second
        // label.
        val key = if (slot == 0) SIM_LABEL_0_KEY else SIM_LABEL_1_KEY
        context.dataStore.edit { prefs ->
            prefs[key] = label
        }
    }

    fun simLabelsEnabledFlow(context: Context): Flow<Boolean> {
        // An unset key counts as enabled.
        return context.dataStore.data.map { prefs ->
            prefs[SIM_LABELS_ENABLED_KEY] ?: true
        }
    }

    suspend fun setSimLabelsEnabled(context: Context, enabled: Boolean) {
        context.dataStore.edit { prefs -> prefs[SIM_LABELS_ENABLED_KEY] = enabled }
    }

    // --- App lock ----------------------------------------------------------

    fun appLockFlow(context: Context): Flow<Boolean> {
        return context.dataStore.data.map { prefs ->
            prefs[APP_LOCK_KEY] ?: false
        }
    }

    suspend fun setAppLock(context: Context, enabled: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[APP_LOCK_KEY] = enabled
        }
    }

    fun hasAppPinFlow(context: Context): Flow<Boolean> {
        // A blank stored hash is treated the same as no PIN.
        return context.dataStore.data.map { prefs ->
            !prefs[APP_PIN_HASH_KEY].isNullOrBlank()
        }
    }

    /** Hashes [pin] with a fixed app salt and persists it. */
    suspend fun setAppPin(context: Context, pin: String) {
        context.dataStore.edit { prefs ->
            prefs[APP_PIN_HASH_KEY] = hashPin(pin)
        }
    }

    suspend fun clearAppPin(context: Context) {
        // Removing the key makes hasAppPinFlow emit false and verifyAppPin return false for any
        // input.
        context.dataStore.edit { prefs ->
            prefs.remove(APP_PIN_HASH_KEY)
        }
    }

    /** Returns true if [enteredPin] hashes to the stored value. Returns false
     *  if no PIN has been set. */
    suspend fun verifyAppPin(context: Context, enteredPin: String): Boolean {
        val stored = context.dataStore.data.map { prefs ->
            prefs[APP_PIN_HASH_KEY]
        }.firstOrNull()
        // With no PIN set, every entry fails, including an empty one.
        if (stored.isNullOrBlank()) return false
        // Both sides come from hashPin, so the entered PIN is salted and hashed the same way
        // before the hex strings are compared.
        return stored == hashPin(enteredPin)
    }

    // The PIN is prefixed with a fixed string, encoded as UTF-8 and hashed with SHA-256, giving 32
    // bytes; each byte becomes two lowercase hex digits, so the result is always 64 characters.
    // Changing the prefix or format invalidates every stored PIN.
    internal fun hashPin(pin: String): String {
        val raw = MessageDigest.getInstance("SHA-256")
            .digest("dallelin-pin-$pin".toByteArray())
        return raw.joinToString("") { "%02x".format(it) }
    }

    // --- Name management ---------------------------------------------------

    data class NameInfo(
        val firstName: String,
        val lastName: String,
        val preferredName: String
    )

    fun nameInfoFlow(context: Context): Flow<NameInfo> {
        /**
         * Each unset part comes back as an empty string, so NameInfo fields are never null.
         */
        return context.dataStore.data.map { prefs ->
            NameInfo(
                firstName = prefs[FIRST_NAME_KEY] ?: "",
                lastName = prefs[LAST_NAME_KEY] ?: "",
                preferredName = prefs[PREFERRED_NAME_KEY] ?: ""
            )
        }
    }

    suspend fun setNameInfo(
        context: Context,
        firstName: String,
        lastName: String,
        preferredName: String
    ) {
        // All three names are replaced together in one edit, so passing an empty string clears
        // that part.
        context.dataStore.edit { prefs ->
            prefs[FIRST_NAME_KEY] = firstName
            prefs[LAST_NAME_KEY] = lastName
            prefs[PREFERRED_NAME_KEY] = preferredName
        }
    }

    // --- Setup ---------------------------------------------------------------

    fun hasCompletedSetupFlow(context: Context): Flow<Boolean> {
        // Defaults to false until setSetupComplete runs; nothing here resets it.
        return context.dataStore.data.map { prefs ->
            prefs[SETUP_COMPLETE_KEY] ?: false
        }
    }

    suspend fun setSetupComplete(context: Context) {
        context.dataStore.edit { prefs ->
            prefs[SETUP_COMPLETE_KEY] = true
        }
    }

    // --- Shopping Cycle -------------------------------------------------------

    internal val SHOPPING_CYCLE_ENABLED_KEY = booleanPreferencesKey("shopping_cycle_enabled")

    fun shoppingCycleEnabledFlow(context: Context): Flow<Boolean> {
        // Off unless explicitly enabled.
        return context.dataStore.data.map { prefs ->
            prefs[SHOPPING_CYCLE_ENABLED_KEY] ?: false
        }
    }

    suspend fun setShoppingCycleEnabled(context: Context, enabled: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[SHOPPING_CYCLE_ENABLED_KEY] = enabled
        }
    }

    // --- FX Rate Cache -----------------------------------------------------
    // Cached exchange rate per currency, stored with the time it was saved.

    internal fun fxRateKey(currencyCode: String) =
        doublePreferencesKey("fx_rate_${currencyCode}")

    // Keys are built from the currency code as given, so "usd" and "USD" are stored and read as
    // separate entries.
    internal fun fxRateTimestampKey(currencyCode: String) =
        longPreferencesKey("fx_rate_ts_${currencyCode}")

    suspend fun getCachedFxRate(
        context: Context,
        currencyCode: String
    ): Pair<Double, Long>? {
        // A rate is returned only when both the rate and its timestamp exist; if either is missing
        // the result is null.
        val prefs = context.applicationContext.dataStore.data.firstOrNull() ?: return null
        val rate = prefs[fxRateKey(currencyCode)] ?: return null
        val ts = prefs[fxRateTimestampKey(currencyCode)] ?: return null
        return rate to ts
    }

    suspend fun setCachedFxRate(
        context: Context,
        currencyCode: String,
        rate: Double,
        timestampMillis: Long
    ) {
        // Rate and timestamp are written in one edit so they always describe the same fetch.
        context.dataStore.edit { prefs ->
            prefs[fxRateKey(currencyCode)] = rate
            prefs[fxRateTimestampKey(currencyCode)] = timestampMillis
        }
    }
}
