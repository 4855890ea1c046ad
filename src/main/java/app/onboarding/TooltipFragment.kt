/*
 * Shows two collapsible groups of operation checkboxes, each under a heading checkbox, and mirrors
 * every selection into a view model shared with the host activity. A click on a single row toggles
 * that row in the view model and then recomputes the heading as checked, unchecked or
 * indeterminate. A touch on a heading either expands or collapses its section with an animated
 * arrow, or toggles the whole group and copies the result to every row. The lateinit views are
 * assigned in onCreateView, so the handlers and onSaveInstanceState depend on it having run first;
 * expansion flags round-trip through the saved-instance bundle.
 */
package app.onboarding

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.checkbox.MaterialCheckBox
import net.cachapa.expandablelayout.ExpandableLayout
import quiz.CalculationSettingsViewModel
import ui.view.readInt

class TooltipFragment : Fragment() {
    /**
     * activityViewModels scopes the view model to the host activity, so row selections survive
     * this fragment being recreated and are shared with anything else in that activity using the
     * same type.
     */
    private val viewModel: CalculationSettingsViewModel by activityViewModels()

    /**
     * The A section pairs with smallTooltipLayout and checkBoxSmallTT, and the B section with
     * bigTooltipLayout and checkBoxBigTT, as the touch handlers and onCreateView wire them.
     */
    private lateinit var expandableLayoutA: ExpandableLayout
    private lateinit var expandableLayoutB: ExpandableLayout
    private lateinit var linearLayoutSmallTT: LinearLayout
    private lateinit var linearLayoutBigTT: LinearLayout
    private lateinit var checkBoxSmallTT: MaterialCheckBox
    private lateinit var checkBoxBigTT: MaterialCheckBox

    private fun onCheckBoxClicked(view: View) {
        // Clicks from views that are not MaterialCheckBox, or whose readInt gives null, return
        // without touching the view model. CompoundButton toggles before calling its click
        // listener, so isChecked already holds the new value here.
        val checkBox = view as? MaterialCheckBox ?: return
        val row = checkBox.readInt() ?: return
        viewModel.toggleRow(row, checkBox.isChecked)
        updateParentCheckBox(checkBox)
    }

    // A touch on the end drawable expands or collapses the section; anywhere else toggles the whole group.
    private fun onSmallTooltipTouch(
        view: View,
        event: MotionEvent,
        collapseAnim: Drawable?,
        expandAnim: Drawable?,
    ): Boolean {
        // The end drawable sits on the right in LTR and on the left in RTL, so the hit test below
        // flips with the direction.
        val isLtr = checkBoxSmallTT.layoutDirection == View.LAYOUT_DIRECTION_LTR
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // A release counts as on the arrow when rawX is in the trailing padding band, for
                // example at or beyond 340 when right is 400 and totalPaddingRight is 60 in LTR.
                if ((isLtr && event.rawX >= (checkBoxSmallTT.right - checkBoxSmallTT.totalPaddingRight)) ||
                    (!isLtr && event.rawX <= (checkBoxSmallTT.left + checkBoxSmallTT.totalPaddingLeft))
                ) {
                    if (expandableLayoutA.isExpanded) {
                        expandableLayoutA.setExpanded(false)
                        // The matching animation replaces the end drawable and is cast to
                        // Animatable, so each drawable passed in must be non-null and animatable.
                        checkBoxSmallTT.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, collapseAnim, null)
                        (collapseAnim as Animatable).start()
                    } else {
                        expandableLayoutA.setExpanded(true)
                        checkBoxSmallTT.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, expandAnim, null)
                        (expandAnim as Animatable).start()
                    }
                } else {
                    // Setting checkedState on the rows does not go through a click, so
                    // onCheckBoxClicked is not called for them; the view model is updated once for
                    // the whole group instead. Every child of the layout must be a
                    // MaterialCheckBox or the cast throws.
                    checkBoxSmallTT.toggle()
                    viewModel.toggleRowGroup(true, checkBoxSmallTT.isChecked)
                    for (index in 0 until linearLayoutSmallTT.childCount) {
                        (linearLayoutSmallTT.getChildAt(index) as MaterialCheckBox).checkedState = checkBoxSmallTT.checkedState
                    }
                }
            }
        }
        // Consuming every event, ACTION_DOWN included, keeps the checkbox's own click and toggle
        // handling from running, so the heading changes state only through this method on
        // ACTION_UP.
        return true
    }

    /**
     * Same logic as onSmallTooltipTouch, but for section B, and it passes false instead of true to
     * toggleRowGroup.
     */
    private fun onBigTooltipTouch(
        view: View,
        event: MotionEvent,
        collapseAnim: Drawable?,
        expandAnim: Drawable?,
    ): Boolean {
        val isLtr = checkBoxBigTT.layoutDirection == View.LAYOUT_DIRECTION_LTR
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                if ((isLtr && event.rawX >= (checkBoxBigTT.right - checkBoxBigTT.totalPaddingRight)) ||
                    (!isLtr && event.rawX <= (checkBoxBigTT.left + checkBoxBigTT.totalPaddingLeft))
                ) {
                    if (expandableLayoutB.isExpanded) {
                        expandableLayoutB.setExpanded(false)
                        checkBoxBigTT.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, collapseAnim, null)
                        (collapseAnim as Animatable).start()
                    } else {
                        expandableLayoutB.setExpanded(true)
                        checkBoxBigTT.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, expandAnim, null)
                        (expandAnim as Animatable).start()
                    }
                } else {
                    checkBoxBigTT.toggle()
                    viewModel.toggleRowGroup(false, checkBoxBigTT.isChecked)
                    for (index in 0 until linearLayoutBigTT.childCount) {
                        (linearLayoutBigTT.getChildAt(index) as MaterialCheckBox).checkedState = checkBoxBigTT.checkedState
                    }
                }
            }
        }
        return true
    }

    private fun updateParentCheckBox(child: CompoundButton) {
        // The row's parent must be a LinearLayout; layouts other than the two group ids leave
        // every heading unchanged.
        val layout = child.parent as LinearLayout
        val target = when (layout.id) {
            R.id.bigTooltipLayout -> checkBoxBigTT
            R.id.smallTooltipLayout -> checkBoxSmallTT
            else -> return
        }

        // Only rows exactly in STATE_CHECKED count. With four rows, none checked gives unchecked,
        // all four gives checked, and two gives indeterminate.
        var checkedBoxes = 0
        for (index in 0 until layout.childCount) {
            if ((layout.getChildAt(index) as MaterialCheckBox).checkedState == MaterialCheckBox.STATE_CHECKED) {
                checkedBoxes++
            }
        }
        if(checkedBoxes == 0) {
            target.checkedState = MaterialCheckBox.STATE_UNCHECKED
        } else if(checkedBoxes == layout.childCount) {
            target.checkedState = MaterialCheckBox.STATE_CHECKED
        } else {
            target.checkedState = MaterialCheckBox.STATE_INDETERMINATE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root: View = inflater.inflate(R.layout.calculation_settings_dialog, container, false)

        // Each arrow resource is loaded twice, so the two headings get separate drawable objects
        // and one heading's animation does not share its drawable with the other.
        val animRtlOn = ResourcesCompat.getDrawable(resources, R.drawable.anim_arrow_rtl_on, requireActivity().theme)
        val animRtlOff = ResourcesCompat.getDrawable(resources, R.drawable.anim_arrow_rtl_off, requireActivity().theme)
        val bigAnimOn = ResourcesCompat.getDrawable(resources, R.drawable.anim_arrow_rtl_on, requireActivity().theme)
        val bigAnimOff = ResourcesCompat.getDrawable(resources, R.drawable.anim_arrow_rtl_off, requireActivity().theme)

        linearLayoutSmallTT = root.findViewById(R.id.smallTooltipLayout)
        linearLayoutBigTT = root.findViewById(R.id.bigTooltipLayout)
        expandableLayoutA = root.findViewById(R.id.expandableLayoutA)
        expandableLayoutB = root.findViewById(R.id.expandableLayoutB)
        checkBoxSmallTT = root.findViewById(R.id.compositeSmall)
        checkBoxBigTT = root.findViewById(R.id.compositeBig)

        // Only these rows get click listeners below; a checkbox in either group that is not listed
        // here changes neither the view model nor its heading.
        val rowList = listOf(
            root.findViewById<MaterialCheckBox>(R.id.simpleAdd),
            root.findViewById(R.id.simpleSubtract),
            root.findViewById(R.id.simpleMultiply),
            root.findViewById(R.id.simpleDivide),
            root.findViewById(R.id.simpleFractions),
            root.findViewById(R.id.simpleExponent),
            root.findViewById(R.id.simplePercentage),
            root.findViewById(R.id.simpleMod),
            root.findViewById(R.id.simpleMin),
            root.findViewById(R.id.mediumAdd),
            root.findViewById(R.id.mediumSubtract),
            root.findViewById(R.id.mediumMultiply),
            root.findViewById(R.id.mediumDivide),
            root.findViewById(R.id.mediumFractions),
            root.findViewById(R.id.mediumExponent),
            root.findViewById(R.id.mediumPercentage),
            root.findViewById(R.id.mediumMod),
            root.findViewById(R.id.bigAdd),
            root.findViewById(R.id.bigSubtract),
        )

        // A fresh creation clears the view model's rows and opens A with B closed. On restore, the
        // view model keeps its rows and only the expansion flags are read back, using the same
        // defaults and the keys written in onSaveInstanceState.
        if(savedInstanceState == null) {
            viewModel.resetSelectedRows()
            expandableLayoutA.setExpanded(true)
            // An expanded section shows arrow_rtl_off and a collapsed one shows arrow_rtl_on, the
            // same pairing used in the restore branch.
            checkBoxSmallTT.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrow_rtl_off, 0)
            expandableLayoutB.setExpanded(false)
            checkBoxBigTT.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrow_rtl_on, 0)
        } else {
            val expandedA = savedInstanceState.getBoolean("expandableLayoutA", true)
            val expandedB = savedInstanceState.getBoolean("expandableLayoutB", false)
            expandableLayoutA.setExpanded(expandedA)
            expandableLayoutB.setExpanded(expandedB)
            checkBoxSmallTT.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (expandedA) R.drawable.arrow_rtl_off else R.drawable.arrow_rtl_on, 0)
            checkBoxBigTT.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (expandedB) R.drawable.arrow_rtl_off else R.drawable.arrow_rtl_on, 0)
        }

        for (checkBox in rowList) {
            checkBox.setOnClickListener { onCheckBoxClicked(it) }
        }
        // Off animations are passed as the collapse drawable and on animations as the expand
        // drawable, in the same order for both headings.
        checkBoxSmallTT.setOnTouchListener { v, e -> onSmallTooltipTouch(v, e, animRtlOff, animRtlOn) }
        checkBoxBigTT.setOnTouchListener { v, e -> onBigTooltipTouch(v, e, bigAnimOff, bigAnimOn) }

        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the getBoolean calls in onCreateView, or restoration falls back to
        // A expanded and B collapsed.
        outState.putBoolean("expandableLayoutA", expandableLayoutA.isExpanded)
        outState.putBoolean("expandableLayoutB", expandableLayoutB.isExpanded)
    }
}
