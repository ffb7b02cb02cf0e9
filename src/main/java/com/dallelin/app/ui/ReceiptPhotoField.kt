/*
 * Lets the user attach an optional receipt image, either by taking a photo with the camera or by
 * picking one from the gallery, and shows a thumbnail with a remove button once one is set. The
 * caller owns the photo value: this field only reports new values or clears through the callback,
 * and chooses between the thumbnail and the two buttons by whether the passed value is null. For
 * the camera path, a target URI is created and remembered before the camera is launched, and the
 * result callback reads it back. For the gallery path, the picker returns the chosen URI directly.
 */
package com.dallelin.app.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Photo
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.util.ReceiptPhotos

/**
 * Optional receipt photo capture/attach. Stores a content/file URI string
 * back via [onPhotoChanged]; pass `null` to clear.
 */
@Composable
fun ReceiptPhotoField(
    photoUri: String?,
    onPhotoChanged: (String?) -> Unit
) {
    val context = LocalContext.current
    // TakePicture reports only whether it saved, not where, so the target URI is kept here for the
    // result callback to read back; it is saved with the screen, which may be recreated while the
    // camera app is open.
    var pendingCaptureUri by rememberSaveable { mutableStateOf<Uri?>(null) }

    // The photo is reported only when the camera says it saved, so a cancelled or failed capture
    // leaves the current value unchanged; the remembered URI is not reset afterwards.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { saved ->
        if (saved && pendingCaptureUri != null) {
            onPhotoChanged(pendingCaptureUri.toString())
        }
    }

    // A null result means the picker was closed without a choice, and nothing is reported in that
    // case.
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) onPhotoChanged(uri.toString())
    }

    Column {
        Text("Receipt photo (optional)", color = InkSoft, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        // The view switches only after the caller feeds the new value back in, since the field
        // never stores the photo itself.
        if (photoUri != null) {
            Box(
                modifier = Modifier
                    .size(96.dp)
                    .clip(RoundedCornerShape(10.dp))
            ) {
                AsyncImage(
                    model = photoUri,
                    contentDescription = "Receipt photo",
                    modifier = Modifier.fillMaxSize()
                )
                // Clearing sends null to the caller; the thumbnail stays until the caller applies
                // it. On this 24dp square, a 50 percent corner radius makes the dark backdrop a
                // circle.
                IconButton(
                    onClick = { onPhotoChanged(null) },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(24.dp)
                        .background(Color(0x99000000), RoundedCornerShape(50))
                ) {
                    DotIcon(Icons.Rounded.Close, "Remove photo", Color.White, sizeDp = 14)
                }
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The URI must be stored before launching, because the camera result gives back
                // only a success flag and no location.
                OutlinedButton(onClick = {
                    val uri = ReceiptPhotos.newCaptureUri(context)
                    pendingCaptureUri = uri
                    cameraLauncher.launch(uri)
                }) {
                    DotIcon(Icons.Rounded.PhotoCamera, "Take photo", BUTTON_ICON_TINT, sizeDp = 16)
                    Spacer(Modifier.width(6.dp))
                    Text("Camera", fontSize = 13.sp)
                }
                // ImageOnly keeps videos out of the picker, so only images can be attached this
                // way.
                OutlinedButton(onClick = {
                    galleryLauncher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                }) {
                    DotIcon(Icons.Rounded.Photo, "Pick from gallery", BUTTON_ICON_TINT, sizeDp = 16)
                    Spacer(Modifier.width(6.dp))
                    Text("Gallery", fontSize = 13.sp)
                }
            }
        }
    }
}

/** Colour of the icons inside the field's buttons. */
private val BUTTON_ICON_TINT: Color get() = Ink

/**
 * Wraps Icon in a square sized in dp from an integer, so sizeDp = 14 gives a 14dp by 14dp icon.
 */
@Composable
fun DotIcon(icon: ImageVector, description: String, tint: Color, sizeDp: Int) {
    Icon(icon, contentDescription = description, tint = tint, modifier = Modifier.size(sizeDp.dp))
}
