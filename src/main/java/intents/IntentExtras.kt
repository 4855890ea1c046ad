/*
 * Helper for storing enums that implement Parcelable as intent extras without an overload
 * ambiguity.
 */
package intents

import android.content.Intent
import android.os.Parcelable

object IntentExtras {
    /**
     * Puts a Parcelable enum as a Parcelable extra; a plain putExtra call is ambiguous in Kotlin
     * between the Parcelable and Serializable overloads.
     */
    fun <T> putEnumExtra(intent: Intent, key: String, value: T) where T : Enum<T>, T : Parcelable {
        intent.putExtra(key, value as Parcelable)
    }
}
