/*
 * Wraps the from-date callback in a lambda passing each Long unchanged.
 */
package com.dallelin.app.ui

private fun fromDateChange(onFromDateChange: (Long) -> Unit): (Long) -> Unit = { onFromDateChange(it) }
