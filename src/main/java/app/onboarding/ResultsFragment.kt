/*
 * Shows a grid of multiplication statistics as nine horizontal RecyclerViews, one row per factor
 * from 2 to 10, each backed by a MultiplicationAdapter. While the view is started, it collects the
 * stats map from the activity-scoped view model, keeps it in results and hands it to every row's
 * adapter. Tapping a cell opens a popup that counts the "T" and "F" characters stored for that
 * calculation and shows the percentage correct, both as text and on a circular progress bar. A
 * touch listener on each row stops the parent from taking over horizontal drags while that row can
 * still scroll.
 */
package app.onboarding

import garvizo.benjamin.timestables.Calculation
import garvizo.benjamin.timestables.R
import garvizo.benjamin.timestables.views.CircularProgressBar
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.stats.MultiplicationAdapter
import kotlinx.coroutines.launch
import quiz.CalculationSettingsViewModel
import util.RecyclerViewClickHelper

class ResultsFragment : Fragment() {

    // Define ViewModel
    private val viewModel: CalculationSettingsViewModel by activityViewModels()

    private lateinit var recyclerView2: RecyclerView
    private lateinit var recyclerView3: RecyclerView
    private lateinit var recyclerView4: RecyclerView
    private lateinit var recyclerView5: RecyclerView
    private lateinit var recyclerView6: RecyclerView
    private lateinit var recyclerView7: RecyclerView
    private lateinit var recyclerView8: RecyclerView
    private lateinit var recyclerView9: RecyclerView
    private lateinit var recyclerView10: RecyclerView
    private lateinit var containerLayout: LinearLayout
    private var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * Holds the latest map from the flow, with one string of "T"/"F" characters per calculation;
     * it stays empty until the first emission, so early popups show the no-answer labels.
     */
    private var results = HashMap<Calculation, String>()

    /**
     * factor1 comes from the tapped cell's position and factor2 from the row, each offset by 2.
     */
    private fun showCellPopup(factor1: Int, factor2: Int) {

        val calculation = Calculation(factor1, factor2)

        val popupView = layoutInflater.inflate(R.layout.calculation_details, null) as ViewGroup
        val popupWindow = PopupWindow().apply {
            contentView = popupView
        }
        val popupTitleView: TextView = popupView.findViewById(R.id.textView_calculationDetails_title)
        val popupPerc: TextView = popupView.findViewById(R.id.textView_calculationDetails_score)
        val popupDetails: TextView = popupView.findViewById(R.id.textView_calculationDetails_details)
        val circProg: CircularProgressBar = popupView.findViewById(R.id.circularProgressBar)

        // Count correct ("T") and wrong ("F") answers; no entry yet means no answers
        val (trueCount: Int, falseCount: Int) = try {
            // The !! throws NullPointerException when the calculation has no entry, which the
            // catch below turns into zero counts. Each count is the length minus the length with
            // that letter removed, e.g. "TTFT" gives 4-1 = 3 correct and 4-3 = 1 wrong.
            val str = results[calculation]!!
            (str.length - str.replace("T", "").length) to (str.length - str.replace("F", "").length)
        } catch (e: NullPointerException) {
            0 to 0
        }

        val answerCount = trueCount + falseCount

        if (answerCount == 0) {
            popupPerc.text = getString(R.string.label_percentage_null)
            popupDetails.text = getString(R.string.label_percentage_details_null)
        } else {
            // Integer division truncates, e.g. 2 correct out of 3 gives 200/3 = 66.
            val percentage = trueCount * 100 / answerCount

            popupPerc.text = String.format(getString(R.string.label_percentage), percentage)
            popupDetails.text = String.format(getString(R.string.label_percentage_details), trueCount, falseCount)
        }
        popupTitleView.text = getString(R.string.label_calculationtitle, factor1, factor2)

        // Unspecified specs let the popup take its content's natural size.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The popup is sized to the measured content.
        popupWindow.height = popupView.measuredHeight
        popupWindow.width = popupView.measuredWidth
        popupWindow.isFocusable = true
        popupWindow.elevation = 20.0f
        popupWindow.animationStyle = R.style.PopupAnimation

        popupWindow.showAtLocation(popupView, Gravity.CENTER,0,0)

        // The bar animates to the same truncated percentage shown in the text and is left
        // untouched when there are no answers.
        if (answerCount != 0) circProg.setProgressWithAnimation((trueCount * 100 / answerCount).toFloat())

    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_results, container, false)

        containerLayout = view.findViewById(R.id.linearLayout_results)

        recyclerView2 = view.findViewById(R.id.recyclerView2)
        recyclerView3 = view.findViewById(R.id.recyclerView3)
        recyclerView4 = view.findViewById(R.id.recyclerView4)
        recyclerView5 = view.findViewById(R.id.recyclerView5)
        recyclerView6 = view.findViewById(R.id.recyclerView6)
        recyclerView7 = view.findViewById(R.id.recyclerView7)
        recyclerView8 = view.findViewById(R.id.recyclerView8)
        recyclerView9 = view.findViewById(R.id.recyclerView9)
        recyclerView10 = view.findViewById(R.id.recyclerView0)

        val recyclerViews = listOf(
                recyclerView2,
                recyclerView3,
                recyclerView4,
                recyclerView5,
                recyclerView6,
                recyclerView7,
                recyclerView8,
                recyclerView9,
                recyclerView10
        )

        // repeatOnLifecycle on the view's lifecycle stops collecting when the view stops and
        // starts a fresh collection on each return to STARTED.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.multiplicationStatsFlow.collect {map: HashMap<Calculation, String> ->
                    results = map
                    // The nullable cast skips any row whose adapter is not yet set.
                    recyclerViews.forEach {
                        (it.adapter as MultiplicationAdapter?)?.setStats(map)
                        // Marks positions 0 to 8 as changed so the visible cells rebind with the
                        // new map.
                        it.adapter?.notifyItemRangeChanged(0, 9)
                    }
                }
            }
        }


        // List index 0 to 8 maps to the row factor index + 2, that is 2 to 10.
        recyclerViews.forEachIndexed { index, recyclerView ->
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.layoutManager = layoutManager
            recyclerView.setHasFixedSize(false)
            recyclerView.adapter =
                MultiplicationAdapter(requireActivity(), index + 2, HashMap())
            RecyclerViewClickHelper.addTo(recyclerView).setOnItemClickListener(object : RecyclerViewClickHelper.OnItemClickListener {
                override fun onItemClicked(rv: RecyclerView, position: Int, v: View) {
                    // Position 0 in row index 0 opens the popup for 2 × 2.
                    showCellPopup(position + 2, index + 2)
                }
            })
            // Each row gets its own listener instance because lastTouchX is per-gesture state.
            recyclerView.addOnItemTouchListener(ScrollSyncTouchListener())

        }
        return view
    }

    /**
     * On ACTION_DOWN it records x; on ACTION_MOVE it asks the parent not to intercept while the
     * row can still scroll in the drag direction; on ACTION_UP or ACTION_CANCEL it lets the parent
     * intercept again.
     */
    class ScrollSyncTouchListener : RecyclerView.OnItemTouchListener {
        private var lastTouchX = 0f

        override fun onInterceptTouchEvent(rv: RecyclerView, motionEvent: MotionEvent): Boolean {
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastTouchX = motionEvent.x
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = motionEvent.x - lastTouchX
                    // A finger moving left (negative delta) scrolls content right, so that case
                    // checks canScrollHorizontally(1).
                    val scrollingRight = deltaX < 0

                    if ((rv.canScrollHorizontally(1) && scrollingRight) ||
                            (rv.canScrollHorizontally(-1) && !scrollingRight)
                    ) {
                        rv.parent.requestDisallowInterceptTouchEvent(true)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    rv.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false means this listener never claims the gesture, so the RecyclerView
            // still handles scrolling and clicks itself.
            return false
        }

        /**
         * Never called for a gesture, since onInterceptTouchEvent never returns true.
         */
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }
    }

}
