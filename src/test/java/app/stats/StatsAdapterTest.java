/*
 * Tests StatsAdapter's percentage and badge colour by creating and binding view holders directly.
 * A row's percentage averages the right-answer share of every number in the range the two switches
 * allow. Numbers with no answers count as 0, and the result is truncated. Row 2 of the map below
 * goes through all four settings.
 */
package app.stats;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import garvizo.benjamin.timestables.Calculation;
import garvizo.benjamin.timestables.R;
import java.util.HashMap;
import model.ArithmeticOperation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsAdapterTest {

    /**
     * Themed so that the inflated rows resolve the app theme's attributes.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private StatsAdapter.StatsViewHolder bind(StatsAdapter adapter, int position) {
        StatsAdapter.StatsViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.bindItem(holder, position);
        return holder;
    }

    private String percent(StatsAdapter adapter, int position) {
        return bind(adapter, position).getPercentView().getText().toString();
    }

    @Test
    public void percentageAveragesEveryNumberOfTheRangeTheSwitchesSet() {
        HashMap<Calculation, String> stats = new HashMap<>();
        stats.put(new Calculation(0, 2), "T");
        stats.put(new Calculation(2, 2), "TTF");
        stats.put(new Calculation(12, 2), "TF");
        stats.put(new Calculation(12, 3), "T");
        StatsAdapter adapter = new StatsAdapter(context, ArithmeticOperation.MULTIPLICATION, stats, new HashMap<>(), false, false);
        // Row 2 with both switches off covers 2 to 10, where only 2 × 2 counts, at 2/3: 66.7 / 9 =
        // 7.4, shown as 7.
        assertEquals("7 %", percent(adapter, 0));
        adapter.setRangeOptions(true, false);
        // With 0 and 1 included: (100 + 66.7) / 11 = 15.2.
        assertEquals("15 %", percent(adapter, 0));
        adapter.setRangeOptions(true, true);
        // Over all of 0 to 12: (100 + 66.7 + 50) / 13 = 16.7, truncated to 16.
        assertEquals("16 %", percent(adapter, 0));
        adapter.setRangeOptions(false, true);
        // Over 2 to 12: (66.7 + 50) / 11 = 10.6.
        assertEquals("10 %", percent(adapter, 0));
        assertEquals("---", percent(adapter, 2));

        StatsAdapter division = new StatsAdapter(context, ArithmeticOperation.DIVISION, stats, new HashMap<>(), false, false);
        assertEquals("11 %", percent(division, 1));
    }

    @Test
    public void eachRowKeepsItsOwnColour() {
        HashMap<Calculation, String> stats = new HashMap<>();
        stats.put(new Calculation(2, 2), "F");
        StatsAdapter adapter = new StatsAdapter(context, ArithmeticOperation.MULTIPLICATION, stats, new HashMap<>(), false, false);
        StatsAdapter.StatsViewHolder failed = bind(adapter, 0);
        bind(adapter, 1);
        GradientDrawable badge = (GradientDrawable) failed.getPercentView().getCompoundDrawables()[1];
        // Index 1 of the compound drawables is the top one; binding row 1 into another holder must
        // leave row 0's badge at the all-wrong colour.
        assertEquals(0xFFD50000, badge.getColor().getDefaultColor());
    }
}
