/*
 * Opens HelpActivity and checks its toolbar title, that the help text appears in its layout, that
 * the failed-calculation title and hint are hidden, and that the toolbar's up button finishes the
 * activity.
 */
package garvizo.benjamin.timestables.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.appcompat.widget.Toolbar;
import garvizo.benjamin.timestables.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsHelpWithoutMistakesHintsAndGoesUp() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.title_activity_help), toolbar.getTitle().toString());
        // innerText gathers text from the root layout and all its descendants, so the help string
        // may sit in any child view.
        String text = ShadowView.innerText(activity.findViewById(R.id.root_layout_help));
        assertTrue(text.contains(activity.getString(R.string.help_test_text)));
        assertEquals(View.GONE, activity.findViewById(R.id.titleFailedCalculation).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.hintFailedCalculation).getVisibility());

        ArrayList<View> up = new ArrayList<>();
        // The navigation button carries no view id, so it is located by its content description.
        toolbar.findViewsWithText(up, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
