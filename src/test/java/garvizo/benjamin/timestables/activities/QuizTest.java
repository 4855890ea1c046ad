/*
 * Drives whole quiz rounds in CalculatingActivity under Robolectric, then follows the started
 * intents into ResultActivity and MistakesActivity. Each test commits preferences and builds the
 * quiz with start. It then hands play an Input lambda that answers through option buttons, the
 * keypad or the text field. play works out each question's right answer from the screen text and
 * logs what the quiz should store and show into recorded and mistakes. end checks the finish, the
 * result screen and the correction grid against those logs, and the tests compare recorded with
 * the StatsRepository maps.
 */
package garvizo.benjamin.timestables.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.IntentCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model.PodiumResult;
import app.model.TopThreeScores;
import garvizo.benjamin.timestables.Calculation;
import garvizo.benjamin.timestables.R;
import intents.IntentExtras;
import model.ArithmeticOperation;
import model.SessionMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stats.StatsRepository;

/** The quiz as MainActivity starts it, through ResultActivity and MistakesActivity. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    private static final int[] OPTIONS = {R.id.answerButton1, R.id.answerButton2, R.id.answerButton3, R.id.answerButton4};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Obtained for the test Application; the stats assertions read through it the answers and
     * podiums the activities stored.
     */
    private final StatsRepository stats = StatsRepository.Factory.get(app);
    /**
     * Expected stats map built by play, keyed by (first, second) with "T" or "F" and compared
     * whole with the repository's map, so a calculation asked twice keeps only its last mark.
     */
    private final Map<Calculation, String> recorded = new HashMap<>();
    /**
     * Expected correction rows in asking order: the question with the entered value in place of
     * "?" and the right value appended, so "? ÷ 5 = 3" answered 16 gives "16 ÷ 5 = 3 15".
     */
    private final List<String> mistakes = new ArrayList<>();

    /** Enters an answer through the screen and returns the value entered. */
    private interface Input {
        /**
         * right is the value the screen asks for and correct says whether to enter it or a wrong
         * one; the returned value goes into the correction row.
         */
        int enter(CalculatingActivity quiz, int right, boolean correct);
    }

    @Before
    public void resetStats() {
        // Each test starts from empty stats and podiums, which is why the stopwatch run below
        // ranks first.
        assertTrue(stats.resetStats());
    }

    private SharedPreferences.Editor keyboard() {
        // Selects text or keypad entry instead of option buttons; callers chain further settings
        // and must commit before start builds the activity.
        return PreferenceManager.getDefaultSharedPreferences(app).edit().putString("answersource_list", "Keyboard");
    }

    private ActivityController<CalculatingActivity> start(SessionMode mode, ArithmeticOperation operation, Integer... rows) {
        Intent intent = new Intent(app, CalculatingActivity.class);
        IntentExtras.INSTANCE.putEnumExtra(intent, "calculationType", operation);
        IntentExtras.INSTANCE.putEnumExtra(intent, "exerciseMode", mode);
        intent.putExtra("Factor2Selected", new ArrayList<>(Arrays.asList(rows)));
        return Robolectric.buildActivity(CalculatingActivity.class, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Past the submit button's double-tap guard and the feedback delay. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static void click(Activity activity, int id) {
        idle();
        activity.findViewById(id).performClick();
    }

    private static void type(Activity quiz, String answer) {
        ((EditText) quiz.findViewById(R.id.editTextID)).setText(answer);
        click(quiz, R.id.floatingActionButtonID);
    }

    /** Plays a round from "a op b = c" with "?" for the asked value, wrong at the given questions. */
    private void play(CalculatingActivity quiz, int count, List<Integer> wrongAt, Input input) {
        for (int i = 0; i < count; i++) {
            idle();
            // No activity may start before the last question is answered, so a round that ends
            // early fails here.
            assertNull(shadowOf(quiz).getNextStartedActivity());
            String shown = text(quiz, R.id.textViewQuestion);
            // Splits the question into a, operator, b, "=" and c; the operator picks
            // multiplication or division.
            String[] part = shown.split(" ");
            boolean times = part[1].equals("\u00d7");
            int second = Integer.parseInt(part[2]);
            // When a is asked it is rebuilt from c: "? × 3 = 12" gives 12 / 3 = 4, and "? ÷ 5 = 3"
            // gives 3 × 5 = 15.
            int first = part[0].equals("?") ? (times ? Integer.parseInt(part[4]) / second : Integer.parseInt(part[4]) * second) : Integer.parseInt(part[0]);
            // Otherwise the result is asked: "4 × 3 = ?" needs 12 and "15 ÷ 5 = ?" needs 3.
            int right = part[0].equals("?") ? first : (times ? first * second : first / second);
            boolean correct = !wrongAt.contains(i);
            int entered = input.enter(quiz, right, correct);
            recorded.put(new Calculation(first, second), correct ? "T" : "F");
            if (!correct) mistakes.add(shown.replace("?", String.valueOf(entered)) + " " + right);
        }
        // Lets the last feedback delay run out so the quiz has started ResultActivity before end
        // reads it.
        idle();
    }

    /** Checks the end, the result screen (mode, rows, score) and the mistakes it opens. */
    private ResultActivity end(CalculatingActivity quiz, String title, String rows, String score) {
        // The quiz must have finished with RESULT_OK and started ResultActivity, and that same
        // intent builds the result screen.
        Intent intent = shadowOf(quiz).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(quiz.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals(title, text(result, R.id.TitleResult));
        assertEquals(rows, text(result, R.id.HintResult));
        assertEquals(score, text(result, R.id.NumberResult));

        click(result, R.id.btnFailedCalculation);
        MistakesActivity screen = Robolectric.buildActivity(MistakesActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
        ViewGroup grid = screen.findViewById(R.id.correctionsLayout);
        // Six cells per mistake, one for each word of a mistakes entry: a, operator, b, "=", c and
        // the right value.
        assertEquals(mistakes.size() * 6, grid.getChildCount());
        // One tap reveals the first row's right value; the others stay invisible, as the loop
        // checks.
        click(screen, R.id.showNextCorrectionButton);
        for (int row = 0; row < mistakes.size(); row++) {
            StringBuilder shown = new StringBuilder(((TextView) grid.getChildAt(row * 6)).getText());
            for (int column = 1; column < 6; column++) shown.append(' ').append(((TextView) grid.getChildAt(row * 6 + column)).getText());
            assertEquals(mistakes.get(row), shown.toString());
            assertEquals(row == 0 ? View.VISIBLE : View.INVISIBLE, grid.getChildAt(row * 6 + 5).getVisibility());
        }
        return result;
    }

    @Test
    public void trainingByOptionButtons() {
        CalculatingActivity quiz = start(SessionMode.TRAINING, ArithmeticOperation.MULTIPLICATION, 3).get();
        // With no keyboard preference committed, the text field is hidden and answers come from
        // the four option buttons.
        assertEquals(View.GONE, quiz.findViewById(R.id.textInputLayoutID).getVisibility());
        // Nine questions, wrong at the second and the sixth, give the "7 of 9 correct" checked
        // below.
        play(quiz, 9, Arrays.asList(1, 5), (screen, right, correct) -> {
            int chosen = -1;
            // Keeps the last option whose match with right equals correct: the right one for a
            // correct answer, some other option for a wrong one.
            for (int id : OPTIONS) if ((Integer.parseInt(text(screen, id)) == right) == correct) chosen = id;
            int value = Integer.parseInt(text(screen, chosen));
            click(screen, chosen);
            return value;
        });
        ResultActivity result = end(quiz, "Training", "The 3 times table", "7 of 9 correct");
        assertEquals(View.GONE, result.findViewById(R.id.TimePanelResult).getVisibility());
        assertEquals(recorded, stats.getMultiplicationStatsFlow().getValue());
    }

    @Test
    public void stopwatchByKeypadWithQuickCorrection() {
        keyboard().putBoolean("quickcorrection_switch", true).commit();
        CalculatingActivity quiz = start(SessionMode.STOPWATCH, ArithmeticOperation.MULTIPLICATION, 4).get();
        // Factors 2 to 10 in order: the two wrong ones (20 and 40) are entered without their zero.
        play(quiz, 9, Arrays.asList(3, 8), (screen, right, correct) -> {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.button_1).getVisibility());
            int value = correct ? right : right / 10;
            // Taps one keypad key per digit, found by its "button_<digit>" resource name.
            for (char digit : String.valueOf(value).toCharArray()) click(screen, screen.getResources().getIdentifier("button_" + digit, "id", screen.getPackageName()));
            click(screen, R.id.floatingActionButtonID);
            if (!correct) {
                // Runs only what is already queued, not the feedback delay, so the quick
                // correction is still shown; at the fourth question, 5 × 4, it reads "Correct: 5 ×
                // 4 = 20" and the keypad is hidden.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("Correct: " + right / 4 + " \u00d7 4 = " + right, text(screen, R.id.tvQuickCorrection));
                assertEquals(View.GONE, screen.findViewById(R.id.button_1).getVisibility());
            }
            return value;
        });
        ResultActivity result = end(quiz, "Stopwatch", "The 4 times table", "7 of 9 correct");
        PodiumResult podium = IntentCompat.getParcelableExtra(result.getIntent(), "podiumEntry", PodiumResult.class);
        // With the stats reset this run is the only one, so it ranks first and the result screen
        // marks a new record.
        assertEquals(1, podium.getRank());
        String time = String.format(Locale.getDefault(), "%.2f", podium.getTime());
        assertEquals(View.VISIBLE, result.findViewById(R.id.NewRecordResult).getVisibility());
        assertEquals("This run: 2 mistakes in " + time + " s", text(result, R.id.TimeScoreResult));
        assertEquals("2 mistakes in " + time + " s", text(result, R.id.ScoreTop1));
        // The stored podium for row 4 keeps the 2 mistakes as the first place's rank and the run's
        // time as its weight.
        TopThreeScores saved = stats.getMultiplicationPodiums().getValue().get(4);
        assertEquals(2, saved.getRank(1));
        assertEquals(podium.getTime(), saved.getWeight(1), 0);
        assertEquals(recorded, stats.getMultiplicationStatsFlow().getValue());
    }

    @Test
    public void testOfTwoRowsByTextFieldAskingTheFirstOperand() {
        // Asks the first operand; with setNumber 3 and two rows, the round has the six questions
        // played below.
        keyboard().putString("operandform_list", "firstForm").putInt("setNumber", 3).commit();
        CalculatingActivity quiz = start(SessionMode.TEST, ArithmeticOperation.DIVISION, 2, 5).get();
        play(quiz, 6, Arrays.asList(0, 3), (screen, right, correct) -> {
            assertTrue(text(screen, R.id.textViewQuestion).matches("\\? \u00f7 [25] = \\d+"));
            EditText field = screen.findViewById(R.id.editTextID);
            field.setText(String.valueOf(correct ? right : right + 1));
            // Waits out the guard, then submits through the keyboard's Next action instead of the
            // button.
            idle();
            field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
            return correct ? right : right + 1;
        });
        end(quiz, "Test", "The times tables 2, 5", "4 of 6 correct");
        // Division answers go only to the division map, and the multiplication map stays empty.
        assertEquals(recorded, stats.getDivisionStatsFlow().getValue());
        assertTrue(stats.getMultiplicationStatsFlow().getValue().isEmpty());
    }

    @Test
    public void emptyAnswerIsNotCounted() {
        keyboard().commit();
        ActivityController<CalculatingActivity> controller = start(SessionMode.TRAINING, ArithmeticOperation.MULTIPLICATION, 6);
        CalculatingActivity quiz = controller.get();
        TextInputLayout input = quiz.findViewById(R.id.textInputLayoutID);
        // An empty submit shows an error, keeps the question and records nothing.
        type(quiz, "");
        assertEquals("Enter a number", String.valueOf(input.getError()));
        assertEquals("2 \u00d7 6 = ?", text(quiz, R.id.textViewQuestion));
        // 12 is right for 2 × 6, so the round moves on and the error is cleared.
        type(quiz, "12");
        assertEquals("3 \u00d7 6 = ?", text(quiz, R.id.textViewQuestion));
        assertNull(input.getError());
        // The map is read after pausing; only the one real answer, 2 × 6 marked "T", is in it.
        controller.pause();
        Map<Calculation, String> expected = new HashMap<>();
        expected.put(new Calculation(2, 6), "T");
        assertEquals(expected, stats.getMultiplicationStatsFlow().getValue());
    }

    @Test
    public void feedbackOutlivesLeavingAndTurningTheScreen() {
        keyboard().putBoolean("quickcorrection_switch", true).commit();
        ActivityController<CalculatingActivity> controller = start(SessionMode.TRAINING, ArithmeticOperation.MULTIPLICATION, 3);
        // 5 is wrong for 2 × 3, so quick-correction feedback starts.
        type(controller.get(), "5");
        // The activity is stopped and its state saved while the feedback runs, and the delay
        // passes while it is stopped; on resume the quiz has moved on to 3 × 3.
        controller.pause().stop().saveInstanceState(new Bundle());
        idle();
        controller.start().resume();
        assertEquals("3 \u00d7 3 = ?", text(controller.get(), R.id.textViewQuestion));
        // Another wrong answer starts fresh feedback, which is still running because type does not
        // idle after its click.
        type(controller.get(), "5");
        // Turned during the feedback, then after it.
        for (String shown : new String[]{"3", "4"}) {
            // The first pass recreates during feedback, so the question stays 3 × 3 and submit is
            // disabled until the delay ends; the second pass recreates after it, with 4 × 3 and
            // submit enabled.
            controller.recreate();
            assertEquals(shown + " \u00d7 3 = ?", text(controller.get(), R.id.textViewQuestion));
            assertEquals(shown.equals("4"), controller.get().findViewById(R.id.floatingActionButtonID).isEnabled());
            idle();
            assertEquals("4 \u00d7 3 = ?", text(controller.get(), R.id.textViewQuestion));
            // Once the feedback is over, the quick-correction view is not in the layout at all.
            assertNull(controller.get().findViewById(R.id.tvQuickCorrection));
        }
    }
}
