package com.dallelin.app.util

/** How summary data is grouped over time. */
enum class SummaryPeriod { DAILY, WEEKLY, MONTHLY, YEARLY }
