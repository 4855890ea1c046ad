/*
 * Turns a touch into the selection details of the bound cell beneath it, for the selection
 * library.
 */
package selection

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

/**
 * Finds the factor cell under a touch; its key is its position, as in StatsKeyProvider.
 */
class StatsDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<Long>() {

    override fun getItemDetails(e: MotionEvent): ItemDetailsLookup.ItemDetails<Long>? {
        // A touch between or outside the cells finds no child and selects nothing.
        val view = recyclerView.findChildViewUnder(e.x, e.y) ?: return null
        val itemPosition = recyclerView.getChildViewHolder(view).bindingAdapterPosition
        // A cell not bound to a position, as while an update is pending, gives no details.
        if(itemPosition == RecyclerView.NO_POSITION) { return null }
        return object : ItemDetailsLookup.ItemDetails<Long>() {
            override fun getPosition(): Int = itemPosition
            override fun getSelectionKey(): Long = itemPosition.toLong()
        }
    }
}
