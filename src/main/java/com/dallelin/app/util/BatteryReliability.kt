/*
 * Helps keep the app running in the background. It checks whether the app is exempt from battery
 * optimization and can ask for that exemption. detectBrand maps the device's manufacturer and
 * brand strings to an OemBrand. That value picks both the help text from brandInstructions and the
 * screens openOemSettings tries. Both launch methods fall back to the private app-details screen
 * when their first choice can't be started. The object holds no state and reads everything from
 * the context it is given.
 */
package com.dallelin.app.util

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

object BatteryReliability {

    /** True if the app is already exempt from battery optimization (or the power service is unavailable). */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        // The safe cast with the elvis means a missing service, or one that isn't a PowerManager,
        // returns true, so callers treat the app as exempt and won't prompt.
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return true
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * Opens the standard system dialog asking the user to exempt Doh-Sasa from battery
     * optimization, falling back to the app's settings page if the dialog isn't available.
     */
    @SuppressLint("BatteryLife")
    fun requestIgnoreBatteryOptimizations(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                // The "package:" URI names this app's own package, so the system dialog targets
                // this app and not another.
                data = Uri.parse("package:${context.packageName}")
            }
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException reaches the fallback; any other exception from
            // startActivity propagates to the caller.
            openAppSettingsFallback(context)
        }
    }

    /**
     * OTHER is the catch-all for manufacturers that no detectBrand branch matches; each value
     * selects exactly one branch in brandInstructions and in openOemSettings.
     */
    enum class OemBrand { XIAOMI, SAMSUNG, TRANSSION, HUAWEI, OPPO_REALME, VIVO, ONEPLUS, OTHER }

    fun detectBrand(): OemBrand {
        val mfr = Build.MANUFACTURER.lowercase()
        val brand = Build.BRAND.lowercase()
        // The when takes the first branch that matches, so order decides ties, and only the first
        // branch also consults Build.BRAND. For example, a manufacturer of "ExampleCorp"
        // lowercases to "examplecorp", matches nothing and gives OTHER.
        return when {
            mfr.contains("xiaomi") || brand.contains("redmi") || brand.contains("poco") -> OemBrand.XIAOMI
            mfr.contains("samsung") -> OemBrand.SAMSUNG
            // Tecno, Infinix, itel are all Transsion group.
            mfr.contains("tecno") || mfr.contains("infinix") || mfr.contains("itel") -> OemBrand.TRANSSION
            mfr.contains("huawei") || mfr.contains("honor") -> OemBrand.HUAWEI
            mfr.contains("oppo") || mfr.contains("realme") -> OemBrand.OPPO_REALME
            mfr.contains("vivo") -> OemBrand.VIVO
            mfr.contains("oneplus") -> OemBrand.ONEPLUS
            else -> OemBrand.OTHER
        }
    }

    /** Short, plain-language steps specific to this phone's brand, shown as help text in-app. */
    fun brandInstructions(brand: OemBrand): String = when (brand) {
        // This when is an expression over the enum with no else, so adding an OemBrand value fails
        // to compile until it gets text here.
        OemBrand.XIAOMI ->
            "MIUI aggressively kills background apps by default. Tap below, then also check " +
            "Security app → Permissions → Autostart, and enable it for Doh-Sasa."
        OemBrand.SAMSUNG ->
            "Samsung's battery settings can restrict apps not actively in use. Tap below, then " +
            "also check Settings → Battery → Background usage limits, and make sure Doh-Sasa " +
            "isn't in the \"sleeping\" or \"deep sleep\" list."
        OemBrand.TRANSSION ->
            "Tecno, Infinix, and itel phones use a Phone Manager app that aggressively closes " +
            "background apps by default. Tap below, then also open Phone Manager → Protected " +
            "Apps (or App Launch Management), and allow Doh-Sasa to run in the background / " +
            "auto-start."
        OemBrand.HUAWEI ->
            "Tap below, then also check Phone Manager → App Launch, and set Doh-Sasa to " +
            "\"Manage manually\" with Auto-launch, Secondary launch, and Run in background all enabled."
        OemBrand.OPPO_REALME ->
            "Tap below, then also check Settings → Battery → App Battery Management, and allow " +
            "Doh-Sasa to run in the background."
        OemBrand.VIVO ->
            "Tap below, then also check Settings → Battery → Background Power Consumption " +
            "Management, and allow Doh-Sasa."
        OemBrand.ONEPLUS ->
            "Tap below, then also check Settings → Battery → Battery Optimization, and set " +
            "Doh-Sasa to \"Don't optimize\"."
        // These are the steps for the brand whose openOemSettings list is empty, so the button
        // goes straight to the app-details page.
        OemBrand.OTHER ->
            "Tap below to exempt Doh-Sasa from battery optimization, which is usually enough " +
            "on most phones."
    }

    /** Opens the OEM-specific autostart/background-management screen, falling back gracefully. */
    fun openOemSettings(context: Context, brand: OemBrand) {
        // Candidates are tried in the order they are added, so the first add has the highest
        // priority.
        val candidates = mutableListOf<Intent>()
        when (brand) {
            OemBrand.XIAOMI -> candidates += Intent().setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"
            )
            // This brand has two candidates, and the second is started only if the first throws.
            OemBrand.TRANSSION -> {
                candidates += Intent().setClassName(
                    "com.transsion.phonemanager",
                    "com.transsion.phonemanager.MainActivity"
                )
                candidates += Intent().setClassName(
                    "com.itel.filemanager",
                    "com.itel.filemanager.MainActivity"
                )
            }
            OemBrand.HUAWEI -> candidates += Intent().setClassName(
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
            )
            OemBrand.OPPO_REALME -> candidates += Intent().setClassName(
                "com.coloros.safecenter",
                "com.coloros.safecenter.permission.startup.StartupAppListActivity"
            )
            OemBrand.VIVO -> candidates += Intent().setClassName(
                "com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
            )
            // These brands add nothing, so the loop below runs zero times and control reaches the
            // fallback.
            OemBrand.SAMSUNG, OemBrand.ONEPLUS, OemBrand.OTHER -> {
                // No OEM-specific screen; go straight to the app settings fallback.
            }
        }

        // The method returns after the first successful start, so at most one screen opens. Any
        // exception, such as a missing activity or a refused launch, moves on to the next
        // candidate.
        for (intent in candidates) {
            try {
                context.startActivity(intent)
                return
            } catch (_: Exception) {
                // Try the next candidate, or fall through to the app's settings page.
            }
        }
        // This is reached when the list is empty or every candidate threw.
        openAppSettingsFallback(context)
    }

    /**
     * This is shared by both launch methods. Its own catch ends the chain, so a failure here is
     * silently ignored.
     */
    private fun openAppSettingsFallback(context: Context) {
        try {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:${context.packageName}")
                }
            )
        } catch (_: Exception) {
            // Nothing more to try.
        }
    }
}
