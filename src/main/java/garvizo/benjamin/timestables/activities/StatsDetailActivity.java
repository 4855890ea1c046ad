/*
 * Shows statistics for one row of calculations. The activity reads the answer histories, a
 * top-three podium and the row index from its intent or saved state. It lists the row's factors in
 * a horizontal RecyclerView, and when an item is selected it summarizes and charts that factor's
 * history. Selection flows from the SelectionTracker observer into selectPosition, which turns the
 * item position into a factor and a map key for updateStats. The fields statsMap, calculationType,
 * rowIndex and include0x1x must be set before the first updateStats call, and onSaveInstanceState
 * writes them back under the same keys onCreate reads.
 */
package garvizo.benjamin.timestables.activities;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.stats.StatsDetailAdapter;

import garvizo.benjamin.timestables.Calculation;
import garvizo.benjamin.timestables.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.IntentCompat;
import androidx.core.os.BundleCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import model.ArithmeticOperation;

import androidx.activity.EdgeToEdge;

import androidx.recyclerview.selection.SelectionPredicates;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;

import app.model.TopThreeScores;

import selection.StatsDetailsLookup;
import selection.StatsKeyProvider;

/**
 * Holds the data and the selection for one row, and shows the stats of only one factor at a time.
 */
public final class StatsDetailActivity extends AppCompatActivity {
    /**
     * Derived from position: it equals position when include0x1x is set, otherwise position plus
     * two, so position 0 maps to 2.
     */
    private int factor;
    private int rowIndex;
    /**
     * Answer history per calculation, one character per attempt. 'T' counts as correct, and any
     * other character lowers the chart's score. The whole map is replaced in onCreate.
     */
    private HashMap<Calculation, String> statsMap = new HashMap<>();
    private ArithmeticOperation calculationType;
    /**
     * Adapter position of the selected item, saved and restored so the factor can be recomputed
     * after recreation.
     */
    private int position;
    private boolean include0x1x;
    private TextView textViewTotalAttempts;
    private TextView textViewTrueFalse;
    private TextView textViewPercentage;
    private TextView textViewLongestStreak;
    private LineChart graphView;
    private TextView xAxisDescription;
    private TextView yAxisDescription;
    private TopThreeScores podium;
    private SelectionTracker selectionTracker;
    private RecyclerView recyclerView;

    /**
     * Entry point from the selection observer and from state restore: it stores the position and
     * recomputes factor with the same rule onCreate uses.
     */
    public void selectPosition(int position) {
        this.position = position;
        factor = include0x1x ? position : position + 2;

        // Multiplication keys are (factor, row). Other operations use (factor × row, row), so
        // factor 3 in row 4 looks up (12, 4).
        if (calculationType == ArithmeticOperation.MULTIPLICATION) {
            updateStats(factor, rowIndex);
        } else {
            updateStats(factor * rowIndex, rowIndex);
        }
    }

    /**
     * A missing key or an empty history throws a NullPointerException, so both end in the "-"
     * placeholders of the catch block.
     */
    private void updateStats(int factor1, int factor2) {
        Calculation calculation = new Calculation(factor1, factor2);

        List<Entry> entries;
        try {
            String stats = statsMap.get(calculation);
            Objects.requireNonNull(stats);

            int totalAttempts = stats.length();

            int streak = 0;
            // Runs of correct answers lie between the wrong ones
            List<String> tokens = new kotlin.text.Regex("F+").split(stats, 0);
            // Kotlin's split with limit 0 keeps empty tokens, so "TTFTTTF" gives ["TT", "TTT",
            // ""]. The loop below trims the trailing empties, and arrStats stays empty when every
            // token is empty.
            Collection<String> arrStats = kotlin.collections.CollectionsKt.emptyList();

            if (!tokens.isEmpty()) {
                ListIterator<String> listIterator = tokens.listIterator(tokens.size());

                // Drop trailing empty tokens
                while (listIterator.hasPrevious()) {
                    if (listIterator.previous().length() != 0) {
                        // previous() has just stepped back over the last non-empty token, so
                        // nextIndex() + 1 is the number of tokens up to and including it.
                        arrStats = kotlin.collections.CollectionsKt.take(tokens, listIterator.nextIndex() + 1);
                        break;
                    }
                }
            }

            String[] strings = arrStats.toArray(new String[0]);
            // The longest remaining token is the longest streak, which is 3 in the example above.
            for (String s : strings) {
                streak = Math.max(streak, s.length());
            }

            // Each letter is counted by removing it and comparing lengths. For "TTFTTTF", removing
            // T leaves 2 characters, giving trueCount 5 and falseCount 2.
            int trueCount = stats.length() - kotlin.text.StringsKt.replace(stats, "T", "", false).length();
            int falseCount = stats.length() - kotlin.text.StringsKt.replace(stats, "F", "", false).length();

            // Throwing here sends histories that contain neither letter to the placeholder branch.
            if (trueCount == 0 && falseCount == 0) {
                throw new NullPointerException();
            }

            textViewTotalAttempts.setText(String.format(java.util.Locale.getDefault(), "%d", totalAttempts));
            textViewTrueFalse.setText(String.format(getString(R.string.detail_true_false_values), trueCount, falseCount));
            // Integer division truncates, so 5 correct out of 7 shows 71.
            textViewPercentage.setText(String.format(getString(R.string.results_percentage), 100 * trueCount / (trueCount + falseCount)));
            textViewLongestStreak.setText(String.format(java.util.Locale.getDefault(), "%d", streak));

            entries = new ArrayList<>();

            // Origin point, so the line starts at zero before the first attempt.
            entries.add(new Entry(0, 0));

            // Running score: up for each correct, down for each wrong answer
            int score = 0;
            for (int i = 0, j = stats.length(); i < j; i++) {
                if (stats.charAt(i) == 'T') {
                    score++;
                } else {
                    score--;
                }
                // X is the attempt number counted from 1. For "TTF" the points are (0,0), (1,1),
                // (2,2) and (3,1).
                entries.add(new Entry(i + 1, score));
            }

            LineDataSet lineDataSet = new LineDataSet(entries, "DataSet");
            lineDataSet.setDrawValues(false);
            lineDataSet.setLineWidth(2.0f);
            lineDataSet.setColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
            lineDataSet.setCircleColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
            lineDataSet.setCircleHoleColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
            lineDataSet.setCircleRadius(3.f);
            xAxisDescription.setVisibility(View.VISIBLE);
            yAxisDescription.setVisibility(View.VISIBLE);

            LineData lineData = new LineData(lineDataSet);
            graphView.setData(lineData);
            // A zero-length X animation with a 250 ms Y animation redraws the new data.
            graphView.animateXY(0, 250);
        } catch (NullPointerException e) {
            // Clearing removes the previous factor's line, so no old chart is left beside the
            // dashes.
            graphView.clear();
            graphView.invalidate();
            xAxisDescription.setVisibility(View.INVISIBLE);
            yAxisDescription.setVisibility(View.INVISIBLE);

            textViewTotalAttempts.setText("-");
            textViewTrueFalse.setText("-");
            textViewPercentage.setText("-");
            textViewLongestStreak.setText("-");
        }
    }

    /**
     * Fills the three podium slots and the title. multiplicationTable is used only in the title.
     */
    private void updatePodium(int multiplicationTable) {
        TextView titleTextView = findViewById(R.id.title);
        TextView first = findViewById(R.id.first);
        TextView second = findViewById(R.id.second);
        TextView third = findViewById(R.id.third);

        Objects.requireNonNull(podium);
        // A zero weight leaves the slot's text untouched, so unranked places keep their layout
        // text.
        if (podium.getWeight(1) != 0.0) {
            String pattern = getString(R.string.podiumToastTemplate);

            String string = String.format(pattern, podium.getRank(1), String.valueOf(podium.getWeight(1)));

            first.setText(string);
        }

        if (podium.getWeight(2) != 0.0) {
            String pattern = getString(R.string.podiumToastTemplate);

            String string = String.format(pattern, podium.getRank(2), String.valueOf(podium.getWeight(2)));

            second.setText(string);
        }

        if (podium.getWeight(3) != 0.0) {
            String pattern = getString(R.string.podiumToastTemplate);

            String string = String.format(pattern, podium.getRank(3), String.valueOf(podium.getWeight(3)));

            third.setText(string);
        }

        // The row title is formatted first and then placed inside the podium title template.
        String pattern = getString(R.string.podiumTitleTemplate);

        String template = getString(R.string.stats_selectRow_template);
        String title = String.format(template, multiplicationTable);

        String string = String.format(pattern, title);

        titleTextView.setText(string);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate, and the listener below pads the scroll
        // view for the system bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats_detail);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.linearVertScroll), (v, insets) -> {
            androidx.core.graphics.Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Top padding is set to zero, while left, right and bottom follow the system bar
            // insets.
            v.setPadding(padding.left, 0, padding.right, padding.bottom);

            return insets;
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        textViewTotalAttempts = findViewById(R.id.text_view_overall_attempts_result);
        textViewTrueFalse = findViewById(R.id.text_view_correct_wrong_results);
        graphView = findViewById(R.id.graphView);
        xAxisDescription = findViewById(R.id.xAxis_description);
        yAxisDescription = findViewById(R.id.yAxis_description);
        // This text color is reused for the chart axes, the no-data text and the adapter, so they
        // all match this view.
        int textColor = xAxisDescription.getCurrentTextColor();
        textViewPercentage = findViewById(R.id.text_view_percentage_results);
        textViewLongestStreak = findViewById(R.id.text_view_longeststreak_results);
        recyclerView = findViewById(R.id.recycler_view);

        // Load the saved preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Read before the restore branch below, because selectPosition depends on include0x1x.
        include0x1x = sharedPref.getBoolean("include0x1x_switch", false);
        boolean include11x12x = sharedPref.getBoolean("include11x12x_switch", false);
        // On first creation position is still 0, so factor becomes 0 or 2.
        factor = include0x1x ? position : position + 2;

        final boolean modeNightYES = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
        // check if the system is in dark mode
        final boolean systemDarkMode = (getApplicationContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        // Either an explicit app night mode or the system night flag makes the adapter use the
        // dark theme.
        boolean darkTheme = modeNightYES || systemDarkMode;

        if (savedInstanceState == null) { // First creation: read the intent extras
            calculationType = IntentCompat.getParcelableExtra(getIntent(), "calculationType", ArithmeticOperation.class);
            if (calculationType == null) {
                calculationType = ArithmeticOperation.MULTIPLICATION;
            }

            // A missing or wrong-typed extra falls back to an empty map, and every lookup then
            // ends in the placeholders.
            Serializable serializedStats = IntentCompat.getSerializableExtra(getIntent(), "statsData", HashMap.class);
            statsMap = serializedStats instanceof HashMap
                    ? (HashMap<Calculation, String>) serializedStats
                    : new HashMap<>();
            TopThreeScores savedPodium = IntentCompat.getSerializableExtra(getIntent(), "Podium", TopThreeScores.class);
            podium = savedPodium == null ? new TopThreeScores() : savedPodium;
            // Defaults to row 2 when the extra is absent.
            rowIndex = getIntent().getIntExtra("rowIndex", 2);
        } else { // Recreated: restore the saved state
            calculationType = BundleCompat.getParcelable(savedInstanceState, "calculationType", ArithmeticOperation.class);
            if (calculationType == null) {
                calculationType = ArithmeticOperation.MULTIPLICATION;
            }

            Serializable serializedStats = BundleCompat.getSerializable(savedInstanceState, "statsData", HashMap.class);
            statsMap = serializedStats instanceof HashMap
                    ? (HashMap<Calculation, String>) serializedStats
                    : new HashMap<>();
            TopThreeScores savedPodium = BundleCompat.getSerializable(savedInstanceState, "Podium", TopThreeScores.class);
            podium = savedPodium == null ? new TopThreeScores() : savedPodium;
            rowIndex = savedInstanceState.getInt("rowIndex");

            position = savedInstanceState.getInt("position");
            // The views are already bound above, so selectPosition can write the restored factor's
            // stats. The chart styling is applied later.
            selectPosition(position);
        }

        String stats_detail_template = getString(R.string.stats_selectRow_template);
        toolbar.setTitle(String.format(stats_detail_template, rowIndex));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        recyclerView.setHasFixedSize(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        Context context = this.getApplicationContext();
        StatsDetailAdapter adapter = new StatsDetailAdapter(context, rowIndex, calculationType, statsMap, include0x1x, include11x12x, darkTheme, textColor);

        recyclerView.setAdapter(adapter);

        StatsKeyProvider keyProvider = new StatsKeyProvider();
        StatsDetailsLookup detailsLookup = new StatsDetailsLookup(recyclerView);

        // Long keys are used, and the observer below treats each key as an adapter position.
        StorageStrategy storageStrategy = StorageStrategy.createLongStorage();
        SelectionTracker.Builder builder = new SelectionTracker.Builder("statsDetailSelection", recyclerView, keyProvider, detailsLookup, storageStrategy);
        // Only one item can be selected at a time.
        selectionTracker = builder
                .withSelectionPredicate(SelectionPredicates.createSelectSingleAnything())
                .build();

        adapter.setSelectionTracker(selectionTracker);

        if (savedInstanceState == null) {
            if (selectionTracker != null) {
                // Key 0 is selected before the observer is added, so no callback fires. The stats
                // for position 0 come from the updateStats call near the end.
                selectionTracker.select(0L);
            }
        } else {
            if (selectionTracker != null) {
                // Restores the saved selection, also before the observer exists. position is
                // restored from its own bundle entry instead.
                selectionTracker.onRestoreInstanceState(savedInstanceState);
            }
        }

        if (selectionTracker != null) {
            selectionTracker.addObserver(new SelectionTracker.SelectionObserver() {
                @Override
                public void onItemStateChanged(Object key, boolean selected) {
                    selectItem(((Number) key).longValue(), selected);
                }

                public void selectItem(long key, boolean selected) {
                    // Deselection is ignored, and the next selection event updates the view.
                    if (selected) {
                        Log.d(getClass().getSimpleName(), "selected Item");
                        StatsDetailActivity.this.selectPosition((int) key);
                    }
                }
            });
        }

        graphView.setDescription(null);
        graphView.getAxisRight().setEnabled(false);
        graphView.setNoDataText(getString(R.string.no_data_graph));
        graphView.setHardwareAccelerationEnabled(true);
        graphView.setDrawBorders(true);
        graphView.setNoDataTextColor(textColor);

        XAxis xAxis = graphView.getXAxis();
        YAxis leftAxis = graphView.getAxisLeft();
        xAxis.setGranularity(1.0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(12.0f);
        xAxis.setTextColor(textColor);

        leftAxis.setGranularity(1.0f);
        // With no extra space above or below, the Y range fits the score line tightly.
        leftAxis.setSpaceTop(0.0f);
        leftAxis.setSpaceBottom(0.0f);
        leftAxis.setTextSize(12.0f);
        leftAxis.setTextColor(textColor);

        graphView.getLegend().setEnabled(false);

        // Draws the current factor after the chart is configured. On restore this repeats the work
        // already done by selectPosition.
        if (calculationType == ArithmeticOperation.MULTIPLICATION) {
            updateStats(factor, rowIndex);
        } else {
            updateStats(factor * rowIndex, rowIndex);
        }

        updatePodium(rowIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (selectionTracker != null)
            selectionTracker.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate's restore branch.
        outState.putInt("rowIndex", rowIndex);
        outState.putSerializable("calculationType", calculationType);

        // statsMap and podium are saved in full, so a recreated screen does not depend on the
        // intent extras.
        outState.putSerializable("statsData", statsMap);

        outState.putSerializable("Podium", podium);
        outState.putInt("position", position);
    }
}
