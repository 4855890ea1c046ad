/*
 * Opens the main screen without pro, then opens the pro dialog, pages through it, tries to buy and
 * closes the dialog. idle() advances the main looper by a full second, so posted and delayed work
 * runs after each action. With no store on the test machine the repository reports billing
 * unavailable. The buy button shows that message while disabled, and pro stays off throughout.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adapters.ViewPagerAdapter;
import app.billing.BillingRepository;
import app.billing.BillingRepositoryTest;
import garvizo.benjamin.timestables.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class OnboardingFragmentTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void proDialogOpensWithItsPagesAndNoStoreUnpaid() throws Exception {
        // As on a device: unbinding a service that never bound reports no disconnection.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The repository outlives the test's application: let it ask this machine's store again.
        Method retry = BillingRepository.class.getDeclaredMethod("retryConnection");
        retry.setAccessible(true);
        retry.invoke(BillingRepositoryTest.repository());

        assertFalse(activity.getProEnabled());
        // Without pro, the calculation-mode toggle group stays hidden.
        assertEquals(View.GONE, activity.findViewById(garvizo.benjamin.timestables.R.id.toggleGroupCalcMode).getVisibility());
        BottomNavigationView nav = activity.findViewById(garvizo.benjamin.timestables.R.id.bottomNavigation);
        assertEquals(3, nav.getMenu().size());
        ViewPager2 mainPager = activity.findViewById(garvizo.benjamin.timestables.R.id.viewPager);
        assertTrue(mainPager.getAdapter() instanceof ViewPagerAdapter);

        // The pro dialog opens from the main toolbar's proVersion item and is found by its
        // fragment tag.
        Menu menu = ((MaterialToolbar) activity.findViewById(garvizo.benjamin.timestables.R.id.toolbar_main)).getMenu();
        menu.performIdentifierAction(garvizo.benjamin.timestables.R.id.proVersion, 0);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_PRO");
        assertNotNull(dialog);
        View view = dialog.requireView();

        // Unqualified R here is the app.onboarding package's own R, while main-screen ids use the
        // full app R.
        ViewPager2 pager = view.findViewById(R.id.view_pager);
        assertEquals(7, pager.getAdapter().getItemCount());
        // Page 0 has nothing to go back to, so the previous button starts disabled.
        assertFalse(view.findViewById(R.id.previous_button).isEnabled());
        view.findViewById(R.id.next_button).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(view.findViewById(R.id.previous_button).isEnabled());
        // The ViewPager2's first child is its internal RecyclerView; page 1 shows the array's
        // first headline, so headlines start one page in.
        View page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(activity.getResources().getStringArray(R.array.onboarding_header_text)[0],
                ((TextView) page.findViewById(R.id.tvHeadline)).getText().toString());

        Button buy = view.findViewById(R.id.buy_button);
        // The buy button is disabled and carries the unavailable message, and clicking it anyway
        // must not enable pro.
        assertFalse(buy.isEnabled());
        assertEquals(activity.getString(R.string.response_billing_unavailable), buy.getText().toString());
        buy.performClick();
        idle();
        assertFalse(activity.getProEnabled());

        ((MaterialToolbar) view.findViewById(R.id.material_toolbar)).getMenu().performIdentifierAction(R.id.close_button, 0);
        // Closing through the dialog's own toolbar removes the fragment once the looper has run.
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_PRO"));
        // The dialog's pages go with it and leave the main screen's pages alone.
        for (Fragment left : activity.getSupportFragmentManager().getFragments())
            assertFalse(left.toString(), left instanceof BlankFragment || left instanceof InfoFragment);
    }
}
