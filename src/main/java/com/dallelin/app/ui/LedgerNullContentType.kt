/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.dallelin.app.ui

internal val ledgerNullContentType: (Any?) -> Any? = { null }
