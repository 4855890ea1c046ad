package garvizo.benjamin.timestables.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.IntentCompat;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import app.model.CalculationEntity;
import app.onboarding.ButtonToggleFragment;
import app.onboarding.QuickCorrectionFragment;
import garvizo.benjamin.timestables.R;
import model.AnswerSource;
import model.ArithmeticOperation;
import model.OperandForm;
import model.SessionMode;
import quiz.PracticeViewModel;

/**
 * Quiz screen. It shows one calculation at a time from PracticeViewModel, which counts and records
 * each answer, and then opens ResultActivity.
 */
public class CalculatingActivity extends AppCompatActivity {
    private TextView questionTextView;
    private EditText answerField;
    private Boolean inputEnabled = true;
    private TextInputLayout inputLayout;
    private FloatingActionButton submitButton;
    private ProgressBar progressBar;
    private InputMethodManager inputMethodManager;
    private ConstraintLayout rootLayout;
    private SessionMode mode;
    private PracticeViewModel viewModel;
    private long lastClickTime;
    private ArrayList<Integer> selectedFactor2s = new ArrayList<>();
    private QuickCorrectionFragment wrongFragment;
    private Button[] answerButtons;
    private View answerButtonsLayout, keypadContainer;
    /**
     * Delay in ms before the next problem when the answer screen is shown. wrongAnswerDelay is
     * set in onCreate: 3500 with quickcorrection_switch on, otherwise 1000.
     */
    private int wrongAnswerDelay;
    private Boolean showTrueWrongScreen, randomOrder;
    private int setSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Takes the feedback down and shows the next calculation, or the result after the last one.
    private final Runnable nextAfterFeedback = new Runnable() {
        @Override
        public void run() {
            // On the last problem the fragment is left in place and the
            // activity finishes.
            if (viewModel.hasPendingCalculations()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(0, R.animator.slide_out);
                transaction.addToBackStack(null);
                transaction.remove(wrongFragment);
                // The state may be saved by now (the screen left during the feedback).
                transaction.commitAllowingStateLoss();

                inputEnabled = true;
                setKeypadVisible(true);
                showCalculation(viewModel.nextCalculation());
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
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calculating);
        questionTextView = findViewById(R.id.textViewQuestion);
        inputLayout = findViewById(R.id.textInputLayoutID);
        answerField = findViewById(R.id.editTextID);
        submitButton = findViewById(R.id.floatingActionButtonID);
        progressBar = findViewById(R.id.progressBarCalc);
        rootLayout = findViewById(R.id.constraintLayoutCalculating);
        keypadContainer = findViewById(R.id.keypadCalc);
        answerButtonsLayout = findViewById(R.id.answerButtonsCalc);
        answerButtons = new Button[]{findViewById(R.id.answerButton1), findViewById(R.id.answerButton2), findViewById(R.id.answerButton3), findViewById(R.id.answerButton4)};
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        lastClickTime = 0;
        viewModel = new ViewModelProvider(this, new SavedStateViewModelFactory(getApplication(), this)).get(PracticeViewModel.class);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        showTrueWrongScreen = sharedPreferences.getBoolean("quickcorrection_switch", false);
        wrongAnswerDelay = sharedPreferences.getBoolean("quickcorrection_switch", false) ? 3500 : 1000;
        setSize = sharedPreferences.getInt("setNumber", 3);
        randomOrder = sharedPreferences.getBoolean("randomorder_switch", false);
        // The range switches count only with Pro, as on the main screen.
        boolean proEnabled = sharedPreferences.getBoolean("enablepro_switch", false);
        boolean include0x1x = proEnabled && sharedPreferences.getBoolean("include0x1x_switch", false);
        boolean include11x12x = proEnabled && sharedPreferences.getBoolean("include11x12x_switch", false);
        OperandForm operandForm = OperandForm.Companion.fromLabel(sharedPreferences.getString("operandform_list", null));
        AnswerSource answerSource = AnswerSource.Companion.fromLabel(sharedPreferences.getString("answersource_list", null));

        // Neue Calculation beim öffnen der Activity erstellen
        if (savedInstanceState == null) {
            // TEST uses the whole Factor2Selected list; TRAINING and STOPWATCH use its one row.
            mode = IntentCompat.getParcelableExtra(getIntent(), "exerciseMode", SessionMode.class);
            mode = mode == null ? SessionMode.TRAINING : mode;
            ArithmeticOperation calculationType = IntentCompat.getParcelableExtra(getIntent(), "calculationType", ArithmeticOperation.class);
            calculationType = calculationType == null ? ArithmeticOperation.MULTIPLICATION : calculationType;
            selectedFactor2s = getIntent().getIntegerArrayListExtra("Factor2Selected");

            if (mode == SessionMode.TEST) {
                viewModel.startSelectedCalculations(calculationType, operandForm, answerSource, selectedFactor2s, randomOrder, setSize, include0x1x, include11x12x);
            } else {
                viewModel.startCalculations(calculationType, operandForm, answerSource, selectedFactor2s.get(0), randomOrder, include0x1x, include11x12x);
            }

            // A new problem is drawn only here. The restore branch shows the view model's current
            // one, so the shown problem does not change on rotation.
            showCalculation(viewModel.getCurrentCalculation());

        } else {
            mode = BundleCompat.getParcelable(savedInstanceState, "exerciseMode", SessionMode.class);

            // Progress is scaled by 100 so the int "progress" animation below moves smoothly. For
            // example, 3 of 9 answered gives 300 of 900.
            progressBar.setMax(viewModel.getMaxCounter() * 100);
            progressBar.setProgress(viewModel.getCurrentCounter() * 100);
            showCalculation(viewModel.getCurrentCalculation());
            // A feedback shown before the recreation is taken down after its delay, as on the first run.
            wrongFragment = (QuickCorrectionFragment) getSupportFragmentManager().findFragmentById(R.id.feedbackContainerCalc);
            if (wrongFragment != null && wrongFragment.isAdded()) {
                inputEnabled = false;
                submitButton.setEnabled(false);
                handler.postDelayed(nextAfterFeedback, wrongAnswerDelay);
            }
        }

        Chronometer stopwatch = findViewById(R.id.stopwatchCalc);
        if (mode == SessionMode.STOPWATCH) {
            stopwatch.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - viewModel.getStartTime()));
            stopwatch.start();
        } else {
            stopwatch.setVisibility(View.GONE);
        }

        // An option button enters its value and submits it through the submit button.
        for (Button answerButton : answerButtons) {
            answerButton.setOnClickListener(v -> {
                if (submitButton.isEnabled()) {
                    answerField.setText(((Button) v).getText());
                    submitButton.performClick();
                }
            });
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

                CalculationEntity calculation = viewModel.getCurrentCalculation();
                int enteredResult = Integer.parseInt(answerField.getText().toString());
                viewModel.submitAnswer(enteredResult, enteredResult == calculation.getQuestionOperand());

                    /* Hat der Benutzer die Aufgabe richtig gelöst, wird dieser Fall hier behandelt
                    und wenn der Counter den MaxCounter erreicht hat, wird die {@link ResultActivity}
                    geöffnet. Wird der MaxCounter nicht erreicht, wird das Eingabefeld zurückgesetzt,
                    die Zahlen sind geändert.
                    Ansonsten wird hier das gleiche, aber für den Fall einer falschen Antwort implementiert.
                    */
                if (enteredResult == calculation.getQuestionOperand()) {
                    // A right answer gets no feedback screen: the next problem follows at once.
                    if (viewModel.hasPendingCalculations()) {
                        // keine hübsche Lösung:
                        // das inputEnabled kann i.A. reitberechnet werden auf Grundlage des counters
                        // machen wir erst einmal nicht
                        inputEnabled = true;
                        showCalculation(viewModel.nextCalculation());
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
                    // Without the feedback screen the next problem follows at once.
                    if (!showTrueWrongScreen) {
                        if (viewModel.hasPendingCalculations()) {
                            inputEnabled = true;
                            showCalculation(viewModel.nextCalculation());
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
                        setKeypadVisible(false);
                        wrongFragment = QuickCorrectionFragment.newInstance(calculation);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.animator.slide_in, 0);
                        transaction.add(R.id.feedbackContainerCalc, wrongFragment);
                        // commitAllowingStateLoss does not throw if the state was already saved.
                        // The added fragment is then not part of the saved state.
                        transaction.commitAllowingStateLoss();

                        // trigger setup of next TableProblem
                        // The pool is read when the runnable runs. No new click can change it in
                        // between because the button stays disabled.
                        handler.postDelayed(nextAfterFeedback, wrongAnswerDelay);
                    }
                }

                progressBar.setMax(viewModel.getMaxCounter() * 100);
                // Animates from the current progress to the answered count * 100 over 1000 ms. For
                // example, with maxCounter 9 it goes from 400 to 500 of 900.
                ObjectAnimator animation = ObjectAnimator.ofInt(
                        progressBar,
                        "progress",
                        viewModel.getCurrentCounter() * 100); // Diese Progressbar wird zwischen den Fragen angezeigt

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
    protected void onDestroy() {
        super.onDestroy();
        // A recreated screen posts its own; this one's views are gone.
        handler.removeCallbacks(nextAfterFeedback);
    }

    @Override
    // speichern der Stats, wenn man die App aus dem Hintergrund beendet
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when leaving for the result screen. A failure only shows
        // a toast.
        if (!viewModel.isDataReady()) {
            Toast.makeText(getApplicationContext(), getString(R.string.statsStoringError), Toast.LENGTH_SHORT).show();
        }
    }

    // Die Daten werden im Bundle gespeichert (comparable to serializable)
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in the restore branch of onCreate. The round itself is
        // kept by the view model.
        outState.putParcelable("exerciseMode", mode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The keypad's buttons exist once its fragment has its view, which is after super.onStart.
        int[] digitButtonIds = {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
        for (int i = 0; i < digitButtonIds.length; i++) {
            String digit = String.valueOf(i + 1);
            findViewById(digitButtonIds[i]).setOnClickListener(v -> answerField.append(digit));
        }
        findViewById(R.id.btnClear).setOnClickListener(v -> answerField.setText(null));
    }

    // Shows "3 × 7 = ?" or "? × 7 = 21", with the keypad or with four answers to choose from
    private void showCalculation(CalculationEntity calculation) {
        String operator = getString(calculation.getCalculationType() == ArithmeticOperation.MULTIPLICATION ? R.string.multiplicationSymbol : R.string.divisionSymbol);
        boolean askFirst = calculation.getQuestionFormat() == OperandForm.FIRST_OPERAND;
        questionTextView.setText(getString(R.string.calculation_question,
                askFirst ? "?" : String.valueOf(calculation.getFirstOperand()),
                operator,
                calculation.getSecondOperand(),
                askFirst ? String.valueOf(calculation.getResult()) : "?"));

        // Only PREDEFINED calculations hold options; the others are answered by keyboard.
        List answers = calculation.getPredefinedAnswers();
        boolean predefined = !answers.isEmpty();
        answerButtonsLayout.setVisibility(predefined ? View.VISIBLE : View.GONE);
        inputLayout.setVisibility(predefined ? View.GONE : View.VISIBLE);
        submitButton.setVisibility(predefined ? View.GONE : View.VISIBLE);
        keypadContainer.setVisibility(predefined ? View.GONE : View.VISIBLE);
        for (int i = 0; i < answerButtons.length && i < answers.size(); i++) {
            answerButtons[i].setText(String.valueOf(answers.get(i)));
        }
    }

    private void setKeypadVisible(boolean visible) {
        ((ButtonToggleFragment) getSupportFragmentManager().findFragmentById(R.id.keypadCalc)).setButtonsVisible(visible);
    }

    // Öffnet die ResultActivity, wenn der Counter den MaxCounter erreicht hat
    private void openResultScreen(){
        if (!viewModel.isDataReady()) {
            Toast.makeText(getApplicationContext(), getString(R.string.statsStoringError), Toast.LENGTH_SHORT).show();
        }
        Intent resultIntent = new Intent(getApplicationContext(), ResultActivity.class);
        resultIntent.putExtra("calculationType", (Parcelable) viewModel.getCalculationType());
        resultIntent.putExtra("exerciseMode", (Parcelable) mode);
        resultIntent.putExtra("maxCounter", viewModel.getMaxCounter());
        resultIntent.putExtra("Score", viewModel.getCurrentScore());
        resultIntent.putParcelableArrayListExtra("wrongCalculations", viewModel.getWrongCalculations());
        resultIntent.putIntegerArrayListExtra("Factor2Selected", viewModel.getSelectedRows());
        if (mode == SessionMode.STOPWATCH) {
            resultIntent.putExtra("podiumEntry", viewModel.savePodium());
        }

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
