package garvizo.benjamin.timestables;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Quiz screen. It shows one product at a time, counts answers up to maxCounter, appends each
 * answer to a per-problem history and then opens ResultActivity.
 */
public class CalculatingActivity extends AppCompatActivity {
    private TextView factor1TextView, factor2TextView;
    private EditText answerField;
    private Boolean inputEnabled = true;
    private TextInputLayout inputLayout;
    private FloatingActionButton submitButton;
    private ProgressBar progressBar;
    private InputMethodManager inputMethodManager;
    private ConstraintLayout rootLayout;
    private int counter, maxCounter, score, factor2;
    private String mode;
    private Calculation calculation;
    private long lastClickTime;
    private ArrayList<Integer> selectedFactor2s = new ArrayList<>();
    /**
     * These are static and are cleared only on a fresh start. The three lists grow together, one
     * entry per wrong answer, so the same index in each describes the same mistake.
     */
    public static ArrayList<Integer> wrongFactor1s = new ArrayList<>();
    public static ArrayList<Integer> wrongFactor2s = new ArrayList<>();
    public static ArrayList<Integer> wrongResults = new ArrayList<>();
    private CorrectAnswerFragment correctFragment = new CorrectAnswerFragment();
    private WrongAnswerFragment wrongFragment = new WrongAnswerFragment();
    /**
     * Delays in ms before the next problem when the answer screen is shown. wrongAnswerDelay is
     * set in onCreate: 3500 with quickcorrection_switch on, otherwise 1000.
     */
    private int correctAnswerDelay = 1000, wrongAnswerDelay;
    private Boolean showTrueWrongScreen, randomOrder;
    /**
     * The value is a string of "T"/"F" marks in answer order, for example "TTF". Entries for the
     * same factors merge only if Calculation's equals and hashCode compare the factors.
     */
    private HashMap<Calculation, String> answerHistory = new HashMap<>();
    private StatsRepository statsRepository;
    private int setSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calculating);
        factor1TextView = findViewById(R.id.textViewFaktor1ID);
        factor2TextView = findViewById(R.id.textViewFaktor2ID);
        inputLayout = findViewById(R.id.textInputLayoutID);
        answerField = findViewById(R.id.editTextID);
        submitButton = findViewById(R.id.floatingActionButtonID);
        progressBar = findViewById(R.id.progressBarCalc);
        rootLayout = findViewById(R.id.constraintLayoutCalculating);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        lastClickTime = 0;
        statsRepository = new StatsRepository(getApplicationContext());

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        showTrueWrongScreen = sharedPreferences.getBoolean("showtruewrongscreen_switch", true);
        wrongAnswerDelay = sharedPreferences.getBoolean("quickcorrection_switch", false) ? 3500 : 1000;
        setSize = sharedPreferences.getInt("setNumber", 3);
        randomOrder = sharedPreferences.getBoolean("randomorder_switch", false);

        // The loaded stats replace the empty initial map, so new marks append to earlier sessions.
        answerHistory = statsRepository.loadStats();

        // Neue Calculation beim öffnen der Activity erstellen
        if (savedInstanceState == null) {
            // After recreation these lists come from the bundle instead, so only a fresh start
            // resets them.
            wrongFactor1s.clear();
            wrongFactor2s.clear();
            wrongResults.clear();

            // Callers must pass "Mode"; any value other than "Training" uses the Factor2Selected
            // list.
            mode = getIntent().getStringExtra("Mode");
            // Defaults to 9 problems if the caller gives no count.
            maxCounter = getIntent().getIntExtra("maxCounter", 9);
            factor2 = getIntent().getIntExtra("Factor2", 0);
            selectedFactor2s = getIntent().getIntegerArrayListExtra("Factor2Selected");

            calculation = mode.equals("Training") ?
                    new Calculation(factor2, setSize, randomOrder) :
                    new Calculation(selectedFactor2s, setSize, randomOrder);

            // A new problem is drawn only here. The restore branch uses getters, so the shown
            // problem does not change on rotation.
            factor1TextView.setText(Integer.toString(calculation.newFactor1()));
            factor2TextView.setText(Integer.toString(calculation.newFactor2()));

        } else {
            counter = savedInstanceState.getInt("counter");
            maxCounter = savedInstanceState.getInt("maxCounter");
            score = savedInstanceState.getInt("Score");
            mode = savedInstanceState.getString("Mode");
            wrongFactor1s = savedInstanceState.getIntegerArrayList("Factor1Wrong");
            wrongFactor2s = savedInstanceState.getIntegerArrayList("Factor2Wrong");
            wrongResults = savedInstanceState.getIntegerArrayList("ResultWrong");
            selectedFactor2s = savedInstanceState.getIntegerArrayList("Factor2Selected");
            calculation = (Calculation) savedInstanceState.getSerializable("Calculation");

            // Progress is scaled by 100 so the int "progress" animation below moves smoothly. For
            // example, 3 of 9 answered gives 300 of 900.
            progressBar.setMax(maxCounter * 100);
            progressBar.setProgress(counter * 100);
            factor1TextView.setText(Integer.toString(calculation.getFactor1()));
            factor2TextView.setText(Integer.toString(calculation.getFactor2()));
        }

        // Filtert ein nicht-Zahl-Kommando.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wenn der Button innerhalb von 0,8s zum 2. mal gedrückt wird, soll nichts geschehen
                // --> Wenn der Focus vom EditText auf den Button wandert, geschieht 2 mal ein Ereignis
                if (SystemClock.elapsedRealtime() - lastClickTime < 800) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Stays disabled until the next problem is set up. Every path that continues
                // re-enables it, while the finishing paths do not.
                submitButton.setEnabled(false); //prevent double call

                // Wenn die Eingabe kein gültiger int-Wert ist, wird die Eingabe nicht bewertet
                try {
                    // Used only as a check. Empty text, a lone "-" or a value beyond int range
                    // such as "99999999999" shows the error and re-enables the button without
                    // counting the attempt.
                    Integer.parseInt(answerField.getText().toString());
                } catch (NumberFormatException e) {
                    inputLayout.setError(getString(R.string.enterValidValue));
                    submitButton.setEnabled(true);
                    return;
                }

                // Incremented before the check, so counter == maxCounter means this was the last
                // problem.
                counter++;

                    /* Hat der Benutzer die Aufgabe richtig gelöst, wird dieser Fall hier behandelt
                    und wenn der Counter den MaxCounter erreicht hat, wird die {@link ResultActivity}
                    geöffnet. Wird der MaxCounter nicht erreicht, wird das Eingabefeld zurückgesetzt,
                    die Zahlen sind geändert.
                    Ansonsten wird hier das gleiche, aber für den Fall einer falschen Antwort implementiert.
                    */
                if (calculation.getFactor1() * calculation.getFactor2() == Integer.parseInt(answerField.getText().toString())) {
                    updateStats(
                            true,
                            calculation.getFactor1(),
                            calculation.getFactor2()
                    );
                    score++;

                    // Without the feedback screen the next problem follows at once.
                    if (!showTrueWrongScreen) {
                        if (counter < maxCounter) {
                            // keine hübsche Lösung:
                            // das inputEnabled kann i.A. reitberechnet werden auf Grundlage des counters
                            // machen wir erst einmal nicht
                            inputEnabled = true;
                            factor1TextView.setText(String.valueOf(calculation.newFactor1()));
                            factor2TextView.setText(String.valueOf(calculation.newFactor2()));
                            answerField.setText(null);
                            answerField.requestFocus();
                            inputLayout.setError(null);
                            inputMethodManager.showSoftInput(answerField, InputMethodManager.SHOW_IMPLICIT);
                            submitButton.setEnabled(true);
                        } else {
                            openResultScreen();
                            finish();
                        }
                    } else {
                        // trigger animation indicating success
                        inputEnabled = false;
                        inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.animator.slide_in, 0);
                        transaction.add(R.id.constraintLayoutCalculating, correctFragment);
                        // commitAllowingStateLoss does not throw if the state was already saved.
                        // The added fragment is then not part of the saved state.
                        transaction.commitAllowingStateLoss();

                        // trigger setup of next TableProblem
                        Handler handler = new Handler();
                        // counter is read when the runnable runs. No new click can change it in
                        // between because the button stays disabled.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // On the last problem the fragment is left in place and the
                                // activity finishes.
                                if (counter < maxCounter) {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(0, R.animator.slide_out);
                                    transaction.addToBackStack(null);
                                    transaction.remove(correctFragment);
                                    transaction.commit();

                                    inputEnabled = true;
                                    factor1TextView.setText(String.valueOf(calculation.newFactor1()));
                                    factor2TextView.setText(String.valueOf(calculation.newFactor2()));
                                    answerField.setText(null);
                                    answerField.requestFocus();
                                    inputLayout.setError(null);
                                    inputMethodManager.showSoftInput(answerField, InputMethodManager.SHOW_IMPLICIT);
                                    submitButton.setEnabled(true);
                                } else {
                                    openResultScreen();
                                    finish();
                                }
                            }
                        }, correctAnswerDelay);
                    }
                } else {
                    updateStats(
                            false,
                            calculation.getFactor1(),
                            calculation.getFactor2()
                    );

                    // The three lists are always appended together to keep their indexes aligned.
                    wrongFactor1s.add(calculation.getFactor1());
                    wrongFactor2s.add(calculation.getFactor2());
                    // The text was already parsed successfully above, so this parse cannot fail.
                    wrongResults.add(Integer.parseInt((answerField.getText().toString())));

                    if (!showTrueWrongScreen) {
                        if (counter < maxCounter) {
                            inputEnabled = true;
                            factor1TextView.setText(String.valueOf(calculation.newFactor1()));
                            factor2TextView.setText(String.valueOf(calculation.newFactor2()));
                            answerField.setText(null);
                            answerField.requestFocus();
                            inputLayout.setError(null);
                            inputMethodManager.showSoftInput(answerField, InputMethodManager.SHOW_IMPLICIT);
                            submitButton.setEnabled(true);
                        } else {
                            openResultScreen();
                            finish();
                        }
                    } else {
                        // trigger animation indicating failure
                        inputEnabled = false;
                        inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.animator.slide_in, 0);
                        transaction.add(R.id.constraintLayoutCalculating, wrongFragment);
                        transaction.commitAllowingStateLoss();

                        // trigger setup of next TableProblem
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (counter < maxCounter) {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(0, R.animator.slide_out);
                                    transaction.addToBackStack(null);
                                    transaction.remove(wrongFragment);
                                    transaction.commit();

                                    inputEnabled = true;
                                    factor1TextView.setText(String.valueOf(calculation.newFactor1()));
                                    factor2TextView.setText(String.valueOf(calculation.newFactor2()));
                                    answerField.setText(null);
                                    answerField.requestFocus();
                                    inputLayout.setError(null);
                                    inputMethodManager.showSoftInput(answerField, InputMethodManager.SHOW_IMPLICIT);
                                    submitButton.setEnabled(true);
                                } else {
                                    openResultScreen();
                                    finish();
                                }
                            }
                        }, wrongAnswerDelay);
                    }
                }

                progressBar.setMax(maxCounter * 100);
                // Animates from the current progress to counter * 100 over 1000 ms. For example,
                // with maxCounter 9 it goes from 400 to 500 of 900.
                ObjectAnimator animation = ObjectAnimator.ofInt(
                        progressBar,
                        "progress",
                        counter * 100); // Diese Progressbar wird zwischen den Fragen angezeigt

                // 1s animieren bis zum neuen Wert
                animation.setDuration(1000);
                animation.start();
            }
        });

        answerField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME "next" action and the Enter key both submit.
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A hardware Enter sends both down and up events. Acting only on ACTION_DOWN,
                    // or on a null event from the IME, submits once per press.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Skipped while a submission is being processed and the button is
                        // disabled.
                        if (submitButton.isEnabled()) {
                            submitButton.performClick();
                        }
                    }
                    // Consuming the action keeps focus from moving on.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    // speichern der Stats, wenn man die App aus dem Hintergrund beendet
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when leaving for the result screen. A failure only shows
        // a toast.
        if (!statsRepository.storeStats(answerHistory)) {
            Toast.makeText(getApplicationContext(), getString(R.string.statsStoringError), Toast.LENGTH_SHORT).show();
        }
    }

    // Die Daten werden im Bundle gespeichert (comparable to serializable)
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in the restore branch of onCreate.
        outState.putInt("counter", counter);
        outState.putInt("maxCounter", maxCounter);
        outState.putInt("Score", score);
        outState.putString("Mode", mode);
        outState.putIntegerArrayList("Factor1Wrong", wrongFactor1s);
        outState.putIntegerArrayList("Factor2Wrong", wrongFactor2s);
        outState.putIntegerArrayList("ResultWrong", wrongResults);
        outState.putIntegerArrayList("Factor2Selected", selectedFactor2s);
        // The current problem travels inside the serialized Calculation.
        outState.putSerializable("Calculation", calculation);
    }

    // Hängt für die Aufgabe "T" (richtig) oder "F" (falsch) an ihren bisherigen Verlauf an
    private void updateStats(boolean correct, int factor1, int factor2) {
        // A Calculation built from just the two factors serves only as the map key.
        Calculation key = new Calculation(factor1, factor2);
        String mark;
        if (correct) {
            mark = "T";
        } else {
            mark = "F";
        }
        // First answer gives "T" or "F". Later answers append, for example "TF" plus a correct
        // answer gives "TFT".
        String history = answerHistory.get(key) != null ? answerHistory.get(key) + mark : mark;
        answerHistory.put(key, history);
    }

    // Öffnet die ResultActivity, wenn der Counter den MaxCounter erreicht hat
    private void openResultScreen(){
        Intent resultIntent = new Intent(getApplicationContext(), ResultActivity.class);
        resultIntent.putExtra("Mode", mode);
        resultIntent.putExtra("Factor2", calculation.getFactor2());
        resultIntent.putExtra("maxCounter", maxCounter);
        resultIntent.putExtra("Score", score);
        resultIntent.putExtra("Factor1Wrong", wrongFactor1s);
        resultIntent.putExtra("Factor2Wrong", wrongFactor2s);
        resultIntent.putExtra("ResultWrong", wrongResults);
        resultIntent.putExtra("Factor2Selected", selectedFactor2s);

        startActivity(resultIntent);
        // The result takes effect when finish() is called, which both callers do right after this.
        setResult(RESULT_OK);
    }

    @Override
    public void onBackPressed(){
        // Back is ignored during the feedback animation. Otherwise the activity finishes with the
        // same RESULT_OK as on completion.
        if(inputEnabled) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
