/*
 * Verifies that MyApplication.onCreate turns each design_list preference value into an AppCompat
 * default night mode: light maps to no, dark to yes, and system to follow system.
 */
package garvizo.benjamin.timestables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void setsNightModeFromDesignList() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        String[] values = app.getResources().getStringArray(R.array.design_list_values);
        int[] expected = {AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES,
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        // Asserting the array's contents first pins the light, dark, system order that the
        // index-aligned expected modes rely on.
        assertArrayEquals(new String[]{"light", "dark", "system"}, values);
        for (int i = 0; i < values.length; i++) {
            // commit writes synchronously, so the value is stored before onCreate runs again on
            // the same application.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("design_list", values[i]).commit();
            app.onCreate();
            assertEquals(values[i], expected[i], AppCompatDelegate.getDefaultNightMode());
        }
    }
}
