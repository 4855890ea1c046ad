package garvizo.benjamin.timestables;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

// activity to display result
public class ResultActivity extends AppCompatActivity {

    // strings and ArrayLists for receiving data from the starting Intent
    private String mode, calcType;
    /**
     * The same keys are used for the intent extras, the saved state and onSaveInstanceState.
     */
    private int factor2, maxCounter, score;
    private ArrayList<Integer> factor1Wrong = new ArrayList<>();
    private ArrayList<Integer> factor2Wrong = new ArrayList<>();
    private ArrayList<Integer> resultWrong = new ArrayList<>();
    private ArrayList<Integer> factor2Selected = new ArrayList<>();

    // finish activity if back pressed
    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    // initialize activity
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // inflate layout and set toolbar with up navigation
        setContentView(R.layout.activity_result);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Its return value is not checked for null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialize textViews and progressBar
        TextView mode_tv = findViewById(R.id.textViewMode);
        TextView tt_tv = findViewById(R.id.textViewTT);
        TextView score_tv = findViewById(R.id.textViewScore);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        Button miscalculations = findViewById(R.id.buttonMiscalculations);

        // A fresh start reads the starting intent, a restore reloads the saved fields; the texts are
        // filled from them either way.
        if (savedInstanceState == null) {

            // get extras from the starting intent
            mode = getIntent().getStringExtra("Mode");
            calcType = getIntent().getStringExtra("calcType");
            // Fallbacks if the extra is missing: factor 2, 9 questions, score 0.
            factor2 = getIntent().getIntExtra("Factor2", 2);
            maxCounter = getIntent().getIntExtra("maxCounter", 9);
            score = getIntent().getIntExtra("Score", 0);
            // getIntegerArrayListExtra returns null for a missing extra, replacing the empty lists
            // created above.
            factor1Wrong = getIntent().getIntegerArrayListExtra("Factor1Wrong");
            factor2Wrong = getIntent().getIntegerArrayListExtra("Factor2Wrong");
            resultWrong = getIntent().getIntegerArrayListExtra("ResultWrong");
            factor2Selected = getIntent().getIntegerArrayListExtra("Factor2Selected");
            // restore saved instance
        } else {

            // get factors and indices
            mode = savedInstanceState.getString("Mode");
            calcType = savedInstanceState.getString("calcType");
            factor2 = savedInstanceState.getInt("Factor2");
            maxCounter = savedInstanceState.getInt("maxCounter");
            score = savedInstanceState.getInt("Score");
            factor1Wrong = savedInstanceState.getIntegerArrayList("Factor1Wrong");
            factor2Wrong = savedInstanceState.getIntegerArrayList("Factor2Wrong");
            resultWrong = savedInstanceState.getIntegerArrayList("ResultWrong");
            factor2Selected = savedInstanceState.getIntegerArrayList("Factor2Selected");
        }

        // set 2nd factor text content according to mode
        String factor2selectedString;
        // set factor according to sent mode
        if (mode.equals("Training")) {

            mode_tv.setText(R.string.Training);
            factor2selectedString = String.format(getString(R.string.TTvariable), factor2);
        } else {

            mode_tv.setText(R.string.Test);
            // The list prints in bracket form, e.g. "[2, 5, 7]".
            factor2selectedString = String.format(getString(R.string.TTcolon), factor2Selected.toString());
        }
        tt_tv.setText(factor2selectedString);

        // present reached score
        String reachedScoreText = String.format(getString(R.string.reachedScore), score, maxCounter);
        score_tv.setText(reachedScoreText);

        // disable miscalculations button if every answer correct
        if (score == maxCounter) {

            miscalculations.setEnabled(false);
        } else {

            miscalculations.setEnabled(true);
        }

        // animate progress bar to reached score
        progressBar.setMax(maxCounter * 100);
        // With a single value the animator starts from the bar's current progress.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", score * 100);
        animation.setDuration(2000);
        animation.start();

        // start MistakesActivity and pass important data if button miscalculations pressed
        miscalculations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), MistakesActivity.class);
                i.putExtra("calcType", calcType);
                i.putExtra("Factor1Wrong", factor1Wrong);
                i.putExtra("Factor2Wrong", factor2Wrong);
                i.putExtra("ResultWrong", resultWrong);
                startActivity(i);
            }
        });
    }

    // finish activity if up button pressed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item reaching this method is handled as up and reported as consumed.
        onBackPressed();

        return true;
    }

    @Override
    // save data before destroying for restoring later
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // save variables
        savedInstanceState.putString("Mode", mode);
        savedInstanceState.putString("calcType", calcType);
        savedInstanceState.putInt("Factor2", factor2);
        savedInstanceState.putInt("maxCounter", maxCounter);
        savedInstanceState.putInt("Score", score);
        savedInstanceState.putIntegerArrayList("Factor1Wrong", factor1Wrong);
        savedInstanceState.putIntegerArrayList("Factor2Wrong", factor2Wrong);
        savedInstanceState.putIntegerArrayList("ResultWrong", resultWrong);
        savedInstanceState.putIntegerArrayList("Factor2Selected", factor2Selected);
    }
}
