/*
 * Draws the app logo with Canvas primitives inside a box of the given size. Every position, radius
 * and ring stroke width is a fraction of the canvas width or height, so the mark scales with size.
 * The two coin edge strokes are fixed pixel widths. Shapes are painted in call order: rings, then
 * the joining line, then the coin fill and its two edges, so each later shape covers the earlier
 * ones.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val RingPurple = Color(0xFF8B7CF6)
private val RingTeal = Color(0xFF2FD4C4)
private val StrikeBlue = Color(0xFF4FB8D8)
private val CoinGold = Color(0xFFFCDE5A)
private val CoinGoldEdge = Color(0xFFB8860B)

/** App logo: two overlapping gradient rings joined by a line, with a coin at their centre. */
@Composable
fun BrandMark(size: Dp = 64.dp) {
    Canvas(Modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        // The radius comes from the height. On a 100 px square canvas r is 32 and the centres sit
        // at x 40 and 60, only 20 apart, so each 64 px wide ring overlaps the other heavily.
        val r = h * 0.32f
        val cx1 = w * 0.40f
        val cx2 = w * 0.60f
        val cy = h * 0.5f
        // The gradient is given no start or end, so by default it runs diagonally across the
        // drawing area and both rings share one continuous colour sweep.
        val ringBrush =
            Brush.linearGradient(listOf(RingPurple, RingTeal))
        // Two overlapping rings joined by a horizontal line
        drawCircle(
            brush = ringBrush, radius = r, center = Offset(cx1, cy),
            style = Stroke(width = r * 0.42f),
        )
        // The stroke is centred on the circle path, so half of it lies outside r. On a 100 px
        // square the left ring reaches 40 − 32 − 6.72 ≈ 1.3 px, just inside the edge.
        drawCircle(
            brush = ringBrush, radius = r, center = Offset(cx2, cy),
            style = Stroke(width = r * 0.42f),
        )
        drawLine(
            color = StrikeBlue,
            start = Offset(cx1, cy),
            end = Offset(cx2, cy),
            strokeWidth = r * 0.11f,
        )
        // Coin in the middle of the line, with an outer and an inner edge
        val coinCenter = Offset((cx1 + cx2) / 2f, cy)
        // The coin is drawn after the line and sits on its midpoint. With r 32 its radius is 9.6
        // px.
        val coinR = r * 0.30f
        drawCircle(color = CoinGold, radius = coinR, center = coinCenter)
        // The edge circles come after the fill so they paint over it. Their 2 px and 1 px widths
        // do not grow with size.
        drawCircle(
            color = CoinGoldEdge, radius = coinR, center = coinCenter,
            style = Stroke(width = 2f),
        )
        drawCircle(
            color = CoinGoldEdge, radius = coinR * 0.55f, center = coinCenter,
            style = Stroke(width = 1f),
        )
    }
}
