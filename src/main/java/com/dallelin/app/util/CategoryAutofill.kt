/*
 * Suggests categories and descriptions for transactions from previously stored ones. loadLookup
 * reads description/category pairs from the database once, and suggest then matches typed text
 * against that in-memory list, so the lookup must be loaded first and reloaded to reflect new
 * rows. suggestForCounterparty queries a counterparty's recent rows directly and returns a
 * suggestion only when one pair clearly dominates. Every comparison uses trimmed, lowercased
 * descriptions.
 */
package com.dallelin.app.util

import android.content.Context
import com.dallelin.app.data.AppDatabase

object CategoryAutofill {

    private fun normalize(s: String): String = s.trim().lowercase()

    suspend fun loadLookup(context: Context): List<Pair<String, String>> {
        val dao = AppDatabase.getInstance(context).transactionDao()
        val all = dao.getDescriptionCategoryPairs()
        // Insertion order follows the rows as returned, and the containsKey check keeps the first
        // category seen for each normalized description; blank descriptions are dropped.
        val map = LinkedHashMap<String, String>()
        for (row in all) {
            val key = normalize(row.description)
            if (key.isNotEmpty() && !map.containsKey(key)) {
                map[key] = row.category
            }
        }
        return map.entries.map { it.key to it.value }
    }

    fun suggest(currentDescription: String, lookup: List<Pair<String, String>>): String? {
        val typed = normalize(currentDescription)
        // Example: "  Ab " normalizes to "ab" (length 2), so no suggestion is made.
        if (typed.length < 3) return null

        // Exact match first, then fall back to a substring match in either direction.
        lookup.firstOrNull { it.first == typed }?.let { return it.second }
        // Example: lookup key "coffee" matches typed "coffee shop", and key "coffee shop" matches
        // typed "coffee"; the earliest entry in list order wins.
        return lookup.firstOrNull { it.first.contains(typed) || typed.contains(it.first) }
            ?.second
    }

    suspend fun suggestForCounterparty(
        context: Context,
        counterparty: String,
    ): CounterpartySuggestion? {
        val dao = AppDatabase.getInstance(context).transactionDao()
        val recent = dao.getRecentDescriptionsForCounterparty(counterparty)
        // Fewer than two recent rows gives no suggestion.
        if (recent.size < 2) return null

        val byDescription = recent
            .groupingBy { normalize(it.description) to it.category }
            .eachCount()
        val best = byDescription.maxByOrNull { it.value } ?: return null
        val (bestKey, bestCount) = best
        val totalOccurrences = recent.size
        // Only suggest when one description/category pair makes up a strict majority.
        if (bestCount.toDouble() / totalOccurrences <= 0.5) return null

        // Returns the stored casing of the description; a match always exists because bestKey was
        // built from these rows.
        val bestSample = recent.first { normalize(it.description) == bestKey.first && it.category == bestKey.second }
        return CounterpartySuggestion(
            description = bestSample.description,
            category = bestKey.second,
            timesSeen = bestCount,
        )
    }

    data class CounterpartySuggestion(
        val description: String,
        val category: String,
        val timesSeen: Int,
    )
}
