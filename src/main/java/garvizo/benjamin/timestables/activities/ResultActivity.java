/*
 * Displays the outcome of a finished exercise session. On first creation the session data come
 * from the launching intent: mode, operation, question count, score, selected factors, wrong
 * answers and, for stopwatch runs, a podium entry. After recreation the same data come from the
 * state that onSaveInstanceState wrote under the same keys. The mode picks the title and hint, and
 * the score fills a text and an animated progress bar. A stopwatch run also shows its time and the
 * top three scores, and the mistakes button passes the wrong answers on to the mistakes screen.
 */
package garvizo.benjamin.timestables.activities;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.core.graphics.Insets;

import garvizo.benjamin.timestables.R;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.IntentCompat;
import androidx.core.os.BundleCompat;

import app.model.CalculationEntity;
import app.model.PodiumResult;
import app.model.TopThreeScores;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import model.ArithmeticOperation;
import model.SessionMode;

import androidx.activity.EdgeToEdge;

import kotlin.jvm.internal.Intrinsics;

public final class ResultActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Never null after onCreate, because a missing value falls back to TRAINING.
     */
    private SessionMode exerciseMode;
    /**
     * Falls back to MULTIPLICATION when missing and is carried through saved state.
     */
    private ArithmeticOperation calculationType;
    /**
     * Number of questions in the session; the score is shown and plotted against it.
     */
    private int maxCounter;
    private int score;
    /**
     * Raw list of Integer factors; TRAINING and STOPWATCH read only its first element, while TEST
     * shows them all.
     */
    private ArrayList factor2Selected = new ArrayList<>();
    /**
     * CalculationEntity items from the session, handed on to MistakesActivity.
     */
    private ArrayList wrongCalculations = new ArrayList<>();
    /**
     * Must be non-null in STOPWATCH mode; the other modes never read it.
     */
    private PodiumResult podiumEntry;
    /**
     * Made visible by showPodium; onCreate assigns it before showPodium runs.
     */
    private ConstraintLayout timePanel;
    private TextView timeScoreView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout_result), ResultActivity::applyTopInsetPadding);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.button_back), ResultActivity::applyBottomInsetPadding);
        setSupportActionBar(findViewById(R.id.toolbar));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        Intrinsics.checkNotNull(actionBar);

        // Show the Up button in the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // UI elements
        TextView title = findViewById(R.id.TitleResult);
        TextView hint = findViewById(R.id.HintResult);
        TextView number = findViewById(R.id.NumberResult);
        ProgressBar bar = findViewById(R.id.progressBarResult);
        Button failedCalculation = findViewById(R.id.btnFailedCalculation);
        timePanel = findViewById(R.id.TimePanelResult);
        timeScoreView = findViewById(R.id.TimeScoreResult);

        // A null bundle means first creation, so values come from the intent; otherwise they come
        // from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            calculationType = IntentCompat.getParcelableExtra(getIntent(),"calculationType", ArithmeticOperation.class);
            calculationType = calculationType == null ? ArithmeticOperation.MULTIPLICATION : calculationType;

            exerciseMode = IntentCompat.getParcelableExtra(getIntent(),"exerciseMode", SessionMode.class);
            exerciseMode = exerciseMode == null ? SessionMode.TRAINING : exerciseMode;

            // Missing extras default to 9 questions and a score of 0, and missing lists become
            // empty lists.
            maxCounter = getIntent().getIntExtra("maxCounter", 9);
            score = getIntent().getIntExtra("Score", 0);
            podiumEntry = IntentCompat.getParcelableExtra(getIntent(), "podiumEntry", PodiumResult.class);
            ArrayList<Integer> factor2SelectedBundle = getIntent().getIntegerArrayListExtra("Factor2Selected");
            factor2Selected = factor2SelectedBundle != null ?  factor2SelectedBundle : new ArrayList();
            ArrayList<CalculationEntity> wrongBundle = IntentCompat.getParcelableArrayListExtra(getIntent(), "wrongCalculations", CalculationEntity.class);
            wrongCalculations = wrongBundle != null ?  wrongBundle : new ArrayList();
        } else {
            calculationType = BundleCompat.getParcelable(savedInstanceState,"calculationType", ArithmeticOperation.class);
            calculationType = calculationType == null ? ArithmeticOperation.MULTIPLICATION : calculationType;

            exerciseMode = BundleCompat.getParcelable(savedInstanceState, "exerciseMode", SessionMode.class);
            exerciseMode = exerciseMode == null ? SessionMode.TRAINING : exerciseMode;

            // getInt returns 0 for a missing key, unlike the intent default of 9 above.
            maxCounter = savedInstanceState.getInt("maxCounter");
            score = savedInstanceState.getInt("Score");
            ArrayList<CalculationEntity> wrongBundle = BundleCompat.getParcelableArrayList(savedInstanceState, "wrongCalculations", CalculationEntity.class);
            wrongCalculations = wrongBundle != null ?  wrongBundle : new ArrayList<>();
            podiumEntry = BundleCompat.getParcelable(savedInstanceState, "podiumEntry", PodiumResult.class);
            ArrayList<Integer> factor2SelectedBundle = savedInstanceState.getIntegerArrayList("Factor2Selected");
            factor2Selected = factor2SelectedBundle != null ?  factor2SelectedBundle : new ArrayList();
        }

        // The fallbacks above guarantee exerciseMode is non-null, so the switch cannot fail on
        // null.
        switch (exerciseMode) {
            case TRAINING:
                title.setText(getString(R.string.result_training_title));

                String learnTheTimesTables1 = getString(R.string.TheTimesTables);
                Intrinsics.checkNotNullExpressionValue(learnTheTimesTables1, "getString(...)");
                // Requires at least one selected factor, because get(0) on an empty list throws
                // IndexOutOfBoundsException.
                String format1 = String.format(learnTheTimesTables1, Arrays.copyOf(new Object[]{(factor2Selected.get(0))}, 1));
                Intrinsics.checkNotNullExpressionValue(format1, "format(...)");
                hint.setText(format1);
                break;
            case STOPWATCH:
                title.setText(getString(R.string.result_stopwatch_title));
                String learnTheTimesTables2 = getString(R.string.TheTimesTables);
                Intrinsics.checkNotNullExpressionValue(learnTheTimesTables2, "getString(...)");
                String format2= String.format(learnTheTimesTables2, Arrays.copyOf(new Object[]{(factor2Selected.get(0))}, 1));
                Intrinsics.checkNotNullExpressionValue(format2, "format(...)");
                hint.setText(format2);
                // A STOPWATCH result must carry a podium entry; without one this throws and the
                // podium is not shown.
                Intrinsics.checkNotNull(podiumEntry);
                showPodium(podiumEntry);
                break;
            case TEST:
                title.setText(getString(R.string.result_test_title));
                // Joins every factor with ", " with no prefix, no postfix and no limit (-1),
                // turning each one into text with FactorFormatter; for [2, 5, 7] the result is "2,
                // 5, 7".
                String numbers = kotlin.collections.CollectionsKt.joinToString(factor2Selected, ", ", "", "", -1, "...", FactorFormatter.INSTANCE);

                String learnTheTimesTables3 = getString(R.string.CompleteTheTimesTables);
                Intrinsics.checkNotNullExpressionValue(learnTheTimesTables3, "getString(...)");
                String format3 = String.format(learnTheTimesTables3, Arrays.copyOf(new Object[]{numbers}, 1));
                Intrinsics.checkNotNullExpressionValue(format3, "format(...)");
                hint.setText(format3);
                break;
        }

        String scoreHint = getString(R.string.HintResult);
        Intrinsics.checkNotNullExpressionValue(scoreHint, "getString(...)");
        // Score and question count fill the two format slots, for example 7 and 10.
        String format4 = String.format(scoreHint, Arrays.copyOf(new Object[]{score, maxCounter}, 2));
        Intrinsics.checkNotNullExpressionValue(format4, "format(...)");
        number.setText(format4);

        if (score == maxCounter) {
            failedCalculation.setEnabled(false);
        } else {
            failedCalculation.setEnabled(true);
            // setFocusableInTouchMode is needed for requestFocus to succeed on a touch screen;
            // without it the button could take focus only under keyboard navigation.
            failedCalculation.setFocusableInTouchMode(true);
            failedCalculation.requestFocus();
        }

        // Max and target are both scaled by 100 so the 2-second animation moves through many
        // steps. Score 7 of 10 gives a max of 1000 and animates progress from its current value to
        // 700, instead of jumping between just 11 possible positions.
        bar.setMax(maxCounter * 100);
        ObjectAnimator.ofInt(bar, "progress", score * 100).setDuration(2000).start();

        failedCalculation.setOnClickListener(v -> openMistakes(this, v));
    }

    /**
     * Pads the root's left, top and right by the system bar insets; the bottom stays 0 and is left
     * to the back button. The insets are returned unconsumed.
     */
    private static WindowInsetsCompat applyTopInsetPadding(View v, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Insets systemBarsAndCutout = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBarsAndCutout.left, systemBarsAndCutout.top, systemBarsAndCutout.right, 0);
        return insets;
    }

    /**
     * Pads the back button's left, right and bottom so it clears the navigation bar.
     */
    private static WindowInsetsCompat applyBottomInsetPadding(View v, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Insets systemBarsAndCutout = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBarsAndCutout.left, 0, systemBarsAndCutout.right, systemBarsAndCutout.bottom);
        return insets;
    }

    /**
     * The raw wrongCalculations list binds to the Serializable overload of putExtra, under the key
     * "wrongCalculations".
     */
    private static void openMistakes(ResultActivity activity, View v) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intent intent = new Intent(activity.getApplicationContext(), MistakesActivity.class);
        intent.putExtra("wrongCalculations", activity.wrongCalculations);
        activity.startActivity(intent);
    }

    /**
     * Expects timePanel and timeScoreView to be assigned already, which onCreate does before
     * calling here.
     */
    private void showPodium(PodiumResult podiumEntry) {
        TopThreeScores topThreeScoresEntry = podiumEntry.getTopThreeScores();
        // Only rank 1 reveals the award and new-record views; other ranks leave them as laid out.
        if (podiumEntry.getRank() == 1){
            findViewById(R.id.Award_result).setVisibility(View.VISIBLE);
            findViewById(R.id.NewRecordResult).setVisibility(View.VISIBLE);
        }
        timePanel.setVisibility(View.VISIBLE);
        TextView top1 = findViewById(R.id.ScoreTop1);
        TextView top2 = findViewById(R.id.ScoreTop2);
        TextView top3 = findViewById(R.id.ScoreTop3);

        // The time is shown with two decimals in the default locale, so 12.3456 becomes "12.35",
        // or "12,35" where a comma is the decimal separator.
        String number = String.format(Locale.getDefault(), "%.2f", new Object[]{podiumEntry.getTime()});
        Intrinsics.checkNotNullExpressionValue(number, "format(...)");

        String currentEntry = getString(R.string.result_time_entry);
        Intrinsics.checkNotNullExpressionValue(currentEntry, "getString(...)");
        // The run's score and its formatted time fill the entry text.
        String commentaryTimeScore = String.format(currentEntry, Arrays.copyOf(new Object[]{podiumEntry.getScore(), number}, 2));
        Intrinsics.checkNotNullExpressionValue(commentaryTimeScore, "format(...)");

        timeScoreView.setText(commentaryTimeScore);
        timeScoreView.setVisibility(View.VISIBLE);

        // A slot whose weight is 0 is skipped, and that text view keeps its layout text.
        if (topThreeScoresEntry.getWeight(1) != 0){
            String topEntry = getString(R.string.result_topEntry1);
            Intrinsics.checkNotNullExpressionValue(topEntry, "getString(...)");
            Integer scoreValue = topThreeScoresEntry.getRank(1);
            // The weight uses the same two-decimal format as the run's time.
            String weight = String.format(Locale.getDefault(),"%.2f", new Object[]{topThreeScoresEntry.getWeight(1)});
            Intrinsics.checkNotNullExpressionValue(weight, "format(...)");
            String format = String.format(topEntry, Arrays.copyOf(new Object[]{scoreValue, weight}, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            top1.setText(format);
        }

        // Slots 2 and 3 follow the same rule and use the same template as slot 1.
        if (topThreeScoresEntry.getWeight(2) != 0){
            String topEntry = getString(R.string.result_topEntry1);
            Intrinsics.checkNotNullExpressionValue(topEntry, "getString(...)");
            Integer scoreValue = topThreeScoresEntry.getRank(2);
            String weight = String.format(Locale.getDefault(),"%.2f", new Object[]{topThreeScoresEntry.getWeight(2)});
            Intrinsics.checkNotNullExpressionValue(weight, "format(...)");
            String format = String.format(topEntry, Arrays.copyOf(new Object[]{scoreValue, weight}, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            top2.setText(format);
        }

        if (topThreeScoresEntry.getWeight(3) != 0){
            String topEntry = getString(R.string.result_topEntry1);
            Intrinsics.checkNotNullExpressionValue(topEntry, "getString(...)");
            Integer scoreValue = topThreeScoresEntry.getRank(3);
            String weight = String.format(Locale.getDefault(),"%.2f", new Object[]{topThreeScoresEntry.getWeight(3)});
            Intrinsics.checkNotNullExpressionValue(weight, "format(...)");
            String format = String.format(topEntry, Arrays.copyOf(new Object[]{scoreValue, weight}, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            top3.setText(format);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves exactly the keys that onCreate restores; renaming a key on one side only would
        // lose that value after recreation. A null podiumEntry is stored as null and restored as
        // null.
        super.onSaveInstanceState(savedInstanceState);
        Intrinsics.checkNotNullParameter(savedInstanceState, "savedInstanceState");

        savedInstanceState.putParcelable("calculationType", calculationType);
        savedInstanceState.putParcelable("exerciseMode", exerciseMode);
        savedInstanceState.putInt("maxCounter", maxCounter);
        savedInstanceState.putInt("Score", score);
        // Both sources fill this list from integer array lists, so the raw list holds only
        // Integers.
        savedInstanceState.putIntegerArrayList("Factor2Selected", factor2Selected);
        savedInstanceState.putParcelableArrayList("wrongCalculations", wrongCalculations);
        savedInstanceState.putParcelable("podiumEntry", podiumEntry);
    }
}
