/*
 * Holds a check's verdict, the expiry in millis (null when none applies), and a readable reason.
 */
package com.dallelin.app.util

data class AuthorizationResult(
    val status: AuthorizationStatus,
    val expiresAtMillis: Long?,
    val reason: String
)
