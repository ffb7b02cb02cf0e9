package com.dallelin.app.util

/** One plain-language observation; [isRisk] flags it as a risk. */
data class Insight(
    val text: String,
    val isRisk: Boolean = false,
)
