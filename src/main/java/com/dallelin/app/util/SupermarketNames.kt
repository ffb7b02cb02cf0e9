package com.dallelin.app.util

/**
 * A curated list of known supermarket names: if a transaction's counterparty (merchant name)
 * contains any of these names, RT treats it as a supermarket shop. Both sides are lowercased
 * and stripped of everything but letters and digits before comparing.
 */
object SupermarketNames {

    /**
     * Order matters: matches() returns the first listed name found inside the counterparty, so a
     * counterparty containing two listed names reports the earlier one.
     */
    val KNOWN_NAMES = listOf(
        "Aflose", "Bafagih", "Carrefour", "Chandarana Foodplus", "Cleanshelf", "Eastmatt",
        "Fairlane", "Galmart", "Gilani's Supermarket", "Gravity", "Jeska", "Jumaa", "Karia",
        "Kassmatt", "Katomart", "Khetias", "Kwarematt", "Leestar", "Maathai", "Magunas",
        "Mesora", "Migros", "Muhindi Mweusi", "Naivas", "Ngooni", "Powerstar", "Quick Mart",
        "Samrat", "Shivling", "Tumaini Self Service", "Uchumi", "Uthiru Fair Price",
        "Village Supermarket", "Walk N Shop", "Woolmatt",
    )

    /** Returns the matching known supermarket name, or null if [counterparty] isn't one. */
    fun matches(counterparty: String): String? {
        // Non-letters and non-digits are dropped from both sides, so "QUICK-MART 01" becomes
        // "quickmart01", which contains "quickmart".
        val needle = counterparty.lowercase().replace(Regex("[^a-z0-9]"), "")
        return KNOWN_NAMES.firstOrNull { name ->
            val normalized = name.lowercase().replace(Regex("[^a-z0-9]"), "")
            needle.contains(normalized)
        }
    }
}
