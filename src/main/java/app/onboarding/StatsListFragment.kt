/*
 * Shows per-operation statistics in one RecyclerView, switching between a multiplication adapter
 * and a division adapter according to the calculation type published by the activity-scoped view
 * model. onCreateView builds both adapters from the view model's current stats and podium values
 * plus two range preferences. It then starts collectors that push every later emission into the
 * matching adapter while the view is started. A preference listener, created during the first
 * collection pass and registered on each resume, keeps both adapters' range options in step with
 * the settings. Tapping a row opens a detail activity carrying the operation, its full stats and
 * one podium entry.
 */
package app.onboarding

import garvizo.benjamin.timestables.R
import garvizo.benjamin.timestables.activities.StatsDetailActivity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.stats.StatsAdapter
import androidx.core.view.ViewCompat
import intents.IntentExtras
import model.ArithmeticOperation
import util.RecyclerViewClickHelper
import ui.fragment.ViewModelLazyKt
import quiz.CalculationSettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StatsListFragment : Fragment() {

    // view model shared with the hosting activity
    private val viewModel by ViewModelLazyKt.createViewModelLazy(this,
        CalculationSettingsViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory }) as Lazy<CalculationSettingsViewModel>

    private lateinit var mRecyclerViewMain: RecyclerView
    /**
     * Both adapters are built in onCreateView and kept alive together, so switching operation only
     * swaps which one is attached; later code reaches them through safe calls.
     */
    private var multiplicationAdapter: StatsAdapter? = null
    private var divisionAdapter: StatsAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Built once, lazily, in collectGlobalFlows and then reused; it is registered in onResume and
     * unregistered in onDestroyView.
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * Written by the calculationTypeFlow collector and read by the initial adapter choice and the
     * click handler. Because it lives on the fragment rather than the view, a recreated view
     * starts on the last type seen, not on MULTIPLICATION.
     */
    private var calculationType = ArithmeticOperation.MULTIPLICATION

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //initialize UI
        val view: View = inflater.inflate(R.layout.fragment_stats_list, container, false)

        //read the range options from the preferences
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        // Missing keys read as false. These values are read once per view creation, then handed
        // both to the adapters and to collectGlobalFlows, which keeps its own copies.
        val includeSwitch: Boolean = preferences.getBoolean("include0x1x_switch", false)
        val include11x12x: Boolean = preferences.getBoolean("include11x12x_switch", false)

        //setup Adapters
        multiplicationAdapter = StatsAdapter(
            requireActivity(),
            ArithmeticOperation.MULTIPLICATION,
            viewModel.multiplicationStatsFlow.value,
            viewModel.multiplicationPodiums.value,
            includeSwitch,
            include11x12x)
        // Division pairs divisionStatsFlow with divisionPodiums. The collectors and the click
        // handler use the same pairing, so a change must be made in all three places.
        divisionAdapter = StatsAdapter(
            requireActivity(),
            ArithmeticOperation.DIVISION,
            viewModel.divisionStatsFlow.value,
            viewModel.divisionPodiums.value,
            includeSwitch,
            include11x12x
        )

        //setup RecyclerView
        mRecyclerViewMain = view.findViewById<RecyclerView>(R.id.recycler_view)
        // Fixed size lets RecyclerView skip relayout of itself when only item contents change,
        // which is all the collectors below report.
        mRecyclerViewMain.setHasFixedSize(true)
        mRecyclerViewMain.isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(activity)
        mRecyclerViewMain.layoutManager = layoutManager

        //disable nested scrolling through the compat helper as well
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewMain, false)

        // The block runs each time the view lifecycle reaches STARTED and is cancelled when it
        // drops below, so collectGlobalFlows and its child collectors are relaunched on every
        // start.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectGlobalFlows(includeSwitch, include11x12x)
            }
        }

        // Attaches an adapter at once so the list shows data before the first calculationTypeFlow
        // emission arrives.
        if (calculationType == ArithmeticOperation.MULTIPLICATION) {
            mRecyclerViewMain.adapter = multiplicationAdapter
        } else {
            mRecyclerViewMain.adapter = divisionAdapter
        }

        //setup click listener to display more detailed stats
        RecyclerViewClickHelper
            .addTo(mRecyclerViewMain)
            .setOnItemClickListener(object : RecyclerViewClickHelper.OnItemClickListener {

                override fun onItemClicked(recyclerView: RecyclerView?, position: Int, v: View?) {
                    // Row positions are offset by two: position 0 gives rowIndex 2 and position 3
                    // gives rowIndex 5. That same rowIndex is also sent as the "rowIndex" extra.
                    val rowIndex = position + 2
                    val intent =
                        Intent(activity, StatsDetailActivity::class.java).apply {
                            putExtra("rowIndex", rowIndex)
                            // Reads calculationType at click time, so the detail screen follows
                            // whichever operation the collector last switched to.
                            when (calculationType) {
                                ArithmeticOperation.MULTIPLICATION -> {
                                    IntentExtras.putEnumExtra(
                                        this, "calculationType", ArithmeticOperation.MULTIPLICATION
                                    )
                                    putExtra(
                                        "statsData",
                                        viewModel.multiplicationStatsFlow.value
                                    )
                                    // The podium entry is indexed by rowIndex, not by position, so
                                    // position 0 reads multiplicationPodiums.value[2].
                                    putExtra(
                                        "Podium",
                                        viewModel.multiplicationPodiums.value[rowIndex]
                                    )
                                }
                                else -> {
                                    IntentExtras.putEnumExtra(
                                        this, "calculationType", ArithmeticOperation.DIVISION
                                    )
                                    putExtra(
                                        "statsData",
                                        viewModel.divisionStatsFlow.value
                                    )
                                    putExtra(
                                        "Podium",
                                        viewModel.divisionPodiums.value[rowIndex]
                                    )
                                }
                            }
                        }
                    startActivity(intent)
                }
            })

        return view
    }

    /**
     * An extension on the repeatOnLifecycle scope, so each launch below is a child that is
     * cancelled with it. The function returns right after launching, while the collectors keep
     * running.
     */
    private fun CoroutineScope.collectGlobalFlows(
        includeSwitch: Boolean,
        include11x12x: Boolean
    ) {
        // mutable copies, updated by the preference listener
        var includeSwitch = includeSwitch
        var include11x12x = include11x12x

        launch {
            viewModel.calculationTypeFlow.collect {
                Log.d(this::class.java.simpleName, "calculationType was updated")
                calculationType = it
                // Passing true removes and recycles the current item views instead of letting the
                // incoming adapter reuse them, so no row keeps the other operation's bindings.
                mRecyclerViewMain.swapAdapter(
                    when (calculationType) {
                        ArithmeticOperation.MULTIPLICATION -> {
                            multiplicationAdapter
                        }
                        else -> {
                            divisionAdapter
                        }
                    }, true
                )
            }
        }
        launch {
            viewModel.multiplicationStatsFlow.collect {
                Log.d(this::class.java.simpleName, "multiplicationStats was updated")
                // New data is stored first and then items 0 through 18 are redrawn. An adapter
                // that is not attached still gets updated, so swapping to it later shows current
                // values.
                multiplicationAdapter?.setStatsData(it)
                multiplicationAdapter?.notifyItemRangeChanged(0,19)
            }
        }
        launch {
            viewModel.divisionStatsFlow.collect {
                Log.d(this::class.java.simpleName, "divisionStats was updated")
                divisionAdapter?.setStatsData(it)
                divisionAdapter?.notifyItemRangeChanged(0,19)
            }
        }
        launch {
            viewModel.multiplicationPodiums.collect {
                Log.d(this::class.java.simpleName, "multiplicationPodium was updated")
                // Podium updates follow the same order as the stats collectors: store the value,
                // then redraw items 0 through 18.
                multiplicationAdapter?.setPodiumData(it)
                multiplicationAdapter?.notifyItemRangeChanged(0,19)
            }
        }
        launch {
            viewModel.divisionPodiums.collect {
                Log.d(this::class.java.simpleName, "divisionPodium was updated")
                divisionAdapter?.setPodiumData(it)
                divisionAdapter?.notifyItemRangeChanged(0,19)
            }
        }

        //react to user changing preferences; one listener for the fragment, made at the first start
        preferenceListener = preferenceListener ?:
            SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
            if ("include0x1x_switch" == key || "include11x12x_switch" == key) {
                // Either key change re-reads both preferences, so the pair given to the adapters
                // always matches the stored settings. Both adapters are updated, not just the
                // visible one.
                includeSwitch = preferences.getBoolean(
                    "include0x1x_switch",
                    false
                )
                include11x12x = preferences.getBoolean(
                    "include11x12x_switch",
                    false
                )
                multiplicationAdapter?.setRangeOptions(
                    includeSwitch, include11x12x
                )
                divisionAdapter?.setRangeOptions(
                    includeSwitch, include11x12x
                )
                // Range options change what the rows show, so both adapters redraw the same 19
                // positions.
                multiplicationAdapter?.notifyItemRangeChanged(0, 19)
                divisionAdapter?.notifyItemRangeChanged(0, 19)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops preference callbacks from touching adapters once the view is gone.
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onResume() {
        super.onResume()
        // Registers the listener built in collectGlobalFlows so setting changes made while this
        // screen is resumed reach the adapters.
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .registerOnSharedPreferenceChangeListener(preferenceListener)
    }
}
