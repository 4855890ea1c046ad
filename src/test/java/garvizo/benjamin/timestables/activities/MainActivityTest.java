/*
 * Exercises MainActivity under Robolectric: its three-page ViewPager2 kept in step with the bottom
 * navigation, the quiz page's start and options buttons, the toolbar menu, the double-back exit,
 * the import of older serialized stats on first launch, and the pro dialog offered after repeated
 * quizzes. The tests share the app's default SharedPreferences and the StatsRepository. They
 * advance the paused main looper with idle so that posted work, animations and delays complete
 * before each check.
 */
package garvizo.benjamin.timestables.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import adapters.ViewPagerAdapter;
import app.onboarding.PlaceholderFragment;
import app.onboarding.StatsListFragment;
import garvizo.benjamin.timestables.Calculation;
import garvizo.benjamin.timestables.R;
import garvizo.benjamin.timestables.TablesActivity;
import model.SessionMode;
import stats.StatsRepository;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tag under which the pro dialog fragment is looked up in the fragment manager.
     */
    private static final String PRO_DIALOG = "TAG_DIALOG_PRO";

    /**
     * Runs create, start and resume, then gives the main looper one second of clock time so posted
     * work has settled.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        return activity;
    }

    private static void idle(long millis) {
        // idleFor moves the main looper's clock forward and runs every task due within that span,
        // which is how the tests let delays such as the back-press window pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the quiz page and leaves only the given rows checked, clicking the boxes as a person does. */
    private static MainActivity startOnQuizWithRows(Integer... rows) {
        MainActivity activity = start();
        activity.findViewById(R.id.navigation_quiz).performClick();
        idle(1000);
        // Ids are indexed by row minus two, so index 0 is row 2 and index 8 is row 10.
        int[] ids = {R.id.checkbox_2, R.id.checkbox_3, R.id.checkbox_4, R.id.checkbox_5, R.id.checkbox_6,
                R.id.checkbox_7, R.id.checkbox_8, R.id.checkbox_9, R.id.checkBox_10};
        for (int row = 2; row <= 10; row++) {
            CheckBox box = activity.findViewById(ids[row - 2]);
            // A box is clicked only when its state differs from whether its row is wanted; for
            // rows 3 and 7, only those two end up checked whatever the starting state.
            // performClick goes through the click listeners, as a tap would.
            if (box.isChecked() != Arrays.asList(rows).contains(row)) box.performClick();
        }
        return activity;
    }

    @Test
    public void startShowsPagesTitleAndBottomNavigation() {
        MainActivity activity = start();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        BottomNavigationView nav = activity.findViewById(R.id.bottomNavigation);

        assertTrue(pager.getAdapter() instanceof ViewPagerAdapter);
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        // All three page fragments exist right after start, and quiz-page views such as
        // checkBox_10 are already inflated although page 0 is shown.
        assertEquals(3, pages.size());
        assertTrue(pages.get(0) instanceof StatsListFragment);
        assertTrue(pages.get(1) instanceof PlaceholderFragment);
        assertTrue(pages.get(2) instanceof SettingsActivity.SettingsFragment);
        assertNotNull(activity.findViewById(R.id.checkBox_10));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.stats),
                ((MaterialToolbar) activity.findViewById(R.id.toolbar_main)).getTitle().toString());
        assertEquals(3, nav.getMenu().size());
        assertEquals(R.id.navigation_stats, nav.getSelectedItemId());
        // assertNotEquals accepts either INVISIBLE or GONE for the hidden start button.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.fabStart).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toggleGroupCalcMode).getVisibility());
    }

    @Test
    public void bottomNavigationAndPagerFollowEachOtherAndFabsShowOnlyOnQuiz() {
        MainActivity activity = start();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        BottomNavigationView nav = activity.findViewById(R.id.bottomNavigation);
        MaterialToolbar toolbar = activity.findViewById(R.id.toolbar_main);
        View fabStart = activity.findViewById(R.id.fabStart);
        View fabOptions = activity.findViewById(R.id.fabOptions);

        // Clicking the item view goes through the same listener a user's tap reaches.
        nav.findViewById(R.id.navigation_quiz).performClick();
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.mainMenuQuickQuiz), toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, fabStart.getVisibility());
        assertEquals(View.VISIBLE, fabOptions.getVisibility());

        // Moving the pager directly must also change the selected navigation item, so the two stay
        // in step in both directions.
        pager.setCurrentItem(2);
        idle(1000);
        assertEquals(R.id.navigation_settings, nav.getSelectedItemId());
        assertEquals(activity.getString(R.string.settings), toolbar.getTitle().toString());
        assertNotEquals(View.VISIBLE, fabStart.getVisibility());
        assertNotEquals(View.VISIBLE, fabOptions.getVisibility());
    }

    @Test
    public void optionsCardSavesSetSizeAndDrawsItOnTheFab() {
        MainActivity activity = start();
        activity.findViewById(R.id.navigation_quiz).performClick();
        idle(1000);
        FloatingActionButton fabOptions = activity.findViewById(R.id.fabOptions);
        View card = activity.findViewById(R.id.fabOptionsMenu);
        NumberPicker picker = activity.findViewById(R.id.numberPickerOptions);
        // With no setNumber stored, the picker ranges from 2 to 9 and starts at 3.
        assertEquals(2, picker.getMinValue());
        assertEquals(9, picker.getMaxValue());
        assertEquals(3, picker.getValue());
        // The current drawable is kept to show later that saving a new size replaces it.
        Drawable label = fabOptions.getDrawable();

        fabOptions.performClick();
        idle(1000);
        assertEquals(View.VISIBLE, card.getVisibility());
        picker.setValue(5);
        long now = SystemClock.uptimeMillis();
        // A touch down on the card near its corner dismisses it. The dismissal stores the picker
        // value in setNumber and shows the options button again.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(1000);
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.VISIBLE, fabOptions.getVisibility());
        assertEquals(5, prefs().getInt("setNumber", 0));
        assertNotSame(label, fabOptions.getDrawable());

        fabOptions.performClick();
        picker.setValue(7);
        // Back while the card is open closes the card and saves 7, instead of starting the exit
        // flow.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(1000);
        assertEquals(View.GONE, card.getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals(7, prefs().getInt("setNumber", 0));
    }

    @Test
    public void startWithOneRowShowsToastAndStartsNothing() {
        // Only row 4 is checked. A single row is refused with the fewRowsSelected toast.
        MainActivity activity = startOnQuizWithRows(4);
        activity.findViewById(R.id.fabStart).performClick();
        assertEquals(activity.getString(R.string.fewRowsSelected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startWithTwoRowsLaunchesTestOfThoseRows() {
        MainActivity activity = startOnQuizWithRows(3, 7);
        View fabStart = activity.findViewById(R.id.fabStart);
        fabStart.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalculatingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SessionMode.TEST, intent.getParcelableExtra("exerciseMode"));
        // The rows travel as a serialized ArrayList of Integer, compared by equality with [3, 7].
        assertEquals(new ArrayList<>(Arrays.asList(3, 7)), intent.getSerializableExtra("Factor2Selected"));
        // The start button becomes unclickable once a quiz starts and clickable again when any
        // result comes back.
        assertFalse(fabStart.isClickable());
        // A test left without a result frees the start button too.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(fabStart.isClickable());
    }

    @Test
    public void menuItemsOpenTheirScreensAndTheProDialog() {
        MainActivity activity = start();
        Menu menu = ((MaterialToolbar) activity.findViewById(R.id.toolbar_main)).getMenu();
        // Each pair holds a menu item id and the activity class its intent must name.
        Object[][] items = {{R.id.about, AboutActivity.class}, {R.id.settings, SettingsActivity.class},
                {R.id.info, HelpActivity.class}, {R.id.tables, TablesActivity.class}};
        for (Object[] item : items) {
            menu.performIdentifierAction((Integer) item[0], 0);
            // getNextStartedActivity removes the recorded intent, so each loop turn sees only its
            // own launch.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
        }
        // The pro item shows a dialog fragment rather than starting an activity; it appears only
        // after the looper runs the commit.
        menu.performIdentifierAction(R.id.proVersion, 0);
        idle(1000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(PRO_DIALOG));
    }

    @Test
    public void backTwiceWithinTheDelayExits() {
        MainActivity activity = start();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(activity.getString(R.string.eventuallyExit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The first back shows the eventuallyExit toast. After 3 seconds that window has passed,
        // so the second press only restarts it. The third press, one second later, falls inside
        // the new window and finishes the activity.
        idle(3000);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        idle(1000);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchMigratesOlderStatsFilesOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StatsRepository repository = StatsRepository.Factory.get(app);
        // Clears any stats earlier tests left in the shared repository.
        repository.resetStats();
        HashMap<Calculation, Integer> rights = new HashMap<>();
        rights.put(new Calculation(3, 4), 2);
        rights.put(new Calculation(10, 10), 1);
        HashMap<Calculation, Integer> wrongs = new HashMap<>();
        wrongs.put(new Calculation(3, 4), 1);
        wrongs.put(new Calculation(2, 9), 2);
        // Writes the two maps as Java-serialized files named HashMapTrue and HashMapWrong in
        // private app storage, which the first launch imports.
        for (Object[] file : new Object[][]{{"HashMapTrue", rights}, {"HashMapWrong", wrongs}}) {
            ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput((String) file[0], Context.MODE_PRIVATE));
            out.writeObject(file[1]);
            out.close();
        }

        start();
        HashMap<Calculation, String> stats = repository.getMultiplicationStatsFlow().getValue();
        // The test sleeps in real time as well as idling the looper, since the imported stats may
        // arrive from another thread. It polls up to 250 times, about 5 seconds, until three
        // entries appear.
        for (int i = 0; i < 250 && stats.size() < 3; i++) {
            Thread.sleep(20);
            idle(20);
            stats = repository.getMultiplicationStatsFlow().getValue();
        }
        // Each entry is a string of results with F before T. For 3 x 4, one wrong and two right
        // gives FTT; 10 x 10 with one right gives T; 2 x 9 with two wrongs gives FF.
        assertEquals("FTT", stats.get(new Calculation(3, 4)));
        assertEquals("T", stats.get(new Calculation(10, 10)));
        assertEquals("FF", stats.get(new Calculation(2, 9)));
        assertEquals(3, stats.size());
        assertEquals(1, prefs().getInt("appLaunches", 0));

        start();
        Thread.sleep(300);
        idle(1000);
        // The second launch raises the counter to 2 but leaves 3 x 4 at FTT, so the old files are
        // imported only once.
        assertEquals(2, prefs().getInt("appLaunches", 0));
        assertEquals("FTT", repository.getMultiplicationStatsFlow().getValue().get(new Calculation(3, 4)));
    }

    @Test
    public void thirdReturnFromAQuizOffersTheProDialog() {
        MainActivity activity = startOnQuizWithRows(2, 3);
        View fabStart = activity.findViewById(R.id.fabStart);
        // Each round starts a quiz, returns RESULT_OK with an empty intent, and completes the
        // return. The dialog must be absent before each of the three rounds and present after the
        // third.
        for (int launch = 1; launch <= 3; launch++) {
            assertNull(activity.getSupportFragmentManager().findFragmentByTag(PRO_DIALOG));
            fabStart.performClick();
            assertFalse(fabStart.isClickable());
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
            assertTrue(fabStart.isClickable());
            // Called directly so that the work the activity does when its enter animation ends
            // runs in every round.
            activity.onEnterAnimationComplete();
            idle(1000);
        }
        // calculatingLaunches has reached 3 after the three rounds.
        assertEquals(3, prefs().getInt("calculatingLaunches", 0));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(PRO_DIALOG));
    }
}
