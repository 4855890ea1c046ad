/*
 * Drives PracticeViewModel rounds without any activity. A round is started, then read through
 * getCurrentCalculation and nextCalculation until nothing is pending. The tests check which
 * factors each row asks, the values of the answer options, and the counters and mistakes kept in a
 * SavedStateHandle.
 */
package quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.model.CalculationEntity;
import model.AnswerSource;
import model.ArithmeticOperation;
import model.OperandForm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PracticeViewModelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<CalculationEntity> drain(PracticeViewModel round) {
        // Starts with the current calculation because nextCalculation returns the one after it, so
        // the list holds the whole round.
        List<CalculationEntity> all = new ArrayList<>(Collections.singletonList(round.getCurrentCalculation()));
        while (round.hasPendingCalculations()) all.add(round.nextCalculation());
        return all;
    }

    /** The factors asked in the given row, sorted. */
    private static List<Integer> factors(List<CalculationEntity> all, int row) {
        List<Integer> factors = new ArrayList<>();
        for (CalculationEntity c : all) {
            if (c.getSecondOperand() != row) continue;
            // The row is the second operand; for multiplication the factor is the first operand,
            // and for division it is the result, as in 21 ÷ 7 = 3.
            factors.add(c.getCalculationType() == ArithmeticOperation.MULTIPLICATION ? c.getFirstOperand() : c.getResult());
        }
        Collections.sort(factors);
        return factors;
    }

    /**
     * Inclusive at both ends, so range(2, 10) has nine values.
     */
    private static List<Integer> range(int from, int to) {
        List<Integer> range = new ArrayList<>();
        for (int i = from; i <= to; i++) range.add(i);
        return range;
    }

    @Test
    public void oneRowRoundAsksEachFactorOfTheRangeOnce() {
        PracticeViewModel round = new PracticeViewModel(app, new SavedStateHandle());
        // With the three boolean arguments false, a one-row round asks 2 to 10 in ascending order,
        // nine questions.
        round.startCalculations(ArithmeticOperation.MULTIPLICATION, OperandForm.RESULT, AnswerSource.KEYBOARD, 7, false, false, false);
        List<Integer> inOrder = new ArrayList<>();
        for (CalculationEntity c : drain(round)) inOrder.add(c.getFirstOperand());
        assertEquals(range(2, 10), inOrder);
        assertEquals(9, round.getMaxCounter());
        assertEquals(Collections.singletonList(7), round.getSelectedRows());

        // With all three true the range widens to 0 to 12, thirteen questions, which are sorted
        // before comparing.
        round.startCalculations(ArithmeticOperation.DIVISION, OperandForm.FIRST_OPERAND, AnswerSource.KEYBOARD, 7, true, true, true);
        assertEquals(range(0, 12), factors(drain(round), 7));
        assertEquals(13, round.getMaxCounter());
        assertEquals(ArithmeticOperation.DIVISION, round.getCalculationType());

        // Mixed forms: each question asks for the first operand or the result.
        round.startCalculations(ArithmeticOperation.MULTIPLICATION, OperandForm.MIXED, AnswerSource.PREDEFINED, 7, false, false, false);
        for (CalculationEntity c : drain(round)) assertTrue(c.toString(), c.getQuestionFormat() != OperandForm.MIXED);
    }

    @Test
    public void testRoundDrawsEachFactorOncePerRowWithOptionsInRange() {
        PracticeViewModel round = new PracticeViewModel(app, new SavedStateHandle());
        // All 13 factors of each row, with 0x/1x and 11x/12x: the options must follow the range.
        for (int run = 0; run < 5; run++) {
            // Repeated because the order and the options are drawn anew each round; 13 per row for
            // rows 3 and 12 gives 26.
            round.startSelectedCalculations(ArithmeticOperation.MULTIPLICATION, OperandForm.MIXED, AnswerSource.PREDEFINED, Arrays.asList(3, 12), false, 13, true, true);
            List<CalculationEntity> all = drain(round);
            assertEquals(26, round.getMaxCounter());
            assertEquals(range(0, 12), factors(all, 3));
            assertEquals(range(0, 12), factors(all, 12));
            for (CalculationEntity c : all) {
                List<Integer> options = c.getPredefinedAnswers();
                // Four distinct options including the asked value, none below 0 or above what the
                // form allows: 12 when the first operand is asked, 12 × row for a result, so 144
                // in the 12 row.
                assertEquals(c.toString(), 4, new HashSet<>(options).size());
                assertTrue(c.toString(), options.contains(c.getQuestionOperand()));
                int top = c.getQuestionFormat() == OperandForm.FIRST_OPERAND ? 12 : 12 * c.getSecondOperand();
                for (int option : options) assertTrue(c + " " + options, option >= 0 && option <= top);
            }
        }
        assertEquals(Arrays.asList(3, 12), round.getSelectedRows());
    }

    @Test
    public void answersAreCountedAndKeptInTheSavedState() {
        SavedStateHandle state = new SavedStateHandle();
        PracticeViewModel round = new PracticeViewModel(app, state);
        round.startCalculations(ArithmeticOperation.MULTIPLICATION, OperandForm.RESULT, AnswerSource.KEYBOARD, 4, false, false, false);
        // 8 is right for 2 × 4, while 13 is wrong for 3 × 4, which is 12.
        round.submitAnswer(8, true);
        round.nextCalculation();
        round.submitAnswer(13, false);
        round.nextCalculation();

        // A new model on the same SavedStateHandle sees the same counter, score, mistake and
        // current 4 × 4 = 16, so the round's state is kept in the handle.
        PracticeViewModel restored = new PracticeViewModel(app, state);
        for (PracticeViewModel r : new PracticeViewModel[]{round, restored}) {
            assertEquals(2, r.getCurrentCounter());
            assertEquals(1, r.getCurrentScore());
            assertEquals(1, r.getWrongCalculations().size());
            assertEquals(13, r.getWrongCalculations().get(0).getEnteredResult());
            assertEquals(3, r.getWrongCalculations().get(0).getFirstOperand());
            assertEquals(16, r.getCurrentCalculation().getResult());
            assertEquals(9, r.getMaxCounter());
        }
        // The current 4 × 4 plus six pending questions, factors 4 to 10.
        assertEquals(7, drain(restored).size());
    }
}
