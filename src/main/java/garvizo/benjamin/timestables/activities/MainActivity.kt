package garvizo.benjamin.timestables.activities

import garvizo.benjamin.timestables.R
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.TransitionManager
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.NumberPicker
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import adapters.ProViewPagerAdapter
import adapters.ViewPagerAdapter
import app.proactivity.BaseProActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.launch
import model.ArithmeticOperation
import model.SessionMode
import quiz.CalculationSettingsViewModel
import stats.StatsLoader
import garvizo.benjamin.timestables.TablesActivity
import stats.StatsRepository
import intents.IntentExtras
import ui.view.readInt
import util.DimensionUtils
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.onboarding.OnboardingFragment
import com.google.android.material.transition.platform.MaterialArcMotion
import com.google.android.material.transition.platform.MaterialContainerTransform
import kotlin.collections.ArrayList

/**
 * About:
 * This activity launches at the first app open, provides the user an intro and leads him to the
 * different activities for exercise or settings changes
 */

class MainActivity : BaseProActivity() {

    private val calculationSettingsViewModel: CalculationSettingsViewModel by viewModels()

    private val calculatingLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            handleCalculatingResult(result)
        }

    private var pressedButton: View? = null


    private var selectedNumber = 0


    private lateinit var toggleGroupCalcMode: MaterialButtonToggleGroup

    private lateinit var toolbar: MaterialToolbar

    private lateinit var viewPager: ViewPager2

    private var showDialogOnEnter = false


    /*++++++++++ Callbacks ++++++++++*/

    private lateinit var closeActivityCallback: OnBackPressedCallback

    private lateinit var closeDialogCallback: OnBackPressedCallback

    /*++++++++++ Floating options menu ++++++++++*/

    private lateinit var fabStart: FloatingActionButton

    private lateinit var fabOptions: FloatingActionButton

    private lateinit var fabOptionsMenu: ConstraintLayout

    private lateinit var fabOptionsMenuCard: MaterialCardView

    private lateinit var numberPicker: NumberPicker


    /*++++++++++ Screen main container ++++++++++*/

    private lateinit var mainContainer: FrameLayout


    /*++++++++++ Page change callback of the ViewPager ++++++++++*/

    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null


    /*++++++++++ Good lift on scroll behavior ++++++++++*/

    private lateinit var appBarLayout: AppBarLayout


    /*++++++++++ BottomNavigationView ++++++++++*/

    private lateinit var bottomNavigation: BottomNavigationView

    /**
     * A hand-picked item id, used both to add the Tables item and to match it in the listeners. It
     * must differ from every other item id in this bottom menu.
     */
    private val tablesMenuItemId = 2


    /**
     * Runs each time CalculatingActivity returns, whatever its result code. For non-Pro users the
     * stored launch counter goes up by one on every return.
     */
    private fun handleCalculatingResult(result: ActivityResult) {
        // Wenn App nicht Pro: Counter hoch zählen und ProDialog für das nächste Mal
        // vorbereiten (wird in onEnterAnimationComplete() gestartet)
        if (!proEnabled) {
            val settings = PreferenceManager.getDefaultSharedPreferences(applicationContext)

            // 1) Counter holen und erhöhen
            var launches = settings.getInt("calculatingLaunches", 0)
            launches++

            // 2) Zurückschreiben
            val editor = settings.edit()
            editor.putInt("calculatingLaunches", launches)
            editor.apply()

            // 3) At the specified data, Flag for reopening the dialog
            if (launches == 3 || launches == 6 || launches == 9 ||
                launches == 12 || launches == 15 || launches == 20 || launches == 30 ||
                launches == 40 || launches == 50
            ) {
                showDialogOnEnter = true
            }
        }

        // Re-enable the button that was previously disabled
        pressedButton?.let {
            if (!it.isEnabled) it.isEnabled = true
        }

        // Re-enable the Start FAB if needed
        if (!fabStart.isClickable) {
            fabStart.isClickable = true
        }
    }

    /**
     * Closes the floating options menu.
     */
    private fun closeFabOptionsMenu() {

        // Turned off so the next back press reaches closeActivityCallback again instead of this
        // menu's close handler.
        closeDialogCallback.isEnabled = false

        // save the new chosen number over sharedpreferences
        val settings = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor: SharedPreferences.Editor = settings.edit()
        // The picker value is saved before the menu closes, so setupNumberPicker reads this value
        // on the next resume.
        editor.putInt("setNumber", numberPicker.value)
        editor.apply()
        selectedNumber = numberPicker.value
        updateFabOptionsLabel(selectedNumber)


        // Morph the options card back into the FAB
        val containerTransform = MaterialContainerTransform()
        containerTransform.startView = fabOptionsMenuCard
        containerTransform.endView = fabOptions
        containerTransform.addTarget(fabOptions)
        containerTransform.pathMotion = MaterialArcMotion()
        containerTransform.scrimColor = Color.TRANSPARENT
        // beginDelayedTransition must come before the visibility changes below, so the transform
        // captures the card as its start and the FAB as its end.
        TransitionManager.beginDelayedTransition(mainContainer, containerTransform)

        // Close the optionsMenu manually and reverse change
        fabOptionsMenu.visibility = View.GONE
        fabOptions.visibility = View.VISIBLE
    }

    /**
     * Creates a bitmap containing the given text.
     *
     * @param text The text to be drawn.
     * @param padding Extra padding around the text.
     * @return A bitmap with the text drawn on it.
     */
    private fun createTextBitmap(text: String, padding: Int): Bitmap {
        // Prepare the paint for drawing the text.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 100f
            color = Color.BLACK
            textAlign = Paint.Align.LEFT
            typeface = Typeface.DEFAULT
        }

        // Convert the given padding from dp to pixels.
        val paddingPx = DimensionUtils.dpToPx(applicationContext, padding)

        // Calculate the width and height for the bitmap based on text size and padding.
        val textWidth = paint.measureText(text).toInt()
        // Vertical padding is added on both sides, but width is only the measured text width, with
        // no horizontal padding. Height = descent - ascent + 2 * paddingPx.
        val textHeight = (paint.descent() - paint.ascent() + 2 * paddingPx).toInt()

        // Create a new bitmap and draw the text on it.
        val bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // ascent is negative, so the baseline at paddingPx - ascent leaves exactly paddingPx of
        // space above the tallest glyphs.
        canvas.drawText(text, 0f, paddingPx - paint.ascent(), paint)

        return bitmap
    }

    /**
     * Updates the floating options menu label with the given number.
     *
     * @param number The new number to display.
     */
    private fun updateFabOptionsLabel(number: Int) {
        // Find the fab button in the layout.
        fabOptions = findViewById(R.id.fabOptions)

        // Generate a bitmap from the given number as string.
        val numberText = String.format(Locale.getDefault(), "%d", number)
        val bitmap = createTextBitmap(numberText, 2)

        // Update the button's image and force a visual refresh.
        fabOptions.setImageBitmap(bitmap)
        fabOptions.refreshDrawableState()
    }

    private fun setupBottomNavigation(
        isProEnabled: Boolean
    ) {

        // Add or remove 'Tables' depending on Pro
        bottomNavigation = findViewById(R.id.bottomNavigation)

        // Each Pro state installs its own listener, because the page indices differ: Pro pages are
        // stats 0, tables 1, quiz 2, settings 3; non-Pro pages are stats 0, quiz 1, settings 2.
        if (isProEnabled) {
            // If removed earlier, re-add "Tables"
            if (bottomNavigation.menu.findItem(tablesMenuItemId) == null) {
                // Order 15 places the added item relative to the other items by their
                // orderInCategory.
                bottomNavigation.menu.add(
                    Menu.NONE,
                    tablesMenuItemId,
                    15,
                    getString(R.string.menuTables)
                ).apply {
                    setIcon(R.drawable.ic_tables)
                }
            }

            // New listener ( 4 pages )
            bottomNavigation.setOnItemSelectedListener { item ->
                onBottomNavItemSelected(item)
            }
        } else {
            // If "Pro" is not active, remove the "Tables"
            bottomNavigation.menu.removeItem(tablesMenuItemId)

            // "Old" method: 3 pages
            bottomNavigation.setOnItemSelectedListener { item ->
                onBottomNavItemSelectedLegacy(item)
            }
        }
    }

    /**
     * Listener for 4-page mode (when Pro is active).
     */
    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.navigation_stats -> {
                // First fragment: Statistics
                viewPager.setCurrentItem(0)
                // Both FABs are hidden and made unclickable on every page except quiz, so a test
                // can only be started from the quiz page.
                fabStart.isClickable = false
                fabStart.hide()
                fabOptions.isClickable = false
                fabOptions.hide()
                return true
            }
            tablesMenuItemId -> {
                // Second tab: "Tables"
                viewPager.setCurrentItem(1)
                fabStart.isClickable = false
                fabStart.hide()
                fabOptions.isClickable = false
                fabOptions.hide()
                return true
            }
            R.id.navigation_quiz -> {
                // Third: "Quiz"
                viewPager.setCurrentItem(2)
                fabStart.show()
                fabStart.isClickable = true
                fabOptions.show()
                fabOptions.isClickable = true
                return true
            }
            R.id.navigation_settings -> {
                // Fourth: "Settings"
                viewPager.setCurrentItem(3)
                fabStart.isClickable = false
                fabStart.hide()
                fabOptions.isClickable = false
                fabOptions.hide()
                return true
            }
        }
        return false
    }

    /**
     * Listener for 3-page mode (when Pro is not active).
     */
    private fun onBottomNavItemSelectedLegacy(item: MenuItem): Boolean {
        // These indices must match the page order of ViewPagerAdapter and the positions handled in
        // setupViewPager's non-Pro callback.
        when (item.itemId) {
            R.id.navigation_settings -> {
                // Fourth fragment "Settings" => index 2 in ViewPager2
                viewPager.setCurrentItem(2)
                fabStart.isClickable = false
                fabStart.hide()
                fabOptions.isClickable = false
                fabOptions.hide()
                return true
            }
            R.id.navigation_quiz -> {
                // Second fragment (Quiz) => index 1
                viewPager.setCurrentItem(1)
                fabStart.show()
                fabStart.isClickable = true
                fabOptions.show()
                fabOptions.isClickable = true
                return true
            }
            R.id.navigation_stats -> {
                // First fragment (Stats) => index 0
                viewPager.setCurrentItem(0)
                fabStart.isClickable = false
                fabStart.hide()
                fabOptions.isClickable = false
                fabOptions.hide()
                return true
            }
            else -> return false
        }
    }

    private fun setupNumberPicker(isProEnabled: Boolean) {
        // Initiate NumberPicker
        numberPicker = findViewById(R.id.numberPickerOptions)

        // Aus SharedPreferences holen
        val settings = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Defaults to 3 when nothing has been saved yet.
        selectedNumber = settings.getInt("setNumber", 3)

        // Determine the range
        var maxValue = 9
        // Range upper bound is 9, plus 2 for each enabled Pro switch: 9, 11, or 13 with both on.
        // Without Pro the switches are ignored and the bound stays 9.
        if (isProEnabled && settings.getBoolean("include0x1x_switch", false)) {
            maxValue += 2
        }
        if (isProEnabled && settings.getBoolean("include11x12x_switch", false)) {
            maxValue += 2
        }

        // Make sure the selected value does not exceed the range
        selectedNumber = selectedNumber.coerceAtMost(maxValue)
        settings.edit {
            putInt("setNumber", selectedNumber)
        }

        updateFabOptionsLabel(selectedNumber)

        // Adjust min/max/value of NumberPicker
        numberPicker.minValue = 2
        numberPicker.maxValue = maxValue
        numberPicker.value = selectedNumber
    }

    private fun setupToggleGroup(isProEnabled: Boolean) {
        toggleGroupCalcMode = findViewById(R.id.toggleGroupCalcMode)

        // Only Pro shows the toggle and reacts to it. Without Pro the group is hidden and
        // multiplication is checked.
        if (isProEnabled) {
            toggleGroupCalcMode.visibility = View.VISIBLE
            toggleGroupCalcMode.addOnButtonCheckedListener { group, checkedId, isChecked ->
                onToggleButtonChecked(group, checkedId, isChecked)
            }
        } else {
            // is not pro => only MUL
            toggleGroupCalcMode.visibility = View.GONE
            toggleGroupCalcMode.check(R.id.buttonMultiplication)
        }
    }

    /**
     * Callback for when a button in the toggle group is checked/unchecked.
     *
     * Sets the calculation type to multiplication or division based on the ID of the button and
     * updates the view model's calculation type.
     *
     * @param group The [MaterialButtonToggleGroup] whose state has changed.
     * @param checkedId The [Int] resource ID of the button whose state has changed.
     * @param isChecked Whether the button is now checked or not.
     */
    private fun onToggleButtonChecked(
        group: MaterialButtonToggleGroup,
        checkedId: Int,
        isChecked: Boolean
    ) {
        // Unchecking is ignored. Any checked button other than multiplication selects DIVISION.
        if (isChecked) {
            if (checkedId == R.id.buttonMultiplication) {
                calculationSettingsViewModel.setCalculationType(ArithmeticOperation.MULTIPLICATION)
            } else {
                calculationSettingsViewModel.setCalculationType(ArithmeticOperation.DIVISION)
            }
        }
    }

    private fun setupViewPager(isProEnabled: Boolean) {
        viewPager = findViewById(R.id.viewPager)

        // Remove the previous callback (if there is one)
        pageChangeCallback?.let { viewPager.unregisterOnPageChangeCallback(it) }

        // Adapter and page callback depend on the Pro state
        val adapter: FragmentStateAdapter
        if (isProEnabled) {
            // 4 pages
            viewPager.offscreenPageLimit = 3
            adapter = ProViewPagerAdapter(this)

            pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                // Each position sets the title, the matching bottom item, and the view the app bar
                // watches to decide when to lift. The positions must match the adapter's page
                // order.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> {
                            toolbar.setTitle(R.string.stats)
                            bottomNavigation.selectedItemId = R.id.navigation_stats
                            appBarLayout.liftOnScrollTargetViewId = R.id.lockable_input
                        }

                        1 -> {
                            toolbar.setTitle(R.string.menuTables)
                            bottomNavigation.selectedItemId = tablesMenuItemId
                            appBarLayout.liftOnScrollTargetViewId = R.id.scrollView
                        }
                        2 -> {
                            toolbar.setTitle(R.string.mainMenuQuickQuiz)
                            bottomNavigation.selectedItemId = R.id.navigation_quiz
                            appBarLayout.liftOnScrollTargetViewId = R.id.scrollableContent
                        }
                        3 -> {
                            toolbar.setTitle(R.string.settings)
                            bottomNavigation.selectedItemId = R.id.navigation_settings
                            appBarLayout.liftOnScrollTargetViewId = R.id.scroll_view
                        }
                    }
                }
            }

        } else {
            // Normal 3-page mode
            viewPager.offscreenPageLimit = 2
            adapter = ViewPagerAdapter(this)

            pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> {
                            toolbar.setTitle(R.string.stats)
                            bottomNavigation.selectedItemId = R.id.navigation_stats
                            appBarLayout.liftOnScrollTargetViewId = R.id.lockable_input
                        }
                        1 -> {
                            toolbar.setTitle(R.string.mainMenuQuickQuiz)
                            bottomNavigation.selectedItemId = R.id.navigation_quiz
                            appBarLayout.liftOnScrollTargetViewId = R.id.scrollableContent
                        }
                        2 -> {
                            toolbar.setTitle(R.string.settings)
                            bottomNavigation.selectedItemId = R.id.navigation_settings
                            appBarLayout.liftOnScrollTargetViewId = R.id.scroll_view
                        }
                        else -> {
                            toolbar.setTitle(R.string.stats)
                            bottomNavigation.selectedItemId = R.id.navigation_stats
                            appBarLayout.liftOnScrollTargetViewId = R.id.lockable_input
                        }
                    }
                }
            }
        }

        // Listener to be used with OnGlobalLayoutListener
        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // When viewPager is considered ready
                if (viewPager.adapter != null) {
                    // Removed on the first layout with an adapter, so the swap below runs only
                    // once per registration.
                    viewPager.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // Now really run the switch
                    viewPager.post {
                        // Fades out over 250 ms, swaps the adapter and jumps to page 0 without
                        // animation, then fades back in over 250 ms. The bottom selection is reset
                        // to stats to match.
                        viewPager.animate().alpha(0f).setDuration(250).withEndAction {
                            viewPager.adapter = adapter
                            bottomNavigation.selectedItemId = R.id.navigation_stats
                            viewPager.setCurrentItem(0, false)
                            viewPager.animate().alpha(1f).setDuration(250)
                        }.start()
                    }
                }
            }
        }

        // Right before we want to overwrite:
        viewPager.adapter = adapter

        // Now replacing the adapter only if the flag differs from the current one
        val curFragments = supportFragmentManager.fragments
        // The delayed swap is only scheduled when fragments already exist and the Pro flag differs
        // from whether an OnboardingFragment is among them.
        if (curFragments.isNotEmpty()) {
            val hasOnboarding = curFragments.any {
                it::class.java == OnboardingFragment::class.java
            }
            if (isProEnabled != hasOnboarding) {
                // Adapter will be replaced now => wait for the OnGlobalLayout
                viewPager.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            }
        }

        // Register the callback on the viewPager
        viewPager.registerOnPageChangeCallback(pageChangeCallback!!)
    }

    /**
     * Shows the Pro dialog if it has not already been shown.
     */
    private fun showProDialog() {

        // Prevent FragmentManager crashes
        if (supportFragmentManager.isStateSaved ||
            !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        ) {
            return
        }

        val tagProDialog = "TAG_DIALOG_PRO"
        // Show dialog only if not already added
        if (supportFragmentManager.findFragmentByTag(tagProDialog) == null) {
            OnboardingFragment
                .newInstance()
                .show(supportFragmentManager, tagProDialog)
        }
    }

    /**
     * Opens the FloatingActionButton options menu.
     */
    private fun openFabOptionsMenu() {
        // Enable the custom callback
        closeDialogCallback.isEnabled = true

        // the transition morphs the FAB into the options card
        val containerTransform = MaterialContainerTransform()
        containerTransform.startView = fabOptions
        containerTransform.endView = fabOptionsMenuCard
        containerTransform.addTarget(fabOptionsMenuCard)
        containerTransform.pathMotion = MaterialArcMotion()
        containerTransform.scrimColor = Color.TRANSPARENT

        // Must run before the visibility swap so the transition sees both states.
        TransitionManager.beginDelayedTransition(mainContainer, containerTransform)

        fabOptions.visibility = View.GONE
        fabOptionsMenu.visibility = View.VISIBLE
    }

    /**
     * Sets up the toggle group, the ViewPager, the bottom navigation and the number picker
     * for the given Pro state.
     * @param isProEnabled: Whether the Pro features are active
     */
    override fun onProStateChanged(isProEnabled: Boolean) {
        // Rebuilds all Pro-dependent UI from the given state. It runs setupNumberPicker again, so
        // the picker range follows the new state right away.
        setupToggleGroup(isProEnabled)
        setupViewPager(isProEnabled)
        setupBottomNavigation(isProEnabled)

        setupNumberPicker(isProEnabled)
        invalidateOptionsMenu()
    }

    /**
     * When entering this Activity, this is the first method called by the system
     */
    public override fun onCreate(savedInstanceState: Bundle?) {

        // Modern Edge-to-Edge
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Insets - Listener
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.coordinatorLayout)
        ) { v, insets ->
            val sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the top and side insets are padded here. The bottom inset is taken by the
            // bottom navigation, the FAB container, the options menu, and the pager. Returning
            // insets unconsumed lets child views receive them too.
            v.setPadding(sysBars.left, sysBars.top, sysBars.right, 0) // Top applied, bottom ignored
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.bottomNavigation)
        ) { v, insets ->
            val sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(sysBars.left, 0, sysBars.right, sysBars.bottom) // Bottom applied, top ignored
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.fabContainer)
        ) { v, insets ->
            val sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            // The FAB container is moved with margins instead of padding, so the buttons
            // themselves sit above the system bars.
            params.bottomMargin = sysBars.bottom
            params.leftMargin = sysBars.left
            params.rightMargin = sysBars.right
            v.layoutParams = params
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.fabOptionsMenu)
        ) { v, insets ->
            val sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(sysBars.left, 0, sysBars.right, sysBars.bottom)
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.viewPager)
        ) { v, insets ->
            val sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(sysBars.left, 0, sysBars.right, sysBars.bottom)
            insets
        }

        toolbar = findViewById(R.id.toolbar_main)
        setSupportActionBar(toolbar)

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp)
        toolbar.setNavigationOnClickListener(this::onBackButtonClick)

        appBarLayout = findViewById(R.id.coordinatorLayout)

        // Getting the SharedPreferences ready
        var settings = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // counter of app launches
        val appLaunches: Int = settings.getInt("appLaunches", 0) + 1

        // write flag back to sharedpreferences
        val editApp = settings.edit()
        editApp.putInt("appLaunches", appLaunches)
        editApp.apply()

        // Initiate different elements
        mainContainer = findViewById(R.id.mainContainer)

        // Floating options menu
        fabStart = findViewById(R.id.fabStart)
        fabOptions = findViewById(R.id.fabOptions)
        fabOptionsMenu = findViewById(R.id.fabOptionsMenu)
        fabOptionsMenuCard = findViewById(R.id.fabOptionsMenuCard)

        // initiate NumberPicker
        numberPicker = findViewById(R.id.numberPickerOptions)

        // listener initialization for the callbacks

        closeDialogCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                closeOptionsMenuFromCallback()
            }
        }

        // Registered first, so it has the lowest priority. On the first back press it disables
        // itself and shows a hint; a second press within 2.5 s falls through to the dispatcher's
        // default and finishes the activity.
        closeActivityCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // value needs to be false, otherwise, finish() won't be called
                closeActivityCallback.isEnabled = false

                Toast.makeText(applicationContext, R.string.eventuallyExit, Toast.LENGTH_SHORT).show()

                // Re-enables the exit prompt after 2500 ms if no second back press came.
                Handler(Looper.getMainLooper()).postDelayed({
                    closeActivityCallback.isEnabled = true
                }, 2500)
            }
        }

        onBackPressedDispatcher.addCallback(
            // to who the callback belongs
            owner = this,
            onBackPressedCallback = closeActivityCallback
        )

        onBackPressedDispatcher.addCallback(
            owner = this,
            onBackPressedCallback = closeDialogCallback
        )

        fabOptions.setOnClickListener(this::onFabOptionsClick)
        fabOptionsMenu.setOnTouchListener(this::onFabOptionsMenuTouch)
        fabStart.setOnClickListener(this::onFabStartClick)

        // for the first app start: Load old hashmaps
        if (appLaunches == 1) {
            val repo = StatsRepository.get(applicationContext)

            // A missing file makes FileInputStream throw FileNotFoundException, an IOException, so
            // the stream becomes null. Either stream may be null when passed to StatsLoader.
            val fTrue = try {
                FileInputStream(applicationContext.filesDir.toString() + "/HashMapTrue")
            } catch (ex: IOException) {
                ex.printStackTrace()
                null
            } catch (e: ClassCastException) {
                e.printStackTrace()
                null
            }

            val fWrong = try {
                FileInputStream(applicationContext.filesDir.toString() + "/HashMapWrong")
            } catch (ex: IOException) {
                ex.printStackTrace()
                null
            } catch (e: ClassCastException) {
                e.printStackTrace()
                null
            }

            // Loading is skipped only when neither file could be opened.
            if (fTrue != null || fWrong != null) {
                val loader = StatsLoader(repo, fTrue, fWrong)
                // load the old statistics in a coroutine bound to this activity
                lifecycleScope.launch {
                    loader.loadAll()
                }
            }
        }
    }

    /**
     * Called after the screen transition animation has completed.
     */
    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()

        // The flag is cleared right after posting, so each flag shows the dialog at most once.
        if (showDialogOnEnter) {
            // Show the Pro dialog shortly after the enter animation
            Handler(Looper.getMainLooper()).postDelayed({
                reopenProDialog()
            }, 250) // 0.25s delay
            showDialogOnEnter = false
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // open an "AboutActivity"
            R.id.about -> startActivity(Intent(applicationContext, AboutActivity::class.java))
            // open "SettingsActivity"
            R.id.settings -> startActivity(Intent(this, SettingsActivity::class.java))


            // show the Pro dialog
            R.id.proVersion -> {
                showProDialog()
            }

            R.id.info -> startActivity(Intent(applicationContext, HelpActivity::class.java))
            R.id.tables -> startActivity(Intent(applicationContext, TablesActivity::class.java))
        }
        // Items are handled above, but the superclass result is still returned in every case.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called before the options menu is shown
     * @param menu: The mainmenu.xml which inflates the items of the menu
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        // The menu is cleared and inflated again each time it is prepared, so it always matches
        // the current Pro state.
        menu?.clear()
        if (proEnabled) {
            menuInflater.inflate(R.menu.mainmenu_pro, menu)
        } else {
            menuInflater.inflate(R.menu.mainmenu, menu)
        }
        return true
    }

    override fun onResume() {
        super.onResume()


        // To be sure that you get adequate data:
        setupNumberPicker(proEnabled)
    }

    /**
     * Called when some button to launch the stopwatch is clicked.
     *
     * Launches the calculating activity with the appropriate number from the button tag.
     *
     * @param pressedButton The clicked button.
     */
    fun pressedTimeButton(pressedButton: View) {
        this.pressedButton = pressedButton
        // Disabled until the session returns, which keeps a double tap from launching two
        // sessions.
        pressedButton.isEnabled = false
        val tag = pressedButton.readInt()

        // Passing the tag to the activity to start
        val intent = Intent(applicationContext, CalculatingActivity::class.java)
        IntentExtras.putEnumExtra(intent, "calculationType", calculationSettingsViewModel.calculationTypeFlow.value)
        IntentExtras.putEnumExtra(intent, "exerciseMode", SessionMode.STOPWATCH)
        // Stopwatch and training pass a one-element list holding the button's tag.
        intent.putExtra("Factor2Selected", arrayListOf(tag))
        calculatingLauncher.launch(intent)
    }

    /**
     * Called when some button to start the fast training is clicked.
     *
     * Launches the calculating activity with the appropriate number from the button tag.
     *
     * @param pressedButton The clicked button.
     */
    fun pressedTrainingButton(pressedButton: View) {
        this.pressedButton = pressedButton
        pressedButton.isEnabled = false
        val tag = pressedButton.readInt()

        // Passing the tag to the activity to start
        val intent = Intent(applicationContext, CalculatingActivity::class.java) // creates an intent object for the communication between the two activities
        IntentExtras.putEnumExtra(intent, "calculationType", calculationSettingsViewModel.calculationTypeFlow.value)
        IntentExtras.putEnumExtra(intent, "exerciseMode", SessionMode.TRAINING)
        intent.putExtra("Factor2Selected", arrayListOf(tag))
        calculatingLauncher.launch(intent)
    }

    /**
     * Called by the close dialog callback.
     *
     * Closes the options menu.
     */
    private fun closeOptionsMenuFromCallback() {
        closeFabOptionsMenu()
    }

    /**
     * Reopens the Pro dialog.
     */
    private fun reopenProDialog() {
        showProDialog()
    }

    /**
     * Handles the click event on the back button (navigation icon on top left side of toolbar).
     */
    private fun onBackButtonClick(view: View) {
        finish()
    }

    /**
     * Handles the click event on the options button of the floating action button (FAB).
     */
    private fun onFabOptionsClick(view: View) {
        openFabOptionsMenu()
    }

    /**
     * Handles the click event on the FAB to start the test.
     * Confirms if at least two rows to include are selected.
     */
    private fun onFabStartClick(view: View) {
        val selectedNumbers = calculationSettingsViewModel.selectedRowsFlow.value
        // A test needs at least two selected rows. With zero or one row the user gets a toast
        // instead.
        if (selectedNumbers.size > 1) {
            // Cleared so repeated taps cannot launch a second test. handleCalculatingResult
            // restores it when the test returns.
            fabStart.isClickable = false
            val intent = Intent(applicationContext, CalculatingActivity::class.java)
            IntentExtras.putEnumExtra(intent, "calculationType", calculationSettingsViewModel.calculationTypeFlow.value)
            IntentExtras.putEnumExtra(intent, "exerciseMode", SessionMode.TEST)
            intent.putExtra("Factor2Selected", ArrayList(selectedNumbers))
            calculatingLauncher.launch(intent)
        } else {
            Toast.makeText(applicationContext, R.string.fewRowsSelected, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Handles the touch events on the fabOptionsMenu.
     * If the user touches outside of the fabOptionsMenuCard, the menu is closed.
     *
     * @param v The view that was touched (fabOptionsMenu).
     * @param event The motion event that triggered the touch.
     * @return always true, the touch is consumed.
     */
    private fun onFabOptionsMenuTouch(v: View, event: MotionEvent): Boolean {
        // If touching outside of the fabOptionsMenuCard, close the FAB options menu.
        // Use the card for generic touchability.
        val outRect = Rect()
        // getGlobalVisibleRect gives screen coordinates, matching rawX and rawY, so the check is
        // correct wherever the card sits.
        fabOptionsMenuCard.getGlobalVisibleRect(outRect)
        // Check event coordinates
        if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
            closeFabOptionsMenu()
        }
        // Every touch is consumed, so nothing behind the open menu receives it.
        return true
    }

    companion object {}
}
