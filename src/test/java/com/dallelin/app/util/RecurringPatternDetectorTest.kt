/*
 * Checks RecurringPatternDetector on evenly and unevenly spaced payments.
 */
package com.dallelin.app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RecurringPatternDetectorTest {
    private val day = 86_400_000L
    private val t0 = 1_700_049_600_000L // noon UTC
    /**
     * Amounts rise by 30 per occurrence: 1,000, 1,030, 1,060, averaging 1,030. The padded
     * description must come back trimmed.
     */
    private fun rent(vararg days: Long, dir: String = "out") =
        days.mapIndexed { i, d -> sampleTx(dir, 1000.0 + i * 30, "Rent", ts = t0 + d * day, description = " Rent ") }

    @Test fun regularMonthlyPaymentFound() {
        val p = RecurringPatternDetector.detectPatterns(rent(0, 30, 60) + sampleTx("out", 5.0, description = "Tea")).single()
        assertEquals("Rent", p.description)
        assertEquals(3, p.occurrenceCount)
        assertEquals(30.0, p.averageIntervalDays, 1e-9)
        assertEquals(1030.0, p.averageAmount, 1e-9)
        assertEquals(t0 + 60 * day, p.lastOccurrenceMillis)
        // The prediction is last occurrence plus average interval: day 60 + 30 = day 90.
        assertEquals(t0 + 90 * day, p.predictedNextMillis)
        assertEquals(30L, RecurringPatternDetector.daysUntilNext(p, t0 + 60 * day))
    }

    @Test fun irregularTooFewOrIncomingIgnored() {
        // Gaps of 10 and 40 days are too irregular; two payments are too few; incoming money is
        // ignored; two payments on the same day are rejected.
        assertTrue(RecurringPatternDetector.detectPatterns(rent(0, 10, 50)).isEmpty())
        assertTrue(RecurringPatternDetector.detectPatterns(rent(0, 30)).isEmpty())
        assertTrue(RecurringPatternDetector.detectPatterns(rent(0, 30, 60, dir = "in")).isEmpty())
        assertTrue(RecurringPatternDetector.detectPatterns(rent(0, 0, 30)).isEmpty())
    }
}
