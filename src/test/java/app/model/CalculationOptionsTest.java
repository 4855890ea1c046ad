/*
 * Tests createOptions, which builds four answer choices for a single question. The first test
 * sweeps every operation, both asked forms, all four range-switch settings, three rows and every
 * factor in range, 20 times each. It checks that there are four distinct values, that they include
 * the answer and that they stay inside the range. The second test pins down the neighbours chosen
 * at the range ends and checks that MIXED is rejected.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import model.ArithmeticOperation;
import model.OperandForm;
import org.junit.Test;

public class CalculationOptionsTest {
    private static final boolean[] BOTH = {false, true};

    @Test
    public void optionsAreFourDistinctValuesInTheRangeWithTheAnswer() {
        for (ArithmeticOperation operation : ArithmeticOperation.values())
            for (OperandForm form : new OperandForm[]{OperandForm.FIRST_OPERAND, OperandForm.RESULT})
                for (boolean low : BOTH)
                    for (boolean high : BOTH)
                        for (int row : new int[]{2, 7, 20}) {
                            // Factors are asked for (first operand of ×, result of ÷) or else products.
                            boolean factors = (form == OperandForm.FIRST_OPERAND) == (operation == ArithmeticOperation.MULTIPLICATION);
                            // Example: × asking for the result in row 7 with both switches off
                            // gives lower 2, upper 10 and scale 7, so the options lie in 14 to 70
                            // and include factor × 7.
                            int scale = factors ? 1 : row, lower = low ? 0 : 2, upper = high ? 12 : 10;
                            for (int factor = lower; factor <= upper; factor++)
                                for (int run = 0; run < 20; run++) {
                                    List<Integer> options = CalculationOptionsKt.createOptions(operation, form, low, high, factor, row);
                                    String shown = operation + " " + form + " " + factor + "x" + row + ": " + options;
                                    assertEquals(shown, 4, new HashSet<>(options).size());
                                    assertTrue(shown, options.contains(factor * scale));
                                    for (int option : options) assertTrue(shown, option >= lower * scale && option <= upper * scale);
                                }
                        }
    }

    @Test
    public void atTheRangeEndsBothNeighboursComeFromInside() {
        for (int run = 0; run < 20; run++) {
            // Factor 2 is the lowest allowed, so both neighbours lie above it, 3 and 4; in row 7
            // factor 10 is the highest, so the neighbours are 9 × 7 and 8 × 7.
            assertTrue(CalculationOptionsKt.createOptions(ArithmeticOperation.MULTIPLICATION, OperandForm.FIRST_OPERAND, false, false, 2, 7).containsAll(List.of(3, 4)));
            assertTrue(CalculationOptionsKt.createOptions(ArithmeticOperation.MULTIPLICATION, OperandForm.RESULT, false, false, 10, 7).containsAll(List.of(63, 56)));
            assertTrue(CalculationOptionsKt.createOptions(ArithmeticOperation.DIVISION, OperandForm.RESULT, true, true, 0, 5).containsAll(List.of(1, 2)));
            // In division the first operand is a product: 12 × 5 = 60 sits at the top, so the
            // neighbours are 55 and 50.
            assertTrue(CalculationOptionsKt.createOptions(ArithmeticOperation.DIVISION, OperandForm.FIRST_OPERAND, true, true, 12, 5).containsAll(List.of(55, 50)));
            // In the row of 0 every product is 0: the answer 0 and three other values.
            List<Integer> zeroRow = CalculationOptionsKt.createOptions(ArithmeticOperation.MULTIPLICATION, OperandForm.RESULT, true, false, 5, 0);
            assertEquals(zeroRow.toString(), 4, new HashSet<>(zeroRow).size());
            assertTrue(zeroRow.contains(0));
        }
        try {
            CalculationOptionsKt.createOptions(ArithmeticOperation.MULTIPLICATION, OperandForm.MIXED, false, false, 3, 7);
            throw new AssertionError("MIXED accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
