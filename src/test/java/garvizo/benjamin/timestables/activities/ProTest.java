/*
 * Takes the pro purchase through MainActivity, using BillingRepositoryTest helpers to fake billing
 * results. After the pro dialog opens, an OK unlock_pro purchase replaces the dialog's content
 * with a LottieFragment. The dialog closes a few seconds later, and the main screen gains a
 * four-item navigation, the pro pager adapter and the calculation-mode toggle group. The test then
 * picks division, checks the expandable row groups on the quiz page, and starts a training session
 * for row 15.
 */
package garvizo.benjamin.timestables.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adapters.ProViewPagerAdapter;
import app.billing.BillingRepositoryTest;
import app.onboarding.LottieFragment;
import garvizo.benjamin.timestables.R;
import model.ArithmeticOperation;
import model.SessionMode;

@RunWith(RobolectricTestRunner.class)
public class ProTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A touch lifted on the header's end drawable, the expand arrow. */
    private static void tapArrow(View header) {
        long now = SystemClock.uptimeMillis();
        // Event coordinates are local to the view while getRight() is in parent coordinates, so
        // right minus 1 is the last pixel only when the header's left edge is at 0. Only an
        // ACTION_UP is sent.
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, header.getRight() - 1, 1, 0));
    }

    @After
    public void backToUnpaid() throws Exception {
        // Resetting after every test keeps the unlocked state away from tests that expect the free
        // version.
        BillingRepositoryTest.restoreNone();
    }

    @Test
    public void purchaseUnlocksProOnTheMainScreen() throws Exception {
        // Resets again before starting, in case an earlier test left a purchase behind.
        BillingRepositoryTest.restoreNone();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        MaterialToolbar toolbar = activity.findViewById(R.id.toolbar_main);
        toolbar.getMenu().performIdentifierAction(R.id.proVersion, 0);
        idle(1000);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_PRO");
        assertNotNull(dialog);

        // Feeds an OK response carrying one unlock_pro purchase into the purchases-updated path.
        BillingRepositoryTest.purchasesUpdated(BillingRepositoryTest.result(BillingResponseCode.OK),
                List.of(BillingRepositoryTest.purchase("unlock_pro", 0)));
        idle(1000);
        assertTrue(dialog.getChildFragmentManager().findFragmentById(R.id.container) instanceof LottieFragment);
        // After four more seconds of looper time, the dialog has dismissed itself following the
        // animation.
        idle(4000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_PRO"));

        assertTrue(activity.getProEnabled());
        // With pro on, the menu no longer contains the proVersion item.
        assertNull(toolbar.getMenu().findItem(R.id.proVersion));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toggleGroupCalcMode).getVisibility());
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        assertTrue(pager.getAdapter() instanceof ProViewPagerAdapter);
        BottomNavigationView nav = activity.findViewById(R.id.bottomNavigation);
        assertEquals(4, nav.getMenu().size());
        nav.setSelectedItemId(2);
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.menuTables), toolbar.getTitle().toString());

        // Division is chosen before moving to the quiz page, so the intent launched later carries
        // DIVISION.
        activity.findViewById(R.id.buttonDivision).performClick();
        nav.setSelectedItemId(R.id.navigation_quiz);
        idle(1000);
        // With four pages, the quiz page sits at index 2 instead of 1.
        assertEquals(2, pager.getCurrentItem());

        // The test's row selection: 2 to 10 open, 11 to 20 closed until its arrow is tapped.
        ExpandableLayout small = activity.findViewById(R.id.expandableLayoutA);
        ExpandableLayout big = activity.findViewById(R.id.expandableLayoutB);
        View row15 = activity.findViewById(R.id.mediumFractions);
        assertTrue(small.isExpanded());
        assertFalse(big.isExpanded());
        // isShown also checks ancestors, so a row inside the collapsed group reads as not shown.
        assertFalse(row15.isShown());
        tapArrow(activity.findViewById(R.id.compositeBig));
        assertTrue(big.isExpanded());
        assertTrue(row15.isShown());
        // The second tap collapses the big group again. Tapping the small group's arrow then
        // closes rows 2 to 10 as well.
        tapArrow(activity.findViewById(R.id.compositeBig));
        assertFalse(row15.isShown());
        tapArrow(activity.findViewById(R.id.compositeSmall));
        assertFalse(small.isExpanded());
        assertFalse(activity.findViewById(R.id.simpleAdd).isShown());

        // The row button is found by its tag "15", and clicking it starts the session at once with
        // the chosen operation in training mode.
        activity.findViewById(R.id.scrollableContent).findViewWithTag("15").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalculatingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ArithmeticOperation.DIVISION, started.getParcelableExtra("calculationType"));
        assertEquals(SessionMode.TRAINING, started.getParcelableExtra("exerciseMode"));
        // The selected rows arrive as a list holding only 15.
        assertEquals(List.of(15), started.getSerializableExtra("Factor2Selected"));
    }
}
