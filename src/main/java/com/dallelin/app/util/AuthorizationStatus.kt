package com.dallelin.app.util

/** Outcome of an install authorization check. */
enum class AuthorizationStatus { ALLOWED, BLOCKED }
