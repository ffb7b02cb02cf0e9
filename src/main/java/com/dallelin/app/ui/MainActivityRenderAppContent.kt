package com.dallelin.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.LifecycleOwner
import com.dallelin.app.billing.AccessGateFactory
import com.dallelin.app.ui.theme.Background
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.util.AuthorizationStatus
import com.dallelin.app.util.InstallIdentity
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope

/**
 * Composable body that shows a spinner, the locked screen or the authorized app, depending on the
 * remembered authorization status.
 */
internal class MainActivityRenderAppContent(
    private val activity: MainActivity
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, i: Int) {
        // Bits 0xb equal to 2 means no input changed; if the composer is also skipping, the
        // previous output is reused.
        if ((i and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -220531674,
                    i,
                    -1,
                    "com.dallelin.app.ui.MainActivity.renderApp.<anonymous>.<anonymous> (MainActivity.kt:238)"
                )
            }

            // Authorization status, null until the check has finished
            composer.startReplaceableGroup(-931897211)
            // Composer.Empty marks the first composition: the state is created once, so later
            // recompositions keep the status instead of resetting it to null.
            var rememberedValue = composer.rememberedValue()
            val empty = Composer.Empty
            if (rememberedValue === empty) {
                val mutableStateOf = mutableStateOf<AuthorizationStatus?>(null)
                composer.updateRememberedValue(mutableStateOf)
                rememberedValue = mutableStateOf
            }
            @Suppress("UNCHECKED_CAST")
            val snapshotState = rememberedValue as MutableState<AuthorizationStatus?>
            composer.endReplaceableGroup()
            val lifecycleOwner: LifecycleOwner = composer.consume(LocalLifecycleOwner)
            val compositionScope: CoroutineScope = rememberCoroutineScope(composer, 0)
            // Keyed on lifecycleOwner, so the effect restarts only when the owner changes. It gets
            // snapshotState, through which the status below can change.
            LaunchedEffect(lifecycleOwner, RenderAppEffect(lifecycleOwner, this@MainActivityRenderAppContent.activity, snapshotState, null), composer, 72)

            val authorizationStatus = snapshotState.value
            // Each branch uses its own group key, so switching status replaces the slots instead
            // of reusing the other branch's.
            when (authorizationStatus) {
                AuthorizationStatus.ALLOWED -> {
                    composer.startReplaceableGroup(-931893592)

                    // App authorized, render main content
                    this@MainActivityRenderAppContent.activity.RenderAuthorizedApp(composer, 8)
                    composer.endReplaceableGroup()
                }
                AuthorizationStatus.BLOCKED -> {
                    composer.startReplaceableGroup(-931894618)
                    val lockedScreen = AccessGateFactory.create()
                    // Runs on every recomposition while blocked, not only once.
                    val installId = InstallIdentity.getOrCreateInstallId(this@MainActivityRenderAppContent.activity)

                    lockedScreen.LockedScreen(
                        installId,
                        RenderAppLockCallback(compositionScope, this@MainActivityRenderAppContent.activity, snapshotState),
                        composer, 0)
                    composer.endReplaceableGroup()
                }
                null -> {
                    composer.startReplaceableGroup(-931895126)

                    // Loading state
                    Box(
                        modifier = Modifier.fillMaxSize().background(Background),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            color = FlowBlue)
                    }
                    composer.endReplaceableGroup()
                }
                else -> {
                    composer.startReplaceableGroup(-931893505)
                    composer.endReplaceableGroup()
                }
            }

            // Closes the trace section only when tracing, matching the conditional start.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
