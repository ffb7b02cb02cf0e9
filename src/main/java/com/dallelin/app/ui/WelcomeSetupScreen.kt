package com.dallelin.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.ui.theme.Background
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.ui.theme.ReminderRedText
import com.dallelin.app.util.AuthorizationChecker
import com.dallelin.app.util.SettingsManager
import kotlinx.coroutines.launch

/**
 * First-launch setup: asks the first, last and preferred names, saves them, registers the install
 * and marks setup complete, then calls [onDone]. Every field must be filled in.
 */
@Composable
fun WelcomeSetupScreen(onDone: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val names = remember { List(3) { mutableStateOf("") } }
    var error by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(Background).verticalScroll(rememberScrollState()).padding(24.dp)) {
        BrandMark()
        Spacer(Modifier.height(12.dp))
        Text("Welcome to Doh-Sasa", color = Ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("What should we call you?", color = InkSoft, fontSize = 14.sp)
        listOf("First name", "Last name", "Preferred name").forEachIndexed { i, label ->
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = names[i].value, onValueChange = { names[i].value = it; error = false },
                label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
        }
        if (error) Text("Please fill in every field", color = ReminderRedText, fontSize = 13.sp)
        Spacer(Modifier.height(20.dp))
        Button(
            onClick = {
                val (first, last, preferred) = names.map { it.value.trim() }
                if (first.isEmpty() || last.isEmpty() || preferred.isEmpty()) {
                    error = true
                    return@Button
                }
                scope.launch {
                    SettingsManager.setNameInfo(ctx, first, last, preferred)
                    AuthorizationChecker.registerInstall(ctx, "$first $last")
                    SettingsManager.setSetupComplete(ctx)
                    onDone()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = FlowBlue),
        ) { Text("Get started") }
    }
}
