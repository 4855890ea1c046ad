/*
 * Binds one cell per factor of a single row. Each cell looks up that factor's answer history in
 * statsData, turns its counts of right and wrong answers into a percentage and a colour band, and
 * gets a frame if the selection tracker reports it as selected. The tracker is set after
 * construction, and until then no cell is selected. Positions double as factors and as selection
 * keys, which StatsKeyProvider and StatsDetailsLookup rely on.
 */
package app.stats

import garvizo.benjamin.timestables.Calculation
import garvizo.benjamin.timestables.R
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import model.ArithmeticOperation
import java.util.Locale

/**
 * One cell per factor of a row on the stats detail screen, with the share of correct answers. The
 * selection key of a cell is its position; the selected cell gets a frame.
 */
class StatsDetailAdapter(private val mContext: Context, private val rowIndex: Int, private val calculationType: ArithmeticOperation, private val statsData: HashMap<Calculation, String>, private val startsAtZero: Boolean, private val extendedRange: Boolean, private val darkTheme: Boolean, private val textColor: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectionTracker: SelectionTracker<Long>? = null

    class FactorViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val factorView: TextView = item.findViewById(R.id.statsDetailFactor)
        val percentView: TextView = item.findViewById(R.id.statsDetailPercent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FactorViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.card_view_stats_detail, parent, false)
        return FactorViewHolder(item)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as FactorViewHolder, position)
    }

    override fun getItemCount(): Int {
        // Factors run from 0 or 2 up to 10 or 12, so there are 9 cells for 2 to 10 and 13 for 0 to
        // 12.
        val startNumber = if(startsAtZero) { 0 }else { 2 }
        val endNumber = if(extendedRange) { 12 }else { 10 }
        return endNumber - startNumber + 1
    }

    fun bindItem(holder: FactorViewHolder, position: Int){
        // The same factor and key as StatsDetailActivity.selectPosition
        val factor = if(startsAtZero) { position }else { position + 2 }
        val key = if(calculationType == ArithmeticOperation.MULTIPLICATION) {
            Calculation(factor, rowIndex)
        } else {
            // Other operations store the product of factor and row as the first value: row 3 and
            // factor 4 give Calculation(12, 3).
            Calculation(factor * rowIndex, rowIndex)
        }
        val value = statsData[key] ?: ""
        // Each 'T' in the history counts as a correct answer and each 'F' as a wrong one, found by
        // comparing lengths before and after removing them; a missing entry counts as neither.
        val correct = value.length - value.replace("T", "").length
        val wrong = value.length - value.replace("F", "").length

        holder.factorView.text = String.format(Locale.getDefault(), "%d", factor)
        holder.factorView.setTextColor(textColor)

        // Neutral colour for cells without answers, darker on the dark theme.
        var colorS = if(darkTheme) { "#AFAFAF" }else { "#FFFFFF" }
        if(correct == 0 && wrong == 0){
            holder.percentView.text = mContext.getString(R.string.no_result_label)
        } else {
            // Integer division rounds down: two right and one wrong give 66, which lands in the 65
            // to 79 band.
            val percentage = 100 * correct / (correct + wrong)
            holder.percentView.text = String.format(mContext.getString(R.string.percent_label), percentage)
            colorS = when {
                percentage < 50 -> "#d50000"
                percentage < 65 -> "#FF6D00"
                percentage < 80 -> "#FFD600"
                percentage < 90 -> "#64DD17"
                else -> "#03A647"
            }
        }

        val density = mContext.resources.displayMetrics.density
        val background = GradientDrawable()
        background.cornerRadius = 8 * density
        background.setColor(Color.parseColor(colorS))
        // Keys are positions, as in StatsKeyProvider.
        val selected = selectionTracker?.isSelected(position.toLong()) == true
        holder.itemView.isActivated = selected
        if(selected) {
            // The frame is 3 dp wide in the text colour. Every bind builds a new background, so
            // rebinding an unselected cell drops an old frame.
            background.setStroke((3 * density).toInt(), textColor)
        }
        holder.percentView.background = background
    }

    fun setSelectionTracker(selectionTracker: SelectionTracker<Long>){
        this.selectionTracker = selectionTracker
    }
}
