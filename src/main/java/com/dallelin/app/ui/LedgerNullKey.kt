package com.dallelin.app.ui

/**
 * Every row gets the same null type, so all share one reuse pool.
 */
private val ledgerNullContentType: (Any?) -> Any? = { null }
