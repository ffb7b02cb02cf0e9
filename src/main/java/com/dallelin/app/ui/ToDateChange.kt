/*
 * Wraps the to-date callback in a lambda passing each Long unchanged.
 */
package com.dallelin.app.ui

private fun toDateChange(onToDateChange: (Long) -> Unit): (Long) -> Unit = { onToDateChange(it) }
