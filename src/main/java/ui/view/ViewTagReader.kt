/*
 * Java callers reach the extension as ViewTagReader.readInt(view); a tag " 7 " reads as 7, and
 * "7a" reads as null.
 */
@file:JvmName("ViewTagReader")

package ui.view

import android.view.View

/**
 * Reads the view's tag as a number: an Integer tag, or a String tag such as android:tag="7".
 * Returns null when the tag is missing or not numeric.
 */
fun View.readInt(): Int? = when (val value = tag) {
    is Int -> value
    null -> null
    else -> value.toString().trim().toIntOrNull()
}
