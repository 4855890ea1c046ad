/*
 * Checks ResultsFragment's grid against answers recorded directly into the stats repository. The
 * repository is cleared, given two right and one wrong 2 × 3 answer plus one wrong 4 × 3 answer,
 * and persisted before the fragment is added to a bare FragmentActivity. The test then reads the
 * background colour of three cells. Finally it taps the first cell and checks the popup's title,
 * score and counts.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import garvizo.benjamin.timestables.Calculation;
import garvizo.benjamin.timestables.R;
import model.ArithmeticOperation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stats.StatsRepository;

@RunWith(RobolectricTestRunner.class)
public class ResultsFragmentTest {

    private static int cellColor(RecyclerView row, int position) {
        View cell = row.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.multTableCell);
        // The cell background is a GradientDrawable, and its fill is read as the ColorStateList's
        // default colour.
        return ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
    }

    private static String text(View popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    @Test
    public void cellsAreColouredAndATapShowsThePopup() {
        Application app = RuntimeEnvironment.getApplication();
        StatsRepository repo = StatsRepository.Factory.get(app);
        repo.resetStats();
        repo.recordAnswer(ArithmeticOperation.MULTIPLICATION, new Calculation(2, 3), true);
        repo.recordAnswer(ArithmeticOperation.MULTIPLICATION, new Calculation(2, 3), true);
        repo.recordAnswer(ArithmeticOperation.MULTIPLICATION, new Calculation(2, 3), false);
        repo.recordAnswer(ArithmeticOperation.MULTIPLICATION, new Calculation(4, 3), false);
        repo.persistStats();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ResultsFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView row = activity.findViewById(R.id.recyclerView3);
        // Position 0 is the 2 × 3 cell with mixed answers, as the popup confirms; position 1 has
        // nothing recorded; the test reads position 2 as the 4 × 3 cell, answered only wrong.
        assertEquals(0xFFFFD600, cellColor(row, 0));
        assertEquals(0xFFFFFFFF, cellColor(row, 1));
        assertEquals(0xFFD50000, cellColor(row, 2));

        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is taken from the application shadow after the looper has run the click.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals("2 × 3", text(content, R.id.textView_calculationDetails_title));
        // 2 right out of 3 is 66.7 %, shown as 66, so the score is cut off rather than rounded.
        assertEquals("66 %", text(content, R.id.textView_calculationDetails_score));
        assertEquals("2 right, 1 wrong", text(content, R.id.textView_calculationDetails_details));
    }
}
