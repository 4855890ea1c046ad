/*
 * Shows a list of wrongly answered multiplications, each with its wrong result struck through, and
 * lets the user reveal the correct products one at a time or all at once. The three parallel lists
 * arrive as intent extras on first creation and come back from the saved state after recreation.
 * The two button listeners share correctionIndex, which both advances. onSaveInstanceState writes
 * the lists and the index under the same keys onCreate reads them from, so the revealed
 * corrections survive a rotation.
 */
package garvizo.benjamin.timestables;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class MistakesActivity extends AppCompatActivity {
    /**
     * Number of corrections revealed so far, from 0 up to wrongFactors1.size(); the line at
     * position i of correctResultView is the product for entry i.
     */
    int correctionIndex;
    private ScrollView scrollView;
    private TextView calcView;
    private TextView wrongResultView;
    private TextView correctResultView;
    private Button showNextButton;
    private Button showAllButton;
    private boolean correctionVisible;
    /**
     * Parallel lists: entry i of each list together describes one mistake, so all three must have
     * the same length and order.
     */
    private ArrayList<Integer> wrongFactors1 = new ArrayList<>();
    private ArrayList<Integer> wrongFactors2 = new ArrayList<>();
    private ArrayList<Integer> wrongResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mistakes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        calcView = (TextView) findViewById(R.id.textViewWrongCalcID);
        wrongResultView = (TextView) findViewById(R.id.textViewWrongResultID);
        // OR-ing in the strike-through flag keeps any paint flags already set and crosses out
        // every wrong answer appended below.
        wrongResultView.setPaintFlags(wrongResultView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        correctResultView = (TextView) findViewById(R.id.textViewCorrectResultID);
        showNextButton = (Button) findViewById(R.id.showNextCorrection);
        showAllButton = (Button) findViewById(R.id.showAllCorrections);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // A null bundle means a fresh start, so the data comes from the launching intent and
        // nothing is revealed yet.
        if (savedInstanceState == null) {
            wrongFactors1 = getIntent().getIntegerArrayListExtra("Factor1Wrong");
            wrongFactors2 = getIntent().getIntegerArrayListExtra("Factor2Wrong");
            wrongResults = getIntent().getIntegerArrayListExtra("ResultWrong");
            correctionVisible = false;
            correctionIndex = 0;
        }
        else {
            wrongFactors1 = savedInstanceState.getIntegerArrayList("Factor1Wrong");
            wrongFactors2 = savedInstanceState.getIntegerArrayList("Factor2Wrong");
            wrongResults = savedInstanceState.getIntegerArrayList("ResultWrong");
            correctionVisible = savedInstanceState.getBoolean("correctionVisible");
            correctionIndex = savedInstanceState.getInt("correctionProgress");
            // the corrections shown before the rotation are shown again
            for (int i = 0; i < correctionIndex; i++) {
                correctResultView.append(String.valueOf(wrongFactors1.get(i) * wrongFactors2.get(i)) + '\n');
            }

            if(correctionIndex == wrongFactors1.size()) { // if all corrections were shown before rotation changed button text
            showAllButton.setText(getString(R.string.hideAllCorrections));
            }
        }

        // Each mistake fills one line in the calculation column and one in the wrong-result
        // column, so the columns line up row by row with the corrections.
        for(int i=0; i < wrongFactors1.size(); i++) {
            calcView.append(String.valueOf(wrongFactors1.get(i)) + " x " +
                    String.valueOf(wrongFactors2.get(i)) + " = " + '\n');
            wrongResultView.append(String.valueOf(wrongResults.get(i)) + '\n');
        }

        showNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Once every correction is shown, further presses do nothing.
                if(correctionIndex < wrongFactors1.size()) {
                    correctResultView.append(String.valueOf(wrongFactors1.get(correctionIndex)*
                                    wrongFactors2.get(correctionIndex)) + '\n');
                    // Scrolls only once the corrections column extends below two thirds of the
                    // screen height; for example, on a 1920 px screen the threshold is 1280 px.
                    if (correctResultView.getBottom() > Resources.getSystem().getDisplayMetrics().heightPixels * 2 / 3) {
                        scrollView.post(new Runnable() { // scroll to the bottom after the TextView was already modified
                            @Override
                            public void run() {
                                scrollView.smoothScrollBy(0, correctResultView.getLineHeight());
                            }
                        });

                    }
                    correctionIndex++;
                    if(correctionIndex == wrongFactors1.size()) { // if this is the correction of the last factor combination
                        showAllButton.setText(getString(R.string.hideAllCorrections));
                    }
                }
            }
        });

        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With corrections still hidden, the button reveals the rest, starting at
                // correctionIndex; with all of them shown, the same button acts as "hide all" and
                // resets the state.
                if(correctionIndex < wrongFactors1.size()) {
                    while (correctionIndex < wrongFactors1.size()) {
                        correctResultView.append(String.valueOf(wrongFactors1.get(correctionIndex) *
                                wrongFactors2.get(correctionIndex)) + '\n');
                        correctionIndex++;
                    }
                    showAllButton.setText(getString(R.string.hideAllCorrections));

                }
                else {
                    // Clearing the text and setting the index to 0 together return to the starting
                    // state, so showNextButton begins again with the first mistake.
                    correctResultView.setText("");
                    correctionIndex = 0;
                    showAllButton.setText(getString(R.string.showAllCorrections));
                    scrollView.post(new Runnable() { // scroll to the Top
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, 0);
                        }
                    });
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up arrow enabled in onCreate, simply returns to
        // the previous screen.
        onBackPressed();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read in onCreate's restore branch; "correctionProgress"
        // carries correctionIndex.
        savedInstanceState.putIntegerArrayList("Factor1Wrong", wrongFactors1);
        savedInstanceState.putIntegerArrayList("Factor2Wrong", wrongFactors2);
        savedInstanceState.putIntegerArrayList("ResultWrong", wrongResults);
        savedInstanceState.putBoolean("correctionVisible", correctionVisible);
        savedInstanceState.putInt("correctionProgress", correctionIndex);
    }
}
