/*
 * Shows a preference screen whose XML depends on a stored boolean, and applies a theme as soon as
 * the "design_list" preference changes. The activity pads its app bar and container from the
 * system-bar insets. It creates a preference listener in onCreate and keeps it registered only
 * between onResume and onPause. The nested fragment rebuilds its preferences whenever the
 * activity-scoped billing view model emits a purchase event. It also wires a reset preference to a
 * confirmation dialog that clears stats through StatsRepository.
 */
package garvizo.benjamin.timestables.activities

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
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
import androidx.activity.enableEdgeToEdge
import app.proactivity.BaseProActivity
import stats.StatsRepository

class SettingsActivity : BaseProActivity() {

    /**
     * Held in a field so that register and unregister get the same instance, and so the listener
     * stays strongly referenced, since the preferences object does not keep a strong reference to
     * it.
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    /**
     * Created with every activity instance, but attached only when there is no saved state; after
     * recreation the fragment manager restores its own copy instead.
     */
    private val settingsFragment = SettingsFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets content draw behind the system bars; the two inset listeners below add the padding
        // back where the views need it.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.appBar)) { v: View, insets: WindowInsetsCompat -> applyTopInsets(v, insets) }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.container)) { v: View, insets: WindowInsetsCompat -> applyBottomInsets(v, insets) }

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Non-null here because setSupportActionBar was just given the toolbar.
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        // The up arrow behaves like a back press rather than starting a parent activity.
        toolbar.setNavigationOnClickListener { view -> navigateUp(this, view) }

        // Only built here; because it is registered in onResume, theme changes are applied only
        // while the activity is resumed.
        preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences: SharedPreferences, key: String? -> applyThemePreference(sharedPreferences, key) };
        // Without this guard, a rotation would add a second fragment on top of the one the
        // fragment manager restores.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .replace(R.id.container, settingsFragment)
            .commit()
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so the listener is never registered twice.
        PreferenceManager.getDefaultSharedPreferences(applicationContext).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    override fun onResume() {
        super.onResume()
        PreferenceManager.getDefaultSharedPreferences(applicationContext).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    class SettingsFragment : PreferenceFragmentCompat() {

        /**
         * Reassigned on each click of the reset preference, so onPause dismisses only the most
         * recently shown dialog.
         */
        private var resetDialog: AlertDialog? = null
        /**
         * Scoped to the activity, so the fragment observes the same view model instance as the
         * activity.
         */
        private val billingViewModel: BillingViewModel by activityViewModels()

        override fun onPause() {
            super.onPause()
            resetDialog?.dismiss()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            lifecycleScope.launch {
                // Collection starts when the view reaches STARTED and is cancelled when it drops
                // below that state, so events are handled only while the screen is visible.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    billingViewModel.purchaseEvents.collect {
                        // Each event reloads the whole screen with no saved state and a null root
                        // key, picking the pro or free XML from the switch value at that moment.
                        onCreatePreferences(null, null)
                    }
                }
            }
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Read on every call: a missing key or false selects the free XML, and true selects
            // the pro XML.
            val swchPrefs = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getBoolean("enablepro_switch", false)
            if (swchPrefs) setPreferencesFromResource(R.xml.preferences_pro, rootKey)
            else setPreferencesFromResource(R.xml.preferences_free, rootKey)

            val statsRepository = StatsRepository.get(requireActivity())

            // If the loaded XML has no "reset_button", the method stops here and no click handler
            // is set.
            val resetPreference = findPreference<Preference>("reset_button") ?: return
            resetPreference.setOnPreferenceClickListener { pref: Preference ->

                resetDialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(requireActivity())
                    .setIcon(R.drawable.ic_warning_outline)
                    .setTitle(getString(R.string.reset))
                    .setMessage(getString(R.string.reset_message))
                    .setNegativeButton(android.R.string.cancel) { dialog: DialogInterface, which: Int -> dialog.cancel() }
                    .setPositiveButton(android.R.string.ok) { _: DialogInterface, _: Int ->
                        if (statsRepository.resetStats()) Toast.makeText(
                            this@SettingsFragment.activity,
                            getString(R.string.reset_successful),
                            Toast.LENGTH_LONG
                        ).show()
                        else Toast.makeText(
                            this@SettingsFragment.activity,
                            getString(R.string.reset_error),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    .show()
                // Returning true marks the click as handled.
                true
            }
        }

    }

    companion object {
        // Insets section
        private fun applyTopInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            // setPadding takes left, top, right and bottom, in that order. The
            // app bar takes every edge except the bottom.
            val barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(barInsets.left, barInsets.top, barInsets.right, 0)
            // The insets are returned unconsumed, so child views still receive them.
            return insets
        }

        private fun applyBottomInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // This mirrors the app bar: sides and bottom only. The top inset is left to the app
            // bar so the two paddings do not stack.
            v.setPadding(barInsets.left, 0, barInsets.right, barInsets.bottom)
            return insets
        }

        private fun navigateUp(activity: SettingsActivity, view: View) {
            // Routes through the dispatcher, so any registered back callbacks run first; with
            // none, the activity finishes.
            activity.onBackPressedDispatcher.onBackPressed()
        }

        private fun applyThemePreference(sharedPreferences: SharedPreferences, key: String?) {
            // Draw theming section
            if ("design_list" == key) {
                // The "system" default applies only when the key has no stored string.
                val themeSetting = sharedPreferences.getString(key, "system")!!
                // Any value other than "light" or "dark", including "system", falls to the else
                // branch.
                when (themeSetting) {
                    "light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    "dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    else -> {
                        // Below Android 10 (Q) there is no system-wide dark setting to follow, so
                        // battery-saver mode decides instead; from Q on, the system setting is
                        // followed.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
                        else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    }
                }
            }
        }
    }

}
