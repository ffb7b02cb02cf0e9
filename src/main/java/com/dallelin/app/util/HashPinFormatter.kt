package com.dallelin.app.util

/**
 * Formats a byte as two lowercase hex digits.
 */
internal object HashPinFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence {
        // Negative bytes print unsigned, always as two digits: 10 gives "0a", -1 gives "ff".
        return "%02x".format(byte)
    }
}
