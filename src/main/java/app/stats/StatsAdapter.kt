/*
 * Builds the list of per-table summaries, with one card for each factor from 2 to 20 showing the
 * table's average success percentage, a colored badge for it and a podium entry for that factor.
 * For multiplication, a table is the set of Calculation(rightNumber, factor) keys; for division it
 * is Calculation(rightNumber * factor, factor). Both kinds look up the same T/F attempt strings.
 * The range of right-hand numbers comes from startsAtZero and extendedRange. The three setters
 * replace data or options in place, and the changes take effect on the next bind.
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
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.TopThreeScores
import model.ArithmeticOperation
import java.util.Locale

class StatsAdapter(private val mContext: Context, private val calculationType: ArithmeticOperation, private var statsData: HashMap<Calculation, String>, private var podiumData: HashMap<Int, TopThreeScores>, private var startsAtZero: Boolean, private var extendedRange: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    class StatsViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val titleView: TextView = item.findViewById(R.id.tableTitleView)
        val detailView: TextView = item.findViewById(R.id.tableDetailView)
        val percentView: TextView = item.findViewById(R.id.tablePercentView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatsViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.card_view_stats, parent, false)
        return StatsViewHolder(item)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as StatsViewHolder, position)
    }

    override fun getItemCount(): Int {
        // Nineteen rows, so factor = position + 2 spans 2 through 20.
        return 19
    }

    /**
     * Maps a 0 to 100 average to the same color bands as the multiplication cells; -1 marks a
     * table without any result and gets light grey, and any value above 100 falls through to
     * white.
     */
    private fun createPercentBackground(percent: Int): GradientDrawable {
        val colorS = when {
            percent == -1 -> "#D3D3D3"
            percent < 50 -> "#d50000"
            percent < 65 -> "#FF6D00"
            percent < 80 -> "#FFD600"
            percent < 90 -> "#64DD17"
            percent <= 100 -> "#03A647"
            else -> "#FFFFFF"
        }

        // Each call loads and mutates its own copy of the background, so every badge keeps its own
        // color.
        val gradientDrawable = ResourcesCompat.getDrawable(mContext.resources,
            R.drawable.statistics_background, null)!!.mutate() as GradientDrawable
        gradientDrawable.setColor(Color.parseColor(colorS))
        return gradientDrawable
    }

    fun bindItem(holder: StatsViewHolder, position: Int){
        val factor = position + 2

        // "unused" numbers at start and end need to be excluded
        val startNumber = if(startsAtZero) { 0 }else { 2 }
        // Together with startNumber, this gives between 9 and 13 numbers per table: 2..10, 0..10,
        // 2..12 or 0..12.
        val endNumber = if(extendedRange) { 12 }else { 10 }

        // The value stays -1 only if no number in the range has any attempt; the first result
        // resets it to 0 before summing.
        var percentage = -1 // -1 used for no results at all

        if(calculationType == ArithmeticOperation.MULTIPLICATION) {
            holder.titleView.text =
                mContext.getString(R.string.title_table_multiplication, factor)
            var rightNumber = startNumber
            // Walks from startNumber through endNumber inclusive and leaves through the break once
            // endNumber has been processed.
            while(rightNumber <= endNumber) {
                val key = Calculation(rightNumber, factor)
                var correct = 0
                var wrong = 0
                // For a missing key, !! throws a NullPointerException, which is caught, so that
                // number keeps 0 correct and 0 wrong and is skipped in the sum.
                try {
                    val value: String = statsData[key]!!
                    correct = value.length - value.replace("T", "").length
                    wrong = value.length - value.replace("F", "").length
                }catch(exception: NullPointerException){ }
                if (correct != 0 || wrong != 0) {
                    if (percentage == -1) {
                        percentage = 0 //replace default value with 0 if there at least is one result
                    }
                    // Adds this calculation's truncated percentage; the sum is averaged after both
                    // loops.
                    percentage += (correct * 100) / (correct + wrong)
                }
                if(rightNumber == endNumber){ break }
                rightNumber++
            }

        } else { //DIVISION
            holder.titleView.text =
                mContext.getString(R.string.title_table_division, factor)
            for (rightNumber in startNumber..endNumber)  {
                // Division results are stored under the dividend, so factor 3 with rightNumber 4
                // looks up Calculation(12, 3).
                val product = rightNumber*factor
                val key = Calculation(product, factor)
                var correct = 0
                var wrong = 0
                try {
                    val value: String = statsData[key]!!
                    correct = value.length - value.replace("T", "").length
                    wrong = value.length - value.replace("F", "").length
                }catch(exception: NullPointerException){ }
                if (correct != 0 || wrong != 0) {
                    if (percentage == -1) {
                        percentage = 0 //replace default value with 0 if there at least is one result
                    }
                    percentage += (correct * 100) / (correct + wrong)
                }
            }

        }

        if(percentage != -1) {
            // Divides by the whole range, so untested numbers count as 0; with 3 of 9 numbers at
            // 100 each, the sum 300 gives 33.
            percentage /= (endNumber - startNumber + 1)
            holder.percentView.text = String.format(mContext.getString(R.string.percent_label), percentage)
        } else {
            holder.percentView.text = "---"
        }
        // The badge is drawn above the percentage text, including the grey one for -1.
        holder.percentView.setCompoundDrawablesWithIntrinsicBounds(null, createPercentBackground(percentage), null, null)

        // Podium entries are keyed by factor alone, with the same lookup for multiplication and
        // division.
        val podiumEntry = podiumData[factor]
        if(podiumEntry == null){ //no entry (= null)
            holder.detailView.text = "--- / ---"
        } else { //entry found for specific factor
            // Shows the rank and weight of entry 1, with the weight formatted to two decimals in
            // the device locale.
            holder.detailView.text =
                String.format(mContext.getString(R.string.podium_rank_template), podiumEntry.getRank(1), String.format(Locale.getDefault(), "%.2f", podiumEntry.getWeight(1)))

        }
    }

    /**
     * New range options apply only to cards bound afterwards.
     */
    fun setRangeOptions(startsAtZero: Boolean, extendedRange: Boolean){
        this.startsAtZero = startsAtZero
        this.extendedRange = extendedRange
    }

    fun setPodiumData(podiumData: HashMap<Int, TopThreeScores>){
        this.podiumData = podiumData
    }

    fun setStatsData(statsData: HashMap<Calculation, String>){
        this.statsData = statsData
    }
    
}
