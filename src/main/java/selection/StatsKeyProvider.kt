/*
 * Keys are plain positions, and the mapped scope lets the library ask for any position, not only
 * for visible cells.
 */
package selection

import androidx.recyclerview.selection.ItemKeyProvider

/**
 * The key of a factor cell is its list position, so a selected key is the position to show.
 */
class StatsKeyProvider : ItemKeyProvider<Long>(ItemKeyProvider.SCOPE_MAPPED) {

    override fun getKey(position: Int): Long {
        return position.toLong()
    }

    override fun getPosition(key: Long): Int {
        return key.toInt()
    }
}
