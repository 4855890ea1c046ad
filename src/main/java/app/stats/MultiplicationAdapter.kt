/*
 * Shows one column of statistics cells for a fixed factor, with nine cells for the products 2 ×
 * factor through 10 × factor, each colored by how often that calculation was answered correctly.
 * Results come from a map keyed by Calculation whose string value records each attempt as a T or F
 * character. bindItem counts those letters, turns them into a whole percentage and picks a color
 * band for the cell. setStats replaces the map, and cells show the new data only once they are
 * bound again.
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
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView

/**
 * statsMultiplication is a var so that setStats can swap in a new map without building a new
 * adapter.
 */
class MultiplicationAdapter(private val mContext: Context, private val factor: Int, private var statsMultiplication: HashMap<Calculation, String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class TableViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val labelView: TextView = item.findViewById(R.id.multTableLabel)
        val cellView: TextView = item.findViewById(R.id.multTableCell)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.card_view_table, parent, false)
        return TableViewHolder(item)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as TableViewHolder, position)
    }

    override fun getItemCount(): Int {
        // The count is fixed at nine rows, matching rightNumber 2 through 10 in bindItem.
        return 9
    }

    fun bindItem(holder: TableViewHolder, position: Int){
        // Position 0 maps to 2 and position 8 maps to 10; the key puts this number first and the
        // adapter's factor second.
        val rightNumber = position + 2
        val key = Calculation(rightNumber, factor)
        val correct: Int
        val wrong: Int
        if(statsMultiplication[key] != null) {
            // Letters are counted by removal: for "TTF", the length 3 minus the 1 left after
            // removing T gives 2 correct, and 3 minus 2 gives 1 wrong.
            correct = statsMultiplication[key]!!.length - statsMultiplication[key]!!.replace("T", "").length
            wrong = statsMultiplication[key]!!.length - statsMultiplication[key]!!.replace("F", "").length
        } else {
            correct = 0
            wrong = 0
        }
        // The base color for cells without results follows the app-wide default night mode, so
        // only an explicit MODE_NIGHT_YES gets grey.
        val colorMode = AppCompatDelegate.getDefaultNightMode()
        var colorS = when (colorMode) {
            AppCompatDelegate.MODE_NIGHT_YES -> "#AFAFAF" // dark mode
            else -> "#FFFFFF" // light mode
        }

        if(correct == 0 && wrong == 0){
            holder.cellView.text = mContext.getString(R.string.no_result_label)
        }else {
            holder.cellView.text = ""
            // Integer division truncates, so 2 correct out of 3 gives 66, which falls in the
            // yellow band below 80.
            val percentage = 100 * correct / (correct + wrong)
            if (percentage < 50) {
                colorS = "#d50000"
            } else if (percentage < 65) {
                colorS = "#FF6D00"
            } else if (percentage < 80) {
                colorS = "#FFD600"
            } else if (percentage < 90) {
                colorS = "#64DD17"
            } else if (percentage <= 100) {
                colorS = "#03A647"
            }
        }
        // mutate gives this cell its own drawable state, so setting the color does not recolor
        // other views that share the same background.
        val backgroundDrawable = holder.cellView.background.mutate() as GradientDrawable
        backgroundDrawable.setColor(Color.parseColor(colorS))
        holder.cellView.background = backgroundDrawable


        holder.labelView.text = mContext.getString(R.string.stats_multiplication_label, rightNumber, factor)
    }

    fun setStats(statsMultiplication: HashMap<Calculation, String>){
        this.statsMultiplication = statsMultiplication
    }

}
