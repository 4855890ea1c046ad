package garvizo.benjamin.timestables.activities

import W.X_2
import W.z0_2
import garvizo.benjamin.timestables.R
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import app.billing.BillingViewModel
import kotlinx.coroutines.launch
import n.s_2
import app.proactivity.BaseProActivity
import stats.StatsRepository

/**
 * Settings screen that hosts SettingsFragment and applies a new theme when "design_list" changes
 * while this activity is resumed.
 */
class SettingsActivity : BaseProActivity() {

    /**
     * Kept in a field because unregistering needs the same instance that was registered.
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private val settingsFragment = SettingsFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        s_2.b(this, null, null, 3, null)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        X_2.C0(findViewById(R.id.appBar)) { v: View, insets: z0_2 -> applyTopInsets(v, insets) }
        X_2.C0(findViewById(R.id.container)) { v: View, insets: z0_2 -> applyBottomInsets(v, insets) }

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        y0(toolbar)
        val actionBar = o0()!!
        actionBar.s(true)
        toolbar.setNavigationOnClickListener { view -> navigateUp(this, view) }

        // Created here so the listener exists before onResume registers it.
        preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences: SharedPreferences, key: String? -> applyThemePreference(sharedPreferences, key) };
        // The fragment is added only on first creation, because the fragment manager restores it
        // after recreation and adding it again would stack a second copy.
        if (savedInstanceState == null) h0().m()
            .p(R.id.container, settingsFragment)
            .h()
    }

    /**
     * Registration runs only from onResume to onPause, so theme changes apply only while this
     * screen is in front.
     */
    override fun onPause() {
        super.onPause()
        PreferenceManager.getDefaultSharedPreferences(applicationContext).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    override fun onResume() {
        super.onResume()
        PreferenceManager.getDefaultSharedPreferences(applicationContext).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Loads the pro or free preference XML depending on "enablepro_switch".
     */
    class SettingsFragment : PreferenceFragmentCompat() {

        private var resetDialog: AlertDialog? = null
        /**
         * Shares the activity's BillingViewModel instance.
         */
        private val billingViewModel: BillingViewModel by activityViewModels()

        override fun M0() {
            super.M0()
            resetDialog?.dismiss()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Collection stops when the view drops below STARTED and resumes when it starts again.
            // Each purchase event rebuilds the list so the pro or free XML is chosen again.
            lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    billingViewModel.purchaseEvents.collect {
                        onCreatePreferences(null, null)
                    }
                }
            }
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // When the key has never been written, this defaults to false and the free XML loads.
            val swchPrefs = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getBoolean("enablepro_switch", false)
            if (swchPrefs) setPreferencesFromResource(R.xml.preferences_pro, rootKey)
            else setPreferencesFromResource(R.xml.preferences_free, rootKey)

            val statsRepository = StatsRepository.factory.get(requireActivity())

            // If the loaded XML has no "reset_button", no click handling is attached.
            val resetPreference = findPreference<Preference>("reset_button") ?: return
            // The dialog's OK button calls resetStats() and shows a success or error toast based
            // on its boolean result. Cancel changes nothing.
            resetPreference.setOnPreferenceClickListener { pref: Preference ->

                resetDialog = O1.b_2(requireActivity())
                    .x(R.drawable.ic_warning_outline)
                    .p(Y(R.string.reset))
                    .g(Y(R.string.reset_message))
                    .B(android.R.string.cancel) { dialog: DialogInterface, which: Int -> dialog.cancel() }
                    .E(android.R.string.ok) { _: DialogInterface, _: Int ->
                        if (statsRepository.resetStats()) Toast.makeText(
                            this@SettingsFragment.q(),
                            Y(R.string.reset_successful),
                            Toast.LENGTH_LONG
                        ).show()
                        else Toast.makeText(
                            this@SettingsFragment.q(),
                            Y(R.string.reset_error),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    .r()
                // Returning true marks the click as handled.
                true
            }
        }

    }

    companion object {
        // Insets section
        private fun applyTopInsets(v: View, insets: z0_2): z0_2 {
            // setPadding takes left, top, right, bottom, so a, b, c and d map to those edges. The
            // app bar takes every edge except the bottom.
            val barInsets = insets.f(z0_2.o_2.d())
            v.setPadding(barInsets.a, barInsets.b, barInsets.c, 0)
            return insets
        }

        private fun applyBottomInsets(v: View, insets: z0_2): z0_2 {
            val barInsets = insets.f(z0_2.o_2.d())
            // The container takes every edge except the top, so each edge is padded once between
            // the two views.
            v.setPadding(barInsets.a, 0, barInsets.c, barInsets.d)
            return insets
        }

        private fun navigateUp(activity: SettingsActivity, view: View) {
            activity.c().k()
        }

        private fun applyThemePreference(sharedPreferences: SharedPreferences, key: String?) {
            // Draw theming section
            if ("design_list" == key) {
                // With the "system" default, an absent key falls into the else branch.
                val systemTheme = sharedPreferences.getString(key, "system")!!
                when (systemTheme) {
                    "light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    "dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    else -> {
                        // Below Q (API 29), the automatic mode follows battery saver instead of
                        // the system setting.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
                        else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    }
                }
            }
        }
    }

}
