/*
 * Drives TablesActivity through its layout switch. The activity starts on the grid fragment, and
 * the toolbar's switch action swaps in the list fragment, updates the action's title and icon, and
 * stores listLayout under TablesViewState. A second activity started afterwards reads that
 * preference, opens in list form, and switches back to grid. The main looper is idled after each
 * action so fragment transactions and menu updates finish before the checks.
 */
package garvizo.benjamin.timestables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TablesActivityTest {

    /**
     * setup runs create, start and resume. Idling the main looper afterwards lets posted fragment
     * work complete, so the placeholder holds a fragment.
     */
    private TablesActivity start() {
        TablesActivity activity = Robolectric.buildActivity(TablesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns whichever fragment currently occupies the tablesPlaceholder container.
     */
    private Fragment shown(TablesActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.tablesPlaceholder);
    }

    @Test
    public void switchesViewAndRemembersIt() {
        TablesActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.menuTables), toolbar.getTitle().toString());
        assertTrue(shown(activity) instanceof TablesActivity.GridTablesFragment);
        MenuItem toggle = toolbar.getMenu().findItem(R.id.action_switchlayout);
        // In grid form the switch action offers the list view.
        assertEquals(activity.getString(R.string.enableListView), toggle.getTitle().toString());

        toolbar.getMenu().performIdentifierAction(R.id.action_switchlayout, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof TablesActivity.ListTablesFragment);
        assertEquals(activity.getString(R.string.enableTableView), toggle.getTitle().toString());
        assertEquals(R.drawable.ic_view_module_white_24dp, shadowOf(toggle.getIcon()).getCreatedFromResId());
        assertEquals("listLayout", PreferenceManager.getDefaultSharedPreferences(activity).getString("TablesViewState", null));

        // The new instance reads the same default preferences, so it opens with the stored
        // listLayout.
        TablesActivity again = start();
        assertTrue(shown(again) instanceof TablesActivity.ListTablesFragment);
        Toolbar againToolbar = again.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.enableTableView),
                againToolbar.getMenu().findItem(R.id.action_switchlayout).getTitle().toString());
        againToolbar.getMenu().performIdentifierAction(R.id.action_switchlayout, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(again) instanceof TablesActivity.GridTablesFragment);
        assertEquals("gridLayout", PreferenceManager.getDefaultSharedPreferences(activity).getString("TablesViewState", null));

        // The up button has no view id, so it is located by its content description and clicked;
        // the activity is expected to finish.
        ArrayList<View> up = new ArrayList<>();
        againToolbar.findViewsWithText(up, againToolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        assertTrue(again.isFinishing());
    }
}
