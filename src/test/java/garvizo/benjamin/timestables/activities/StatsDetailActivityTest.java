/*
 * Seeds StatsRepository with answers of the 3 row and a stopwatch podium, then opens the stats
 * detail from MainActivity's list. It checks the figures, the running-score chart and the podium
 * card, first for the factor shown at start and then after tapping other factor cells.
 */
package garvizo.benjamin.timestables.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import garvizo.benjamin.timestables.Calculation;
import garvizo.benjamin.timestables.R;
import java.util.ArrayList;
import java.util.List;
import model.ArithmeticOperation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stats.StatsRepository;

@RunWith(RobolectricTestRunner.class)
public class StatsDetailActivityTest {

    /**
     * Records one answer of first × 3 per character, where "T" counts as right and any other
     * character as wrong.
     */
    private static void record(StatsRepository repo, int first, String answers) {
        for (char c : answers.toCharArray()) {
            repo.recordAnswer(ArithmeticOperation.MULTIPLICATION, new Calculation(first, 3), c == 'T');
        }
    }

    private static String text(StatsDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first chart data set as "x,y" integer pairs.
     */
    private static List<String> points(StatsDetailActivity a) {
        List<String> points = new ArrayList<>();
        for (Entry e : ((LineChart) a.findViewById(R.id.graphView)).getData().getDataSets().get(0).getValues()) {
            points.add((int) e.getX() + "," + (int) e.getY());
        }
        return points;
    }

    /**
     * Sends a touch down and up at the cell's centre, then idles the main looper so the detail
     * views are updated before the asserts.
     */
    private static void tap(RecyclerView factors, int position) {
        View cell = factors.findViewHolderForAdapterPosition(position).itemView;
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        factors.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        factors.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsRowStatsChartPodiumAndTheTappedFactor() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("appLaunches", 1).commit();
        StatsRepository repo = StatsRepository.Factory.get(app);
        repo.resetStats();
        record(repo, 2, "TTFTTTF");
        record(repo, 3, "F");
        repo.persistStats();
        repo.recordPodium(ArithmeticOperation.MULTIPLICATION, 3, 12.5, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment tagged "f0" holds the list, and position 1 of it opens the detail of the 3
        // times table, as the title below confirms.
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        StatsDetailActivity detail = Robolectric.buildActivity(StatsDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any tap the figures are those of 2 × 3 alone: TTFTTTF is 7 answers, 5 right, 5 /
        // 7 shown as 71 %, and TTT is the longest run of right answers.
        assertEquals("7", text(detail, R.id.text_view_overall_attempts_result));
        assertEquals("5 right / 2 wrong", text(detail, R.id.text_view_correct_wrong_results));
        assertEquals("71 %", text(detail, R.id.text_view_percentage_results));
        assertEquals("3", text(detail, R.id.text_view_longeststreak_results));
        // Starting from 0 at x 0, each point adds 1 for a right answer and subtracts 1 for a wrong
        // one, so TTFTTTF climbs to 2, drops to 1, climbs to 4 and ends at 3.
        assertEquals(List.of("0,0", "1,1", "2,2", "3,1", "4,2", "5,3", "6,4", "7,3"), points(detail));
        // The podium recorded with 12.5 and 1 fills the first place of the 3 row.
        assertEquals("1 mistakes in 12.5 s", text(detail, R.id.first));
        assertEquals("Best stopwatch runs, 3 times table", text(detail, R.id.title));

        RecyclerView factors = detail.findViewById(R.id.recycler_view);
        // Position 1 is 3 × 3, answered once and wrong, so there is no streak and a single step
        // down to -1.
        tap(factors, 1);
        assertEquals("1", text(detail, R.id.text_view_overall_attempts_result));
        assertEquals("0 right / 1 wrong", text(detail, R.id.text_view_correct_wrong_results));
        assertEquals("0", text(detail, R.id.text_view_longeststreak_results));
        assertEquals(List.of("0,0", "1,-1"), points(detail));

        // Position 2 has no answers, so the percentage shows "-" and the chart has no data.
        tap(factors, 2);
        assertEquals("-", text(detail, R.id.text_view_percentage_results));
        assertNull(((LineChart) detail.findViewById(R.id.graphView)).getData());
    }
}
