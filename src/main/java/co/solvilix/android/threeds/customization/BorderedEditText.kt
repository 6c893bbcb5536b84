/*
 * Draws a rounded outline around an edit field in place of its default background. Corner radius,
 * stroke width and color are settable, and each setter calls invalidate so the next onDraw
 * repaints. onDraw lets the text draw first, then copies the current values into one reused Paint
 * and strokes a rounded rectangle.
 */
package co.solvilix.android.threeds.customization

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import co.solvilix.android.threeds.R

/**
 * EditText that draws a rounded border around its content.
 */
internal class BorderedEditText : AppCompatEditText {
    @Suppress("MemberVisibilityCanBePrivate")
    var cornerRadius: Float = 0f
        set(cornerRadius: Float) {
            field = cornerRadius
            invalidate()
        }

    @Suppress("MemberVisibilityCanBePrivate")
    var strokeWidth: Float = 0f
        set(strokeWidth: Float) {
            field = strokeWidth
            invalidate()
        }

    @Suppress("MemberVisibilityCanBePrivate")
    var strokeColor: Int = 0
        set(strokeColor: Int) {
            field = strokeColor
            invalidate()
        }

    /**
     * Scales by the system display density, so a width of 1 gives 2px at density 2.
     */
    private val strokeWidthPx: Float
        get() = strokeWidth * Resources.getSystem().displayMetrics.density

    private val cornerRadiusPx: Float
        get() = cornerRadius * Resources.getSystem().displayMetrics.density
    private val border: Paint
    /**
     * Inset by half the stroke so the stroke, centred on the rectangle's edge, stays inside the
     * view. For example, a 2px stroke gives a 1px inset. Computed on each draw, from the size and
     * stroke width at that moment.
     */
    private val rect: RectF get() = RectF(strokeWidthPx / 2, strokeWidthPx / 2, this.width - strokeWidthPx / 2, this.height - strokeWidthPx / 2)

    /**
     * Both shorter constructors delegate to the three-argument one with editTextStyle as the
     * default style.
     */
    constructor(context: Context) : this(context, null, R.attr.editTextStyle)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.editTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        // onDraw copies the current values into this Paint on every draw, so these first values
        // are overwritten.
        border = Paint()
        border.color = strokeColor
        border.strokeWidth = strokeWidthPx
        border.style = Paint.Style.STROKE
        border.isAntiAlias = true

        // These setters already call invalidate during construction; the defaults are radius 4,
        // width 1 and the accent color.
        cornerRadius = 4f
        strokeWidth = 1f
        strokeColor = ContextCompat.getColor(context, R.color.primary_accent)

        val padding = resources.getDimension(R.dimen.edit_text_inner_padding).toInt()
        setPadding(padding, padding, padding, padding)

        // Clears the inherited background so only the drawn border frames the field.
        background = null
    }

    override fun onDraw(canvas: Canvas) {
        // The border is drawn after the text, so it sits on top of it.
        super.onDraw(canvas)

        border.color = strokeColor
        border.strokeWidth = strokeWidthPx
        border.style = Paint.Style.STROKE
        border.isAntiAlias = true

        canvas?.drawRoundRect(rect, cornerRadiusPx, cornerRadiusPx, border)
    }
}
