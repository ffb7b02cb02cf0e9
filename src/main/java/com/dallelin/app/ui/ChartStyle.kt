package com.dallelin.app.ui

/**
 * Chart shape to draw: bars or a pie.
 */
enum class ChartStyle { BAR, PIE }
