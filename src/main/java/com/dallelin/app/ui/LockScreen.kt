/*
 * Shows the app lock screen with an optional PIN form and a button for the platform unlock prompt.
 * The PIN field and Unlock button appear only once hasAppPinFlow reports a stored PIN; until then
 * only the biometric option is visible. Unlock launches verifyLockPin in this screen's coroutine
 * scope with the typed PIN and the error flag, and that call decides whether onUnlocked runs.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.ui.theme.Background
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.ReminderRedText
import com.dallelin.app.util.SettingsManager
import kotlinx.coroutines.launch

/**
 * The app lock screen: the app PIN (when one is set) checked by [verifyLockPin], and a button that
 * starts the biometric prompt ([onBiometric]). [onUnlocked] runs after a right PIN.
 */
@Composable
fun LockScreen(onBiometric: () -> Unit, onUnlocked: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The PIN text and the error flag are passed to verifyLockPin as MutableState objects, so that
    // call can read and set them from its coroutine.
    val pin = remember { mutableStateOf("") }
    val pinError = remember { mutableStateOf(false) }
    // Starts as false, so on the first frame the PIN form is hidden even when a PIN exists; it
    // appears when the flow emits true.
    val hasPin by SettingsManager.hasAppPinFlow(ctx).collectAsState(false)
    Column(
        Modifier.fillMaxSize().background(Background).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        BrandMark()
        Spacer(Modifier.height(12.dp))
        Text("Doh-Sasa is locked", color = Ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        if (hasPin) {
            OutlinedTextField(
                value = pin.value, onValueChange = PinDigitsFilter(pin), label = { Text("App PIN") },
                singleLine = true, isError = pinError.value, visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            )
            if (pinError.value) Text("Wrong PIN, try again", color = ReminderRedText, fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))
            // Disabled while the field is empty, so this button never sends a blank PIN to
            // verifyLockPin.
            Button(
                onClick = { scope.launch { verifyLockPin(ctx, onUnlocked, pin, pinError) } },
                enabled = pin.value.isNotEmpty(),
                colors = ButtonDefaults.buttonColors(containerColor = FlowBlue),
            ) { Text("Unlock") }
        }
        // Shown whether or not a PIN is set, so when no PIN exists it is the only way past this
        // screen.
        TextButton(onClick = onBiometric) { Text("Use fingerprint or screen lock") }
    }
}
