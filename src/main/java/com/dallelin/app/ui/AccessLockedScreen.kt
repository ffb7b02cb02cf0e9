/*
 * Draws a full-screen, centred notice that this install is blocked. It shows the install id on a
 * selectable monospace line and a button that only hands control back through onRecheckNow. It
 * holds no state of its own, so what a re-check does and whether this screen goes away is up to
 * the caller.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.ui.theme.Background
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft

/** Shown by the licence gate when access is blocked: the install id to quote and a re-check button. */
@Composable
fun AccessLockedScreen(installId: String, onRecheckNow: () -> Unit) {
    // Arrangement.Center together with fillMaxSize puts the whole stack in the middle of the
    // screen, whatever the height.
    Column(
        Modifier.fillMaxSize().background(Background).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        BrandMark()
        Spacer(Modifier.height(12.dp))
        Text("Access locked", color = Ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(
            "This install isn't authorised to use Doh-Sasa. Quote this install ID when you ask for access:",
            color = InkSoft, fontSize = 14.sp, textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        // SelectionContainer lets the user long-press and copy the id, and monospace keeps
        // look-alike characters apart when the id is read out or retyped.
        SelectionContainer { Text(installId, color = Ink, fontFamily = FontFamily.Monospace, fontSize = 13.sp) }
        Spacer(Modifier.height(20.dp))
        // The screen never re-checks by itself; it only calls onRecheckNow, so the caller decides
        // whether this screen is left.
        Button(onClick = onRecheckNow, colors = ButtonDefaults.buttonColors(containerColor = FlowBlue)) { Text("Check again") }
    }
}
