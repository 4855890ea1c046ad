/*
 * Hosts a three-page ViewPager (training, test, stats) kept in sync with a bottom navigation bar,
 * and launches CalculatingActivity for a single-factor training or a multi-factor test. Both
 * launches use request code 2. The button that started the run is disabled, and onActivityResult
 * reads that disabled state to decide which statistics to refresh before enabling it again. The
 * options popup writes the "setNumber" preference, which the start button reads when it builds the
 * test length. onCreate counts launches in shared preferences, migrates legacy stats files on the
 * first launch and marks certain launch counts for an upgrade reminder, which onResume shows after
 * the activity has been paused.
 */
package garvizo.benjamin.timestables;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ElevationListener{

    private AppBarLayout appBar;
    private BottomNavigationView bottomNav;
    private FloatingActionButton startButton;
    private FloatingActionButton optionsButton;
    private TextView titleView;
    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;
    private PopupWindow popup;
    private NumberPicker numberPicker;
    private int maxFactor;
    /**
     * Last training button pressed; onActivityResult checks it first, so it decides whether a
     * returning result counts as a training.
     */
    private View pressedButton = null;
    private int launchCount;
    /**
     * promoteDue is set in onCreate for selected launch counts, and paused becomes true at the
     * first onPause, so the reminder can only appear on a later resume.
     */
    private Boolean paused= false, promoteDue = false;

    /**
     * Maps the maximum factor to its digit icon; values outside 2 to 9 leave the current icon
     * unchanged. The picker in the options popup only allows 2 to 9.
     */
    private void setOptionsIcon(int maximumFactor) {
        switch (maximumFactor) {
            case 2:
                optionsButton.setImageResource(R.drawable.ic_number_two);
                break;
            case 3:
                optionsButton.setImageResource(R.drawable.ic_number_three);
                break;

            case 4:
                optionsButton.setImageResource(R.drawable.ic_number_four);
                break;

            case 5:
                optionsButton.setImageResource(R.drawable.ic_number_five);
                break;
            case 6:
                optionsButton.setImageResource(R.drawable.ic_number_six);
                break;
            case 7:
                optionsButton.setImageResource(R.drawable.ic_number_seven);
                break;
            case 8:
                optionsButton.setImageResource(R.drawable.ic_number_eight);
                break;
            case 9:
                optionsButton.setImageResource(R.drawable.ic_number_nine);
                break;

        }
    }

    /**
     * The view's tag holds the factor as text, for example "7", which becomes factor2. The
     * training always asks for 9 calculations.
     */
    public void TrainingButtonPressed(View button) {
        pressedButton = button;
        // Disabling the button blocks a second start and also marks it as the source of the run
        // for onActivityResult.
        button.setEnabled(false);
        int factor2 = Integer.parseInt(pressedButton.getTag().toString());

        Intent startCalculationIntent = new Intent(getApplicationContext(), CalculatingActivity.class);

        startCalculationIntent.putExtra("Mode", "Training");
        startCalculationIntent.putExtra("Factor2", factor2);
        startCalculationIntent.putExtra("maxCounter", 9);
        startActivityForResult(startCalculationIntent, 2);
    }

    @Override // für Methode setElevationForPage im Interface
    public void setElevationForPage(int position, boolean elevation) {
        // Pages that are off screen can report scroll changes as well; only the visible page may
        // change the app bar's selected state, which drives its elevation.
        if (position == viewPager.getCurrentItem()) {
                appBar.setSelected(elevation);
        }
        }


        @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { // wird gestartet wenn ein aktivity, das mit startActivityForResult gestartet wurde ,fertig ist
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: // SettingsActivity
                if(resultCode == Activity.RESULT_OK) {
                    // After a stats reset, every factor from 2 to 10 is refreshed, not only the
                    // selected ones.
                    if(data.getBooleanExtra("resettedStats", false)) {
                        ArrayList<Integer> factor2Selected = new ArrayList<>(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10));
                        pagerAdapter.getStatsFragment().refreshFactors(factor2Selected);
                    }
                }
                break;
            case 2: //CalculatingActivity
                // Whatever the result code, finished or cancelled. The training check runs before
                // the test check. A disabled pressedButton means a training was started, and only
                // that one factor is refreshed.
                if((pressedButton!=null) && (!pressedButton.isEnabled())) { // if a training was finished
                    pagerAdapter.getStatsFragment().refreshFactor(Integer.parseInt(pressedButton.getTag().toString()));
                    pressedButton.setEnabled(true);
                }
                else if ((startButton!=null)  && (!startButton.isEnabled())) { // if a test was finished
                    pagerAdapter.getStatsFragment().refreshFactors(pagerAdapter.getTestFragment().getSelectedFactors());
                    startButton.setEnabled(true);
                }
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {  // hide the popup to ensure that it won't stay open in the wrong orientation
        super.onConfigurationChanged(newConfig);

        // popup stays null until the options button is first pressed, hence the null check.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // The start and options buttons are shown and enabled only on the test page; the other
            // two pages hide and disable both.
            switch (item.getItemId()) {
                case R.id.navigation_training:
                    viewPager.setCurrentItem(0);
                    startButton.setEnabled(false);
                    startButton.hide();
                    optionsButton.setEnabled(false);
                    optionsButton.hide();
                    return true;
                case R.id.navigation_test:
                    viewPager.setCurrentItem(1);
                    startButton.show();
                    startButton.setEnabled(true);
                    optionsButton.show();
                    optionsButton.setEnabled(true);
                    return true;
                case R.id.navigation_stats:
                    viewPager.setCurrentItem(2);
                    startButton.setEnabled(false);
                    startButton.hide();
                    optionsButton.setEnabled(false);
                    optionsButton.hide();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Captured as a final local so that the page-change listener can read the bundle later.
        final boolean savedInstancePresent = (savedInstanceState != null);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The built-in title is hidden because titleView, inside the toolbar, shows the page title
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.baseline_clear_24);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // count the app launches
        launchCount = prefs.getInt("appLaunches", 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("appLaunches", launchCount);
        editor.apply();

        // "setNumber" defaults to 3 and is the number of calculations per selected factor in a
        // test.
        maxFactor = prefs.getInt("setNumber", 3);

        optionsButton = (FloatingActionButton) findViewById(R.id.fabOptions);
        setOptionsIcon(maxFactor);

        startButton = (FloatingActionButton) findViewById(R.id.fabStart);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        bottomNav = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNav.setOnNavigationItemSelectedListener(navigationListener);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // A limit of 2 keeps all three pages alive in memory, so the adapter's fragment getters
        // usually return the existing fragments.
        viewPager.setOffscreenPageLimit(2); // 2 pages to the right and 2 to the left

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) { // aktualisiert Titel, Navigation und Elevation der gewählten Seite
                // If neither the page's fragment nor a saved bundle is available, the app bar
                // stays unelevated.
                boolean elevation = false;

                switch (position) {
                    case 0:
                        titleView.setText(R.string.Training);
                        bottomNav.setSelectedItemId(R.id.navigation_training);
                        // The fragment's own state takes precedence; the saved
                        // "showAppBarElevation" flag is only a fallback when the fragment does not
                        // exist yet.
                        if(pagerAdapter.getTrainingFragment() != null)
                            elevation = pagerAdapter.getTrainingFragment().isAppBarElevated();
                        else if(savedInstancePresent) {
                            elevation = savedInstanceState.getBoolean("showAppBarElevation");
                        }
                        break;
                    case 1:
                        titleView.setText(R.string.Test);
                        bottomNav.setSelectedItemId(R.id.navigation_test);
                        if(pagerAdapter.getTestFragment() != null)
                            elevation = pagerAdapter.getTestFragment().isAppBarElevated();
                        else if(savedInstancePresent) {
                            elevation = savedInstanceState.getBoolean("showAppBarElevation");
                        }
                        break;
                    case 2:
                        titleView.setText(R.string.title_activity_stats);
                        bottomNav.setSelectedItemId(R.id.navigation_stats);
                        if(pagerAdapter.getStatsFragment() != null)
                            elevation = pagerAdapter.getStatsFragment().isAppBarElevated();
                        else if(savedInstancePresent) {
                            elevation = savedInstanceState.getBoolean("showAppBarElevation");
                        }
                        break;
                }

                appBar.setSelected(elevation);
             }
        });

        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = getLayoutInflater();
                // A new popup and layout are inflated on every press; the previous one is only
                // referenced until it is replaced.
                ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.pop_test, null);

                popup = new PopupWindow();

                popup.setAnimationStyle(R.style.PopupTestAnimation);
                popup.setContentView(container);
                // Measuring with 0,0 (unspecified size) gives the content's natural size, which is
                // then used as the popup's fixed width and height and for the offsets below.
                container.measure(0,0);
                popup.setHeight(container.getMeasuredHeight());
                popup.setWidth(container.getMeasuredWidth());
                popup.setFocusable(true);
                popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorSecondary)));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    popup.setElevation(20.0f); // from Android 5.0 on show a shadow to differentiate the popup
                }

                numberPicker = (NumberPicker) container.findViewById(R.id.numberPicker);
                numberPicker.setMinValue(2);
                numberPicker.setMaxValue(9);
                numberPicker.setValue(maxFactor);

                float pixelValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, getResources().getDisplayMetrics());
                // showAsDropDown places the popup below the anchor's left edge by default. These
                // offsets shift it left by its width minus the button width plus 8 dp, and up by
                // its height plus 8 dp. Example: with 16 px for 8 dp, a 300 px wide popup and a
                // 112 px button, xOffset is -300 + 112 - 16 = -204.
                int xOffset = -container.getMeasuredWidth() + startButton.getMeasuredWidth() - Math.round(pixelValue);
                int yOffset = -container.getMeasuredHeight() - Math.round(pixelValue);

                popup.showAsDropDown(startButton,xOffset,yOffset);
                // The choice is saved only when the popup is dismissed, whether by tapping outside
                // or by a configuration change, so the picker value is not read while it is open.
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putInt("setNumber", numberPicker.getValue());
                        editor.apply();
                        maxFactor = numberPicker.getValue();
                        setOptionsIcon(maxFactor);
                    }
                });
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get TestFragmentList
                ArrayList<Integer> selectedFactors = pagerAdapter.getTestFragment().getSelectedFactors();
                // If the test fragment returns null, the press does nothing and the button stays
                // enabled.
                if(selectedFactors != null) {
                    startButton.setEnabled(false);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Test length is the number of selected factors times "setNumber"; for
                    // example, 3 factors with setNumber 4 give 12 calculations.
                    int maxCounter = selectedFactors.size() * prefs.getInt("setNumber", 3);

                    Intent startCalculationIntent = new Intent(getApplicationContext(), CalculatingActivity.class);
                    startCalculationIntent.putExtra("Mode", "Test");
                    startCalculationIntent.putExtra("maxCounter", maxCounter);
                    startCalculationIntent.putExtra("Factor2Selected", selectedFactors);
                    startActivityForResult(startCalculationIntent, 2);
                }
            }
        });

        if(launchCount==1) { //app was started for the first time
            // Files from the old stats storage; opening one that does not exist throws, which
            // leaves its stream null.
            FileInputStream HashMapTrueInputFile = null, HashMapWrongInputFile = null;
            StatsDao statsDAO = new StatsDao(getApplicationContext());
            try {
            HashMapTrueInputFile = new FileInputStream(getApplicationContext().getFilesDir() + "/HashMapTrue");
            } catch (IOException | ClassCastException e){ e.printStackTrace(); }

            try {
                HashMapWrongInputFile = new FileInputStream(getApplicationContext().getFilesDir() + "/HashMapWrong");
            } catch (IOException | ClassCastException e){ e.printStackTrace(); }

            // Migration runs if at least one legacy file could be opened; the adapter is passed
            // in, presumably so the task can reach the stats page.
            if(HashMapTrueInputFile != null || HashMapWrongInputFile != null) {
                MigrationTask migration = new MigrationTask(statsDAO, HashMapTrueInputFile, HashMapWrongInputFile, pagerAdapter);
                migration.execute();
            }
        }

        // check if users should be reminded to upgrade
        List<Integer> appLaunchCounterList = new ArrayList<>(Arrays.asList(3,7,12,18,25));
        // The reminder is due only on launches 3, 7, 12, 18 and 25.
        if (appLaunchCounterList.contains(launchCount))
            promoteDue = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent call;
        switch (item.getItemId()) {
            case R.id.action_about:
                call = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(call);
                break;

            case R.id.action_help:
                call = new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(call);
                break;

            case R.id.action_settings:
                call = new Intent(this, SettingsActivity.class);
                // Request code 1 sends the settings result to the stats-reset branch of
                // onActivityResult.
                startActivityForResult(call, 1);
                break;

            case R.id.action_upgrade:
                call = new Intent(getApplicationContext(), PromoteActivity.class);
                startActivity(call);
                break;

            case R.id.action_xtables:
                call = new Intent(getApplicationContext(), TablesActivity.class);
                startActivity(call);
                break;
        }

        // Each handled item has already started its activity; the call to super still runs for
        // every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because of the paused check, the first onResume after onCreate never opens the reminder;
        // it opens when the user returns to this activity later, and only once.
        if(paused && promoteDue) {
            Intent call = new Intent(getApplicationContext(), PromoteActivity.class);
            startActivity(call);
            promoteDue = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The app bar's selected state is saved so that onPageSelected can fall back to it while
        // the page fragments are still being recreated.
        outState.putBoolean("showAppBarElevation", appBar.isSelected());
    }
}
