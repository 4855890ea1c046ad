package garvizo.benjamin.timestables;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

// show fragments to view calculations table
public class TablesActivity extends AppCompatActivity {

    // list and grid fragment
    ListTablesFragment listFragment;
    /**
     * Created once per onCreate and reused by switchView.
     */
    GridTablesFragment gridFragment;

    /**
     * Kept so switchView can update the toggle item; it stays null until onCreateOptionsMenu runs.
     */
    private Menu menu;

    @Override
    // initialize activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tables);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listFragment = new ListTablesFragment();
        gridFragment = new GridTablesFragment();

        // show fragment according to preferences
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("TablesViewState", "gridLayout").equals("gridLayout")) {

            getSupportFragmentManager().beginTransaction().replace(R.id.tablesPlaceholder, gridFragment).commit();
        } else {

            getSupportFragmentManager().beginTransaction().replace(R.id.tablesPlaceholder, listFragment).commit();
        }
    }

    // fragment used for list layout
    public static class ListTablesFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_tables_list, container, false);
        }
    }

    // fragment used for grid layout
    public static class GridTablesFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_tables_grid, container, false);
        }
    }

    @Override
    // create menu with three dots
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_tables, menu);
        this.menu = menu;

        // offer list view if fragment is on grid view and vice versa
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("TablesViewState", "gridLayout").equals("gridLayout")) {

            this.menu.findItem(R.id.action_switchlayout).setIcon(R.drawable.ic_view_agenda_white_24dp);
            this.menu.findItem(R.id.action_switchlayout).setTitle(R.string.enableListView);
        } else {

            this.menu.findItem(R.id.action_switchlayout).setIcon(R.drawable.ic_view_module_white_24dp);
            this.menu.findItem(R.id.action_switchlayout).setTitle(R.string.enableTableView);
        }

        return true;
    }

    @Override
    // finish activity if up button pressed
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item reaching this method is handled as up and reported as consumed.
        onBackPressed();

        return true;
    }

    // switch fragment and change style and text of button 'Switch to list view'
    public void switchView(MenuItem menuItem) {

        // show gridFragment if listFragment is shown and vice versa
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("TablesViewState", "gridLayout").equals("gridLayout")) {

            // if gridFragment was shown
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_slow, 0).replace(R.id.tablesPlaceholder, listFragment).commit();

            // save set viewState to preferences
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("TablesViewState", "listLayout").apply();
            menu.findItem(R.id.action_switchlayout).setIcon(R.drawable.ic_view_module_white_24dp);
            menu.findItem(R.id.action_switchlayout).setTitle(R.string.enableTableView);
        } else {

            // if listFragment was shown
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_slow, 0).replace(R.id.tablesPlaceholder, gridFragment).commit();

            // save set viewState to preferences
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("TablesViewState", "gridLayout").apply();
            menu.findItem(R.id.action_switchlayout).setIcon(R.drawable.ic_view_agenda_white_24dp);
            menu.findItem(R.id.action_switchlayout).setTitle(R.string.enableListView);
        }
    }
}
