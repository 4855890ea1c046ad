/*
 * Checks the stats list on the first page of MainActivity's pager against answers and a podium
 * recorded in the stats repository. setUp stores one app launch and clears the repository before
 * every test. The first test records while the activity is stopped and expects the rows to show
 * the data on resume. It then follows a row click, a switch to division and the 0×/1× setting. The
 * second test expects a reset to empty rows that are already on screen.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import garvizo.benjamin.timestables.Calculation;
import garvizo.benjamin.timestables.R;
import garvizo.benjamin.timestables.activities.MainActivity;
import garvizo.benjamin.timestables.activities.StatsDetailActivity;
import model.ArithmeticOperation;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import quiz.CalculationSettingsViewModel;
import stats.StatsRepository;

@RunWith(RobolectricTestRunner.class)
public class StatsListFragmentTest {

    private final StatsRepository repo = StatsRepository.Factory.get(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("appLaunches", 1).commit();
        repo.resetStats();
    }

    private void recordQuiz() {
        repo.recordAnswer(ArithmeticOperation.MULTIPLICATION, new Calculation(2, 3), true);
        repo.recordAnswer(ArithmeticOperation.MULTIPLICATION, new Calculation(2, 3), true);
        repo.recordAnswer(ArithmeticOperation.MULTIPLICATION, new Calculation(4, 3), true);
        repo.recordAnswer(ArithmeticOperation.MULTIPLICATION, new Calculation(4, 3), false);
        repo.recordAnswer(ArithmeticOperation.DIVISION, new Calculation(12, 3), true);
        repo.persistStats();
        // Records a best of 1 mistake in 12.5 s for the 3 times table, which the detail line at
        // position 1 shows.
        repo.recordPodium(ArithmeticOperation.MULTIPLICATION, 3, 12.5, 1);
    }

    private static RecyclerView statsPage(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // f0 is the tag ViewPager2's FragmentStateAdapter gives the fragment for item id 0.
        return activity.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.recycler_view);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowAnswersAndPodiumsRecordedByAQuiz() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        statsPage(main.get());
        main.pause().stop();
        recordQuiz();
        main.start().resume();
        RecyclerView list = statsPage(main.get());
        assertEquals("3 times table", text(list, 1, R.id.tableTitleView));
        // 2 × 3 is at 100 % and 4 × 3 at 50 % over the nine numbers 2 to 10: 150 / 9 = 16.7, shown
        // as 16.
        assertEquals("16 %", text(list, 1, R.id.tablePercentView));
        assertEquals("Best: 1 mistakes in 12.50 s", text(list, 1, R.id.tableDetailView));
        // Position 0 has no answers and no podium, so it shows dashes.
        assertEquals("---", text(list, 0, R.id.tablePercentView));
        assertEquals("--- / ---", text(list, 0, R.id.tableDetailView));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StatsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra carries the table number 3, not the list position 1.
        assertEquals(3, detail.getIntExtra("rowIndex", 0));

        // Changing the activity-scoped settings view model relabels the same list once the looper
        // runs.
        new ViewModelProvider(main.get()).get(CalculationSettingsViewModel.class).setCalculationType(ArithmeticOperation.DIVISION);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Divided by 3", text(list, 1, R.id.tableTitleView));
        // 12 ÷ 3 counts for quotient 4: 100 / 9 = 11.1, shown as 11; the podium was recorded for ×
        // only.
        assertEquals("11 %", text(list, 1, R.id.tablePercentView));
        assertEquals("--- / ---", text(list, 1, R.id.tableDetailView));

        PreferenceManager.getDefaultSharedPreferences(main.get()).edit().putBoolean("include0x1x_switch", true).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // With the switch on, the range grows to 0 to 10: 100 / 11 = 9.1, shown as 9.
        assertEquals("9 %", text(list, 1, R.id.tablePercentView));
    }

    @Test
    public void resetEmptiesTheShownRows() {
        recordQuiz();
        RecyclerView list = statsPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("16 %", text(list, 1, R.id.tablePercentView));
        repo.resetStats();
        shadowOf(Looper.getMainLooper()).idle();
        // The reset reaches the list already on screen once the looper runs, without restarting
        // the activity.
        assertEquals("---", text(list, 1, R.id.tablePercentView));
        assertEquals("--- / ---", text(list, 1, R.id.tableDetailView));
    }
}
