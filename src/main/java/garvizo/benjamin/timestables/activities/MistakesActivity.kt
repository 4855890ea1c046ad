/*
 * Shows the calculations the user got wrong as a grid of rows, each with the entered answer struck
 * through in red and a green right-hand answer that starts hidden. The user can reveal those
 * answers one at a time or all at once. onCreate reads the calculations from the launching intent
 * or from saved state and builds six text views per calculation. It keeps the right-hand views in
 * correctionViews, in the same order as wrongCalculations. correctionProgress counts how many of
 * them are revealed: onShowNextClicked and onShowAllClicked change it and fade the next button out
 * or back in, and onSaveInstanceState stores the list and the counter so a recreated activity
 * shows the same state.
 */
package garvizo.benjamin.timestables.activities

import garvizo.benjamin.timestables.R
import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.gridlayout.widget.GridLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import app.model.CalculationEntity
import model.ArithmeticOperation
import model.OperandForm
import util.DimensionUtils
import java.util.Locale

class MistakesActivity : AppCompatActivity() {

    /**
     * Its order fixes the row order in the grid and the index used into correctionViews.
     */
    private var wrongCalculations = ArrayList<CalculationEntity>()
    private lateinit var scrollView: NestedScrollView
    /**
     * Ranges from 0 to wrongCalculations.size, and every correction view with an index below it is
     * visible. Reaching the size means all answers are shown and the next button is faded out.
     */
    private var correctionProgress = 0
    private lateinit var showNextCorrectionButton: Button
    private lateinit var bottomButtonsLayout: ConstraintLayout
    private lateinit var showAllCorrectionsButton: Button
    /**
     * Holds one green answer view per calculation, at the same index as its calculation, and is
     * filled only while onCreate builds the grid.
     */
    private val correctionViews = ArrayList<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Draw the window edge to edge behind the system bars
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mistakes)
        // Only the app bar takes the top inset, so the content below starts under it rather than
        // under the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.appBar)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Objects should be below status bar
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, 0)
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.correctionsScrollView)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Objects should be above navigation bar
            view.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom)
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.bottomButtonsContainer)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Objects should be above navigation bar
            view.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom)
            insets
        }
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.materialToolbar))
        // The !! holds because setSupportActionBar on the line above has just installed the
        // toolbar as the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val appBarLayout = findViewById<AppBarLayout>(R.id.appBar)
        // With the override enabled, the lifted state is set only by the scroll listener below.
        appBarLayout.setLiftableOverrideEnabled(true)
        scrollView = findViewById(R.id.correctionsScrollView)
        bottomButtonsLayout = findViewById(R.id.bottomButtonsLayout)
        showNextCorrectionButton = findViewById(R.id.showNextCorrectionButton)
        showAllCorrectionsButton = findViewById(R.id.showAllCorrectionsButton)
        // Converts 8 dp to pixels. This value is the start margin of the next button when it is
        // fully shown, and the hide and show animations scale it down to 0 or up from 0.
        val distance08Dp = DimensionUtils.dpToPx(applicationContext, 8)
        // On a fresh start the list comes from the intent and nothing is revealed. On recreation
        // both the list and the progress come from the saved bundle.
        if (savedInstanceState == null) {
            wrongCalculations =
                IntentCompat.getParcelableArrayListExtra(
                    intent,
                    "wrongCalculations",
                    CalculationEntity::class.java
                ) ?: ArrayList()
            correctionProgress = 0
        } else {
            wrongCalculations =
                BundleCompat.getParcelableArrayList(
                    savedInstanceState,
                    "wrongCalculations",
                    CalculationEntity::class.java
                ) ?: ArrayList()
            correctionProgress = savedInstanceState.getInt("correctionProgress")
            // If everything was revealed before recreation, this jumps straight to the end state
            // of hideBottomButtons without animating: zero alpha, zero margin, not clickable. An
            // empty restored list also matches, since 0 equals 0.
            if (correctionProgress == wrongCalculations.size) {
                showNextCorrectionButton.isClickable = false
                val bottomButtonsConstraintSet = ConstraintSet()
                bottomButtonsConstraintSet.clone(bottomButtonsLayout)
                bottomButtonsConstraintSet.setAlpha(R.id.showNextCorrectionButton, 0F)
                bottomButtonsConstraintSet.setMargin(R.id.showNextCorrectionButton, ConstraintSet.START, 0)
                bottomButtonsConstraintSet.applyTo(bottomButtonsLayout)
                bottomButtonsLayout.requestLayout()
                showAllCorrectionsButton.text = getString(R.string.revealAllButtonRevealedText)
            }
        }
        // Lifts the app bar whenever the content is scrolled away from the very top.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY == 0) {
                appBarLayout.setLifted(false)
            } else {
                appBarLayout.setLifted(true)
            }
        })
        val gridLayout = findViewById<GridLayout>(R.id.correctionsLayout)
        // Each calculation adds six cells in column order 0 to 5, and GridLayout wraps them into
        // one row per calculation.
        for ((index, calculationIt) in wrongCalculations.withIndex()) {
            val correctionSpannable = SpannableStringBuilder()
            val strikeSpan = StrikethroughSpan()
            // The builder is still empty here, so lastIndex and lengthBefore are both 0. Both
            // spans then cover the whole entered number; for example, an entry of 42 gets color
            // and strikethrough over characters 0 to 2.
            var lastIndex = correctionSpannable.length
            val textColorSpan = ForegroundColorSpan(Color.parseColor("#DC143C"))
            var lengthBefore = correctionSpannable.length
            correctionSpannable.append(
                String.format(
                    Locale.getDefault(),
                    "%d",
                    calculationIt.enteredResult
                )
            )
            correctionSpannable.setSpan(
                textColorSpan,
                lengthBefore,
                correctionSpannable.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            correctionSpannable.setSpan(
                strikeSpan,
                lastIndex,
                correctionSpannable.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // The operator and equals cells get weight 0, so createCorrectionTextView gives them
            // no weighted column spec. The numeric cells stretch by weight, and the answer column
            // is the widest.
            val userResultTextView = createCorrectionTextView(0, Gravity.CENTER, 1f)
            val calculationOperatorTextView = createCorrectionTextView(1, Gravity.CENTER, 0f)
            val multiplicationFactorTextView = createCorrectionTextView(2, Gravity.CENTER, 1f)
            val equalsSignTextView = createCorrectionTextView(3, Gravity.CENTER, 0f)
            val userCorrectionResultTextView = createCorrectionTextView(4, Gravity.END, 1f)
            val correctResultTextView = createCorrectionTextView(5, Gravity.END, 1.75f)
            correctResultTextView.setTextColor(Color.parseColor("#008B00"))
            // Restores visibility from the progress: with a progress of 2, rows 0 and 1 show their
            // answers and the rest stay invisible but keep their space.
            correctResultTextView.visibility = if (index >= correctionProgress) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            correctionViews.add(correctResultTextView)

            // With FIRST_OPERAND the struck-through entry takes the first cell and the result sits
            // in column 4. Otherwise the first operand leads and the entry takes column 4. Either
            // way, column 5 shows questionOperand.
            if (calculationIt.questionFormat == OperandForm.FIRST_OPERAND) {
                userResultTextView.text = correctionSpannable
                multiplicationFactorTextView.text =
                    String.format(Locale.getDefault(), "%d", calculationIt.secondOperand)
                userCorrectionResultTextView.text =
                    String.format(Locale.getDefault(), "%d", calculationIt.result)
            } else {
                userResultTextView.text =
                    String.format(Locale.getDefault(), "%d", calculationIt.firstOperand)
                multiplicationFactorTextView.text =
                    String.format(Locale.getDefault(), "%d", calculationIt.secondOperand)
                userCorrectionResultTextView.text = correctionSpannable
            }
            if (calculationIt.calculationType == ArithmeticOperation.MULTIPLICATION) {
                calculationOperatorTextView.text = getString(R.string.multiplicationSymbol)
            } else {
                calculationOperatorTextView.text = getString(R.string.divisionSymbol)
            }
            equalsSignTextView.text = getString(R.string.equalsSymbol)
            correctResultTextView.text =
                String.format(Locale.getDefault(), "%d", calculationIt.questionOperand)
            // The add order must match columns 0 to 5, or cells would wrap into the wrong rows.
            gridLayout.addView(userResultTextView)
            gridLayout.addView(calculationOperatorTextView)
            gridLayout.addView(multiplicationFactorTextView)
            gridLayout.addView(equalsSignTextView)
            gridLayout.addView(userCorrectionResultTextView)
            gridLayout.addView(correctResultTextView)
        }
        // The listeners are attached after the loop, so correctionViews is complete before any
        // click can index into it.
        showNextCorrectionButton.setOnClickListener {
            onShowNextClicked(distance08Dp)
        }
        showAllCorrectionsButton.setOnClickListener {
            onShowAllClicked(distance08Dp)
        }


    }

    /**
     * Uses 35 sp text with no padding. Only cells with a positive weight get explicit GridLayout
     * parameters: the row spec is UNDEFINED so rows advance automatically, and the column spec
     * fixes the column and its stretch weight.
     */
    private fun createCorrectionTextView(
        column: Int,
        gravity: Int,
        weight: Float
    ): TextView {
        val textView = TextView(this)
        textView.textSize = 35F
        textView.gravity = gravity
        textView.setPadding(0, 0, 0, 0)
        if (weight > 0) {
            val layoutParams =
                GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1F),
                    GridLayout.spec(column, 1F)
                )

            // Replaces the column spec built just above so the caller's weight is used instead of
            // 1.
            layoutParams.columnSpec = GridLayout.spec(column, weight)
            layoutParams.setGravity(Gravity.TOP)
            textView.layoutParams = layoutParams
        }
        return textView
    }

    /**
     * Acts as a toggle. Before everything is revealed it shows every answer, sets the progress to
     * the total and fades the next button out. Once everything is revealed, including when that
     * was reached through repeated next clicks, it hides all answers, resets the progress to 0,
     * fades the button back in and returns to the top.
     */
    private fun onShowAllClicked(distance08Dp: Float) {
        if (correctionProgress < wrongCalculations.size) {
            for (correction in correctionViews) {
                correction.visibility = View.VISIBLE
            }
            correctionProgress = wrongCalculations.size
            showAllCorrectionsButton.text = getString(R.string.revealAllButtonRevealedText)
            hideBottomButtons(distance08Dp)
        } else {
            for (correction in correctionViews) {
                correction.visibility = View.INVISIBLE
            }
            correctionProgress = 0
            showAllCorrectionsButton.text = getString(R.string.revealAllButtonText)
            showBottomButtons(distance08Dp)
            // The scroll is posted so it runs after the events already queued, such as the layout
            // for the visibility changes just made.
            scrollView.post {
                scrollToTop()
            }
        }

    }

    private fun scrollToTop() {
        scrollView.smoothScrollTo(0, 0)
    }

    /**
     * The button stops taking clicks at once, so it cannot be pressed while fading. Over 250 ms
     * the fraction runs from 1 to 0 and each frame applies margin = distance × fraction and alpha
     * = fraction. For example, 16 px at a fraction of 0.5 gives an 8 px margin and half opacity.
     */
    private fun hideBottomButtons(distanceToBottom: Float) {
        showNextCorrectionButton.isClickable = false
        val hideBottomButtonsAnimation = ValueAnimator.ofFloat(1f, 0f)
        hideBottomButtonsAnimation.duration = 250L
        hideBottomButtonsAnimation.interpolator = AccelerateDecelerateInterpolator()
        // The set is cloned once and reused on every frame, and each frame overwrites only the
        // margin and alpha of the next button.
        val bottomButtonsConstraintSet = ConstraintSet()
        bottomButtonsConstraintSet.clone(bottomButtonsLayout)
        hideBottomButtonsAnimation.addUpdateListener { animation ->
            val animatePercent = animation.animatedValue as Float
            bottomButtonsConstraintSet.setMargin(
                R.id.showNextCorrectionButton,
                ConstraintSet.START,
                (distanceToBottom * animatePercent).toInt()
            )
            bottomButtonsConstraintSet.setAlpha(
                R.id.showNextCorrectionButton,
                animatePercent
            )
            bottomButtonsConstraintSet.applyTo(bottomButtonsLayout)
            bottomButtonsLayout.requestLayout()
        }
        hideBottomButtonsAnimation.start()
    }

    /**
     * Mirrors hideBottomButtons with the fraction rising from 0 to 1. Clicks are re-enabled only
     * in onAnimationEnd, so the button cannot be tapped before it is fully back.
     */
    private fun showBottomButtons(distanceToBottom: Float) {
        val showBottomButtonsAnimation = ValueAnimator.ofFloat(0f, 1f)
        showBottomButtonsAnimation.duration = 250
        showBottomButtonsAnimation.interpolator = AccelerateDecelerateInterpolator()
        val bottomButtonsConstraintSet = ConstraintSet()
        bottomButtonsConstraintSet.clone(bottomButtonsLayout)
        showBottomButtonsAnimation.addUpdateListener { animation ->
            val animatePercent = animation.animatedValue as Float
            bottomButtonsConstraintSet.setMargin(
                R.id.showNextCorrectionButton,
                ConstraintSet.START,
                (distanceToBottom * animatePercent).toInt()
            )
            bottomButtonsConstraintSet.setAlpha(
                R.id.showNextCorrectionButton,
                animatePercent
            )
            bottomButtonsConstraintSet.applyTo(bottomButtonsLayout)
            bottomButtonsLayout.requestLayout()
        }
        showBottomButtonsAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                showNextCorrectionButton.isClickable = true
            }
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        showBottomButtonsAnimation.start()
    }

    /**
     * Does nothing once every answer is shown. Otherwise it reveals the answer at index
     * correctionProgress and then advances the counter, so repeated clicks reveal rows in order.
     */
    private fun onShowNextClicked(distance08Dp: Float) {
        if (correctionProgress < wrongCalculations.size) {
            val currentCorrection = correctionViews[correctionProgress]
            currentCorrection.visibility = View.VISIBLE
            val scrollBounds = Rect()
            // getDrawingRect gives the visible region in the scroll view's own coordinates, so its
            // top and bottom are compared against the cell's y plus its height.
            scrollView.getDrawingRect(scrollBounds)
            val correctionBottom = currentCorrection.y + currentCorrection.height
            // Scrolls down when the revealed cell would sit under the bottom buttons. For example,
            // with a visible area from 0 to 1000, a cell bottom of 950 and 120 px of buttons, 1070
            // exceeds 1000 and the view scrolls.
            if (scrollBounds.bottom.toFloat() < (correctionBottom + bottomButtonsLayout.height)) {
                scrollView.post {
                    scrollDownToCorrection(correctionBottom, scrollBounds)
                }
            }
            // Scrolls up when the whole cell lies above the visible top.
            if (scrollBounds.top > correctionBottom) {
                scrollView.post {
                    scrollUpToCorrection(correctionBottom, scrollBounds, currentCorrection)
                }
            }
            // When the counter reaches the total, the next button fades out and the reveal-all
            // button switches to its revealed label, so its next click resets everything.
            correctionProgress++
            if (correctionProgress == wrongCalculations.size) {
                hideBottomButtons(distance08Dp)
                showAllCorrectionsButton.text = getString(R.string.revealAllButtonRevealedText)
            }
        }
    }

    private fun scrollUpToCorrection(
        correctionBottom: Float, scrollBounds: Rect,
        currentCorrection: TextView
    ) {
        // The delta is the cell top minus the visible top. For example, a cell bottom of 300, a
        // height of 60 and a visible top of 500 give −260, which brings the cell's top to the top
        // edge.
        val scrollYDelta = correctionBottom - scrollBounds.top - currentCorrection.height
        scrollView.smoothScrollBy(0, scrollYDelta.toInt())
    }

    private fun scrollDownToCorrection(
        correctionBottom: Float,
        scrollBounds: Rect
    ) {
        // Continuing the example above: 950 + 120 − 1000 scrolls by 70, leaving the cell just
        // above the bottom buttons.
        val scrollYDelta = correctionBottom + bottomButtonsLayout.height - scrollBounds.bottom
        scrollView.smoothScrollBy(0, scrollYDelta.toInt())
    }

    /**
     * Every menu item, including the up arrow, is handled as a back press and reported as
     * consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the same keys that onCreate reads when it is given a saved bundle.
        outState.putParcelableArrayList("wrongCalculations", wrongCalculations)
        outState.putInt("correctionProgress", correctionProgress)
    }
}
