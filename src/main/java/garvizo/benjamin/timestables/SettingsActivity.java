/*
 * Hosts a preference screen and tells its caller whether the statistics were reset. The design
 * field remembers the design preference as it was when the screen opened, while a
 * shared-preferences listener switches the app's default night mode as soon as design_list
 * changes. On leaving through back or the toolbar, a night mode that no longer matches the
 * remembered design restarts the main activity in a fresh task; otherwise the fragment's
 * resetSucceeded flag is returned in a RESULT_OK intent. Both design and that flag are carried
 * across recreation in the saved instance state.
 */
package garvizo.benjamin.timestables;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import garvizo.benjamin.timestables.activities.MainActivity;
import stats.StatsRepository;

// activity to select settings
public class SettingsActivity extends AppCompatActivity {

    // strings to check state before and after change
    private String design;

    /**
     * One intent reused for the result; the reset flag is put into it only when leaving.
     */
    private final Intent resultIntent = new Intent();
    /**
     * Created together with the activity so onBackPressed and onSaveInstanceState can read its
     * resetSucceeded flag directly.
     */
    private final SettingsFragment settingsFragment = new SettingsFragment();

    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly, so an
     * unreferenced anonymous listener could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    @Override
    // restart MainActivity if the design was changed, otherwise return the reset state and finish
    public void onBackPressed() {

        int nightMode = AppCompatDelegate.getDefaultNightMode();

        // Example: opened with design "light", the user picks dark, the listener sets
        // MODE_NIGHT_YES, and here YES with "light" matches, so the app restarts instead of
        // returning a result.
        if ((nightMode == AppCompatDelegate.MODE_NIGHT_NO && design.equals("dark")) || (nightMode == AppCompatDelegate.MODE_NIGHT_YES && design.equals("light"))) {

            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // NEW_TASK with CLEAR_TASK drops the existing task so every screen is rebuilt with the
            // new theme; no result is delivered in this branch.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else {

            // Tells the caller whether any reset succeeded while this screen was open.
            resultIntent.putExtra("resettedStats", settingsFragment.resetSucceeded);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    // initialize activity
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // inflate layout and set toolbar with up navigation
        setContentView(R.layout.activity_settings);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        // get Settings
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (savedInstanceState == null) {

            // On a fresh start the stored preference is the baseline, "light" if none is saved
            // yet.
            design = sharedPreferences.getString("design_list", "light");
        } else {

            // After recreation the value remembered at first open is used, not the current
            // preference, so a design change made before a rotation still counts as a change on
            // exit.
            design = savedInstanceState.getString("design_list");
            settingsFragment.resetSucceeded = savedInstanceState.getBoolean("resettedStats");
        }

        // register listener to check state of changed preference
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                // Any stored value other than "light" selects night mode, and the change applies
                // immediately, which is the state onBackPressed later compares against design.
                if (key.equals("design_list")) {

                    // apply light or dark night mode according to chosen design
                    AppCompatDelegate.setDefaultNightMode(sharedPreferences.getString(key, "light").equals("light") ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
                }
            }
        });

        // show XML-defined preferences layout
        getFragmentManager().beginTransaction().replace(R.id.settingsPlaceholderID, settingsFragment).commit();
    }

    @Override
    // save data before destroying for restoring later
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // save current state
        savedInstanceState.putString("design_list", design);
        savedInstanceState.putBoolean("resettedStats", settingsFragment.resetSucceeded);
    }

    // fragment to show XML-defined preferences
    public static class SettingsFragment extends PreferenceFragment {

        /**
         * Used only to reset the statistics from the dialog.
         */
        private StatsRepository resetter;

        /**
         * Set to true only after a successful reset and never cleared in the fragment, so one
         * success means true is reported even if a later attempt fails.
         */
        private boolean resetSucceeded = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);

            // initialize required classes
            resetter = StatsRepository.Factory.get(getActivity());

            // register listener to operate on change
            findPreference("design_list").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                // Returning true accepts the new value so it is stored; this listener and the
                // three below add nothing beyond that.
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    return true;
                }
            });
            findPreference("showtruewrongscreen_switch").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    return true;
                }
            });
            findPreference("quickcorrection_switch").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    return true;
                }
            });
            findPreference("randomorder_switch").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    return true;
                }
            });

            // open AlertDialog to reset stats if button pressed
            Preference resetPreference = findPreference("reset_button");
            resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // build and show reset alert
                    AlertDialog.Builder resetAlertBuilder = new AlertDialog.Builder(getActivity());
                    resetAlertBuilder.setTitle(getString(R.string.resetDialogTitle));
                    resetAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    resetAlertBuilder.setMessage(getString(R.string.resetDialogText));
                    resetAlertBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });
                    resetAlertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // reset stats
                            if (resetter.resetStats()) {

                                Toast.makeText(getActivity(), getString(R.string.resetSuccessfull), Toast.LENGTH_LONG).show();
                                // Only a successful reset sets the flag; the failure branch below
                                // leaves it as it was.
                                resetSucceeded = true;
                            } else {

                                Toast.makeText(getActivity(), getString(R.string.resetFailed), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // Returns at once; the reset runs later, only if the positive button is
                    // pressed.
                    resetAlertBuilder.show();

                    // True marks the click as handled.
                    return true;
                }
            });

            // With readAgain false, the XML defaults are written only if that has not been done
            // before, filling in missing keys without overwriting values the user chose.
            PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);
        }
    }
}
