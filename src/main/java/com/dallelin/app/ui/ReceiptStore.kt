package com.dallelin.app.ui

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** Copies a picked or captured receipt image into filesDir/receipts and returns the copy's path. */
object ReceiptStore {
    suspend fun saveFromUri(context: Context, id: Long, uri: Uri): String = withContext(Dispatchers.IO) {
        val file = File(context.filesDir, "receipts").apply { mkdirs() }.resolve("receipt_$id.jpg")
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file.absolutePath
    }
}
