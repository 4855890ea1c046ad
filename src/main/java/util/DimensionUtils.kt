/*
 * Converts dp to pixels by the display density: with density 2.0, dpToPx(context, 8) returns 16f.
 */
package util

import android.content.Context
import android.util.TypedValue

object DimensionUtils {
    /** Converts density-independent pixels to pixels for the context's display. */
    fun dpToPx(context: Context, dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
}
