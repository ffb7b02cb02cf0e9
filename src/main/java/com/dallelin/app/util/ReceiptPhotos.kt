package com.dallelin.app.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Helpers for capturing a receipt/bill photo.
 *
 * The photo is saved into the app's private cache and exposed to the camera
 * through a [FileProvider] content Uri.
 */
object ReceiptPhotos {

    /** Creates a fresh destination file + content Uri for the camera to write into. */
    fun newCaptureUri(context: Context): Uri {
        val dir = File(context.cacheDir, "receipts").apply { mkdirs() }
        // Names use the current millisecond, so two calls in the same millisecond get the same
        // file.
        val file = File(dir, "receipt_${System.currentTimeMillis()}.jpg")
        // The authority must match this app's declared FileProvider, and the receipts folder must
        // be in its configured paths, or this throws.
        return FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )
    }
}
