/*
 * Draws a filled round bullet in a paragraph's leading margin and reserves the bullet's diameter
 * plus a gap as the indent. On hardware-accelerated canvases it builds one circle Path at the
 * origin, caches it and translates it into place for each draw; other canvases use drawCircle.
 */
package com.garlavan.app.ui.ads

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

class CircleBulletSpan(private val radius: Int = 4, private val gap: Int = 2, extra: Int = 0) : LeadingMarginSpan {

    private var circlePath: Path? = null

    override fun getLeadingMargin(first: Boolean): Int {
        // With the defaults (radius 4, gap 2) the margin is 2*4+2 = 10 pixels, for first and later
        // lines alike.
        return 2 * radius + gap
    }

    override fun drawLeadingMargin(
        canvas: Canvas,
        paint: Paint,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        first: Boolean,
        layout: Layout?,
    ) {
        // Only the line where this span begins gets a bullet, so a wrapped paragraph shows one.
        // The cast needs text to be a Spanned.
        if ((text as Spanned).getSpanStart(this) == start) {
            val style: Paint.Style = paint.style
            paint.style = Paint.Style.FILL
            var yPosition = (top + bottom) / 2f
            if (layout != null) {
                val line: Int = layout.getLineForOffset(start)
                val baseline2: Int = layout.getLineBaseline(line)
                // With a layout, the centre is two radii above the line's baseline: baseline 50
                // and radius 4 give y 42.
                yPosition = baseline2.toFloat() - radius * 2.0f
            }
            val xPosition = (x + dir * radius).toFloat()
            if (canvas.isHardwareAccelerated) {
                if (circlePath == null) {
                    circlePath = Path()
                    circlePath?.addCircle(
                        /* x = */ 0f,
                        /* y = */ 0f,
                        /* radius = */ radius.toFloat(),
                        /* dir = */ Path.Direction.CW,
                    )
                }
                canvas.save()
                canvas.translate(xPosition, yPosition)
                canvas.drawPath(circlePath!!, paint)
                canvas.restore()
            } else {
                canvas.drawCircle(xPosition, yPosition, radius.toFloat(), paint)
            }
            // The paint's style is put back because the same Paint goes on to draw the text.
            paint.style = style
        }
    }
}
