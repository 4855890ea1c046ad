package app.model;

import garvizo.benjamin.timestables.Calculation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import model.ArithmeticOperation;
import model.OperandForm;

import kotlin.random.Random;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Creates a set of predefined options to be shown to the user. Options are chosen as follows:
 * <ol>
 *     <li>The options always contain the correct answer</li>
 *     <li>If the factor is the lowest included one, the two <i>next</i> values are added</li>
 *     <li>If the factor is the highest included one, the two <i>previous</i> values are added</li>
 *     <li>Otherwise the <i>next</i> and <i>previous</i> values are added in 55 of 100 cases,
 *     else only one of them</li>
 *     <li>The remaining options are chosen randomly within the range of the included tables</li>
 * </ol>
 * The options are returned in random order.
 *
 * @param questionFormat decides whether the options are factors or products
 */
public abstract class CalculationOptionsKt {

    /**
     * buildOptions puts the correct answer first; shuffling keeps it from always showing in the
     * same place.
     */
    public static final List createOptions(ArithmeticOperation calculationType, OperandForm questionFormat, boolean include0x1x, boolean include11x12x, int firstMultiplicationFactor, int secondOperand) {
        List predefinedAnswers = buildOptions(calculationType, questionFormat, include0x1x, include11x12x, firstMultiplicationFactor, secondOperand);
        Collections.shuffle(predefinedAnswers);
        return predefinedAnswers;
    }

    private static final List buildOptions(ArithmeticOperation calculationType, OperandForm questionFormat, boolean include0x1x, boolean include11x12x, int firstMultiplicationFactor, int secondOperand) {
        boolean optionsAreFactors;
        int upperBound;
        int lowerBound;
        if (questionFormat == OperandForm.MIXED)
            throw new IllegalArgumentException("QuestionFormat.MIXED should not be passed into a CalculationEntity");
        // the options are factors instead of products
        optionsAreFactors = questionFormat == OperandForm.FIRST_OPERAND && calculationType == ArithmeticOperation.MULTIPLICATION || questionFormat == OperandForm.RESULT && calculationType == ArithmeticOperation.DIVISION;

        // As factors, factor 7 gives 7 plus neighbours 6 or 8. Otherwise the options are
        // products: factor 7 with secondOperand 4 gives 28 plus 24 or 32.
        List options = CollectionsKt.arrayListOf(optionsAreFactors ? firstMultiplicationFactor : firstMultiplicationFactor * secondOperand);
        // first is the correct result
        lowerBound = include0x1x ? 0 : 2;
        // Factors run from 0 or 2 up to 10 or 12, depending on the include flags.
        upperBound = include11x12x ? 12 : 10;

        // At a bound, only inward neighbours are added. With lowerBound 2, factor 2 adds 3 and 4,
        // or 3 × secondOperand and 4 × secondOperand.
        if (firstMultiplicationFactor == lowerBound) {
            // add the two next values of the same row
            if (optionsAreFactors) {
                options.addAll(CollectionsKt.listOf(firstMultiplicationFactor + 1, firstMultiplicationFactor + 2));
            } else {
                options.add((1 + firstMultiplicationFactor) * secondOperand);
                options.add((firstMultiplicationFactor + 2) * secondOperand);
            }
        } else {
            if (firstMultiplicationFactor == upperBound) {
                // add the two previous values of the same row
                if (optionsAreFactors) {
                    options.addAll(CollectionsKt.listOf(firstMultiplicationFactor - 1, firstMultiplicationFactor - 2));
                } else {
                    options.add((firstMultiplicationFactor - 1) * secondOperand);
                    options.add((firstMultiplicationFactor - 2) * secondOperand);
                }
            } else {
                // add next or previous result in same row randomly
                if (RangesKt.random(new IntRange(1, 100), Random.Default) <= 55) {
                    // in 55 of 100 cases, add the next and the previous value
                    if (optionsAreFactors) {
                        options.addAll(CollectionsKt.listOf(firstMultiplicationFactor + 1, firstMultiplicationFactor - 1));
                    } else {
                        options.add((firstMultiplicationFactor + 1) * secondOperand);
                        options.add((firstMultiplicationFactor - 1) * secondOperand);
                    }
                } else {
                    // otherwise add either the next or the previous value
                    int direction = RangesKt.random(new IntRange(0, 1), Random.Default) == 0 ? 1 : -1;
                    // direction is +1 when the draw is 0 and -1 when it is 1, each with equal
                    // chance.
                    if (optionsAreFactors) {
                        options.add(firstMultiplicationFactor + direction);
                    } else {
                        options.add((firstMultiplicationFactor + direction) * secondOperand);
                    }
                }
            }
        }
        // In the row of 0 the neighbours are 0 too: each value is kept once.
        options = new ArrayList(new LinkedHashSet(options));
        // Adds random values until exactly four options exist. Duplicates are skipped, so the loop
        // runs until enough distinct values have been drawn.
        while (options.size() != 4) {

            // nextInt excludes its upper argument, so values run from lowerBound up to just below
            // upperBound, both scaled by secondOperand for products (by 1 in the row of 0).
            int temp = Random.Default.nextInt(optionsAreFactors ? lowerBound : lowerBound * Math.max(secondOperand, 1), optionsAreFactors ? upperBound : upperBound * Math.max(secondOperand, 1));

            if (!options.contains(temp)) {
                options.add(temp);
            }
        }

        return options;
    }

    /**
     * convert a CalculationEntity to a Calculation object
     * @param entity this
     * @return Calculation object
     */
    public static final Calculation toCalculation(CalculationEntity entity) {
        // Throws if entity is null.
        Intrinsics.checkNotNullParameter(entity, "<this>");
        // Only the two operands are carried over into the Calculation.
        return new Calculation(entity.getFirstOperand(), entity.getSecondOperand());
    }
}
