/*
 * Builds SettingsActivity and checks its toolbar, which preferences the fragment shows, the stats
 * reset through its confirm dialog, and how the design list sets the night mode.
 */
package garvizo.benjamin.timestables.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import garvizo.benjamin.timestables.Calculation;
import garvizo.benjamin.timestables.R;
import model.ArithmeticOperation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stats.StatsRepository;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsFreePreferencesAndResetsStats() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar carries the settings title and a navigation icon.
        assertEquals(activity.getString(R.string.settings), toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ListPreference design = fragment.findPreference("design_list");
        assertEquals("system", design.getValue());
        assertNotNull(fragment.findPreference("quickcorrection_switch"));
        // Only the free preferences are present: the quick correction switch is found,
        // include0x1x_switch is not.
        assertNull(fragment.findPreference("include0x1x_switch"));

        StatsRepository repository = StatsRepository.Factory.get(activity);
        // One recorded and persisted answer gives the reset something to clear.
        repository.recordAnswer(ArithmeticOperation.MULTIPLICATION, new Calculation(3, 4), true);
        assertTrue(repository.persistStats());
        assertFalse(repository.getMultiplicationStatsFlow().getValue().isEmpty());

        Preference reset = fragment.findPreference("reset_button");
        // Reset asks first; the positive button confirms it, and idling the main looper lets the
        // toast and the emptied stats and podium maps appear.
        reset.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.reset_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(repository.getMultiplicationStatsFlow().getValue().isEmpty());
        assertTrue(repository.getMultiplicationPodiums().getValue().isEmpty());

        // Setting dark while the activity is resumed switches night mode to yes; after pause,
        // setting light leaves it at yes, so the design change is applied only while the activity
        // is resumed.
        design.setValue("dark");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        controller.pause();
        design.setValue("light");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
