/*
 * Names two modes, CATEGORY and DESCRIPTION, with no behaviour here.
 */
package com.dallelin.app.ui

enum class BreakdownMode { CATEGORY, DESCRIPTION }
