/*
 * Shows a timed splash screen and then hands off to MainActivity. SplashActivity only hosts
 * SplashScreen and decides what happens when it ends. SplashScreen fades in a drawn mark and
 * wordmark, then a tagline, and calls onFinished. The mark is drawn back to front: faint coins,
 * banknotes and watermark text first, then two gradient rings, a joining stroke and a gold coin on
 * top. All shapes except the banknotes and the coin outlines scale with the canvas height.
 */
package com.dallelin.app.ui

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

class SplashActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SplashScreen {
                // finish() takes the splash off the back stack, so Back from the main screen does
                // not return here.
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }
}

/**
 * The internal colors are visible to the rest of the module, and the private ones only to this
 * file.
 */
private val SPLASH_BACKGROUND = Color(0xFFFAFAF7)
internal val RING_PURPLE = Color(0xFF8B7CF6)
internal val RING_TEAL = Color(0xFF2FD4C4)
internal val STRIKE_BLUE = Color(0xFF4FB8D8)
internal val COIN_GOLD = Color(0xFFFCDE5A)
internal val COIN_GOLD_EDGE = Color(0xFFB8860B)
internal val TEXTURE_GRAY = Color(0xFF8A8A78)
private val WORDMARK_NAVY = Color(0xFF0B3D62)

@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // Both alphas start at 0, so nothing shows until the animation runs. remember keeps each
    // Animatable across recompositions.
    val markAlpha = remember { Animatable(0f) }
    val taglineAlpha = remember { Animatable(0f) }

    // Fade in the mark, then the tagline, hold, and hand off
    LaunchedEffect(Unit) {
        // The steps run in order inside one coroutine: 550 + 200 + 400 + 1900 gives about 3050 ms
        // before onFinished is called.
        markAlpha.animateTo(1f, animationSpec = tween(550))
        delay(200)
        taglineAlpha.animateTo(1f, animationSpec = tween(400))
        delay(1_900)
        onFinished()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SPLASH_BACKGROUND),
        contentAlignment = Alignment.Center,
    ) {
        // This alpha fades the whole column, so the tagline's visible alpha is markAlpha times
        // taglineAlpha.
        Column(
            modifier = Modifier.alpha(markAlpha.value),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Canvas(modifier = Modifier.size(width = 280.dp, height = 140.dp)) {
                val w = size.width
                val h = size.height
                // Canvas size is in pixels. At density 2, h = 280 px, so ringRadius is about 89.6 px.
                val ringRadius = h * 0.32f
                val midY = h * 0.45f
                // Because the canvas is twice as wide as it is tall, the ring centers sit 0.16·w =
                // 0.32·h apart, exactly one ringRadius. Each ring therefore passes through the
                // other's center.
                val ringL = w * 0.40f
                val ringR = w * 0.56f

                // Faint background coins
                val texturePositions = listOf(
                    Offset(w * 0.08f, h * 0.20f) to ringRadius * 0.45f,
                    Offset(w * 0.94f, h * 0.15f) to ringRadius * 0.35f,
                    Offset(w * 0.10f, h * 0.85f) to ringRadius * 0.40f,
                    Offset(w * 0.95f, h * 0.80f) to ringRadius * 0.50f,
                )
                // Coin radii are fractions of ringRadius. At ringRadius 89.6 px they range from
                // about 31 to 45 px.
                texturePositions.forEach { (center, radius) ->
                    drawCircle(
                        color = TEXTURE_GRAY.copy(alpha = 0.14f),
                        radius = radius,
                        center = center,
                    )
                }

                // Faint tilted banknotes
                val banknoteCenters = listOf(
                    Offset(w * 0.80f, h * 0.35f),
                    Offset(w * 0.06f, h * 0.55f),
                )
                banknoteCenters.forEach { center ->
                    val bw = 40f
                    val bh = 24f
                    // The rotation applies only inside this block and pivots on the note's own
                    // center, so each note tilts in place.
                    withTransform({
                        rotate(-10f, pivot = center)
                    }) {
                        drawRoundRect(
                            color = TEXTURE_GRAY.copy(alpha = 0.14f),
                            topLeft = Offset(center.x - bw / 2f, center.y - bh / 2f),
                            size = Size(bw, bh),
                            cornerRadius = CornerRadius(4f, 4f),
                        )
                    }
                }

                // Watermark text drawn through the platform canvas
                val textPaint = Paint().apply {
                    // An alpha of 26 out of 255 gives about 10% opacity.
                    color = android.graphics.Color.argb(26, 0x33, 0x33, 0x2F)
                    // At h = 280 px the text size is about 25.2 px.
                    textSize = h * 0.09f
                    isAntiAlias = true
                }
                val textPositions = listOf(
                    Offset(w * 0.05f, h * 0.30f),
                    Offset(w * 0.45f, h * 0.10f),
                    Offset(w * 0.55f, h * 0.95f),
                )
                textPositions.forEach { pos ->
                    val canvas = drawContext.canvas.nativeCanvas
                    canvas.save()
                    canvas.rotate(-20f, pos.x, pos.y)
                    canvas.drawText(
                        "Acme Studio",
                        pos.x,
                        pos.y,
                        textPaint,
                    )
                    canvas.restore()
                }

                // With no start or end given, the gradient spans the canvas from top-left to
                // bottom-right. Both rings share it, so each shows a different part of the blend.
                val ringBrush = Brush.linearGradient(listOf(RING_PURPLE, RING_TEAL))
                // The stroke is centered on the radius. At ringRadius 89.6 px the width is about
                // 37.6 px, reaching about 18.8 px inside and outside the circle.
                drawCircle(
                    brush = ringBrush,
                    radius = ringRadius,
                    center = Offset(ringL, midY),
                    style = Stroke(width = ringRadius * 0.42f),
                )
                drawCircle(
                    brush = ringBrush,
                    radius = ringRadius,
                    center = Offset(ringR, midY),
                    style = Stroke(width = ringRadius * 0.42f),
                )
                // The line runs between the two ring centers and is drawn after the rings so it
                // lies on top. At ringRadius 89.6 px it is about 9.9 px thick.
                drawLine(
                    color = STRIKE_BLUE,
                    start = Offset(ringL, midY),
                    end = Offset(ringR, midY),
                    strokeWidth = ringRadius * 0.11f,
                )

                // The coin sits midway between the centers and is drawn last, so it covers the
                // middle of the line. At ringRadius 89.6 px its radius is about 26.9 px.
                val coinCenter = Offset((ringL + ringR) / 2f, midY)
                val coinRadius = ringRadius * 0.30f
                drawCircle(
                    color = COIN_GOLD,
                    radius = coinRadius,
                    center = coinCenter,
                )
                // The outer and inner edge strokes use fixed 2 px and 1 px widths. The inner
                // circle is 55% of the coin radius.
                drawCircle(
                    color = COIN_GOLD_EDGE,
                    radius = coinRadius,
                    center = coinCenter,
                    style = Stroke(width = 2f),
                )
                drawCircle(
                    color = COIN_GOLD_EDGE,
                    radius = coinRadius * 0.55f,
                    center = coinCenter,
                    style = Stroke(width = 1f),
                )
            }

            Spacer(modifier = Modifier.height(4.dp))

            // Span styles override the Text's own color and style for their ranges. The size and
            // weight still come from the Text.
            Text(
                text = buildAnnotatedString {
                    withStyle(SpanStyle(color = RING_TEAL, fontStyle = FontStyle.Italic)) {
                        append("Doh")
                    }
                    withStyle(SpanStyle(color = WORDMARK_NAVY)) {
                        append("-Sasa")
                    }
                },
                fontSize = 32.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Bold,
            )

            Spacer(modifier = Modifier.height(6.dp))

            // The tagline keeps its space in the layout while hidden, so it fading in does not
            // shift the wordmark.
            Text(
                modifier = Modifier.alpha(taglineAlpha.value),
                text = buildAnnotatedString {
                    withStyle(SpanStyle(color = Color(0xFF33332F))) {
                        append("Money matters. ")
                    }
                    withStyle(SpanStyle(color = RING_TEAL, fontStyle = FontStyle.Italic)) {
                        append("Track every coin!")
                    }
                },
                fontSize = 13.sp,
                fontStyle = FontStyle.Italic,
            )
        }
    }
}
