/*
 * Drives a cold start. The test builds SplashActivity, moves the Compose clock and main looper on,
 * and checks that the splash started MainActivity and is finishing. It then builds MainActivity
 * from that same intent, accepts the first alert dialog, checks that READ_SMS was requested, and
 * polls until text nodes appear. Finally it prints the text and saves a PNG of the decor view;
 * native graphics mode makes view.draw render real pixels.
 */
package com.dallelin.app

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dallelin.app.ui.MainActivity
import com.dallelin.app.ui.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/** Starts the app as the launcher does, prints what its first screen says and saves a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    /**
     * An empty rule suits this test because Robolectric builds the activities; the rule only
     * locates their Compose hierarchies and drives the clock.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val hasText = SemanticsMatcher("has text") { SemanticsProperties.Text in it.config }

    /**
     * The unmerged tree keeps each Text node separate. With atLeastOneRootRequired false, the call
     * returns an empty list instead of throwing before any Compose root exists, which the
     * waitUntil loop relies on.
     */
    private fun screenText(): List<String> = rule.onAllNodes(hasText, useUnmergedTree = true)
        .fetchSemanticsNodes(atLeastOneRootRequired = false)
        .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    @Test fun launcherStartsSplashThenMainShowsFirstScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        rule.mainClock.advanceTimeBy(4_000)
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity is the intent the splash sent after the clock and looper moved on;
        // component!! fails if that intent named no class.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Returns null if no dialog was shown, in which case the calls below fail.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        println("Dialog: " + shadowOf(dialog).title + "\n" + shadowOf(dialog).message)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Manifest.permission.READ_SMS in shadowOf(main).lastRequestedPermission.requestedPermissions)
        rule.waitUntil(10_000) {
            // Each poll advances the looper clock by 20 ms and runs the tasks that come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            screenText().isNotEmpty()
        }
        rule.waitForIdle()
        val text = screenText()
        println("First screen:\n" + text.joinToString("\n"))
        assertTrue(text.any { "name" in it })

        val view = main.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory; opening the stream fails if target does
        // not exist there.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
