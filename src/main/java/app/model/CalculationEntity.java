/*
 * Describes one times-table question: the operation, which value is asked for, how the answer is
 * entered, the table-range flags, the operands, the answer options and the answer entered so far.
 * The constructor derives the result, the asked-for value and an operand pair from the operands,
 * and enteredResult is the one field with a setter. Instances cross Android parcels: writeToParcel
 * writes the constructor arguments in a fixed order, and the nested creator reads them back in
 * that same order and rebuilds the entity. The defaulting constructor fills omitted arguments,
 * building answer options through CalculationOptionsKt when answers are PREDEFINED.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import model.AnswerSource;
import model.ArithmeticOperation;
import model.OperandForm;

/**
 * Holds all data of a single calculation.
 */
public final class CalculationEntity implements android.os.Parcelable {
    /**
     * ArithmeticOperation.MULTIPLICATION or ArithmeticOperation.DIVISION
     */
    private final ArithmeticOperation calculationType;
    /**
     * OperandForm.FIRST_OPERAND or OperandForm.RESULT
     */
    private final OperandForm questionFormat;
    /**
     * how the answer is given, e.g. AnswerSource.KEYBOARD or AnswerSource.PREDEFINED
     */
    private final AnswerSource answerFormat;
    /**
     * whether the multiplication / division tables should contain the 0x and 1x multiplication rows/ columns
     */
    private final boolean include0x1x;
    /**
     * whether the multiplication / division tables should contain the 11x and 12x multiplication rows/ columns
     */
    private final boolean include11x12x;
    /**
     * first abstract multiplication operand
     */
    private final int firstMultiplicationFactor;
    /**
     * second abstract multiplication / division operand
     */
    private final int secondOperand;
    /**
     * first (concrete) multiplcation operand
     */
    private final int firstOperand;
    /**
     * result
     */
    private final int result;
    /**
     * the value the question asks for: the first operand or the result
     */
    private final int questionOperand;
    /**
     * currently entered result
     */
    private int enteredResult;
    /**
     * second operand minus 2, paired with the first operand (multiplication) or the first multiplication factor (division)
     */
    private final Pair operandPair;
    /**
     * predefined answers for the current multiplication
     */
    private List predefinedAnswers;

    /**
     * All four object arguments are null-checked before any field is assigned. Result,
     * questionOperand and operandPair are computed here and are never passed in.
     */
    public CalculationEntity(ArithmeticOperation calculationType, OperandForm questionFormat, AnswerSource answerFormat, boolean include0x1x, boolean include11x12x, int firstMultiplicationFactor, int secondOperand, int firstOperand, List predefinedAnswers, int enteredResult) {
        Intrinsics.checkNotNullParameter(calculationType, "calculationType");
        Intrinsics.checkNotNullParameter(questionFormat, "questionFormat");
        Intrinsics.checkNotNullParameter(answerFormat, "answerFormat");
        Intrinsics.checkNotNullParameter(predefinedAnswers, "predefinedAnswers");
        this.calculationType = calculationType;
        this.questionFormat = questionFormat;
        this.answerFormat = answerFormat;
        this.include0x1x = include0x1x;
        this.include11x12x = include11x12x;
        this.firstMultiplicationFactor = firstMultiplicationFactor;
        this.secondOperand = secondOperand;
        this.firstOperand = firstOperand;
        this.predefinedAnswers = predefinedAnswers;
        this.enteredResult = enteredResult;
        // Any operation other than MULTIPLICATION is handled as integer division: firstOperand 28
        // with secondOperand 4 gives 112 when multiplying and 7 when dividing. Division with a
        // secondOperand of 0 throws ArithmeticException.
        this.result = calculationType == ArithmeticOperation.MULTIPLICATION ? firstOperand * secondOperand : firstOperand / secondOperand;
        // The asked-for value is either the concrete first operand or the same product or quotient
        // as result. Any other format, such as MIXED, throws, so a concrete format must be chosen
        // before construction.
        if (questionFormat == OperandForm.FIRST_OPERAND) {
            questionOperand = firstOperand;
        } else if (questionFormat == OperandForm.RESULT) {
            questionOperand = calculationType == ArithmeticOperation.MULTIPLICATION ? firstOperand * secondOperand : firstOperand / secondOperand;
        } else {
            throw new IllegalArgumentException("QuestionFormat.MIXED should not be passed into a CalculationEntity");
        }
        // The first element is always secondOperand minus 2. Multiplying 5 by 3 gives (3, 3),
        // because firstOperand is 3. Dividing 15 by 5 with factor 3 also gives (3, 3), taken from
        // firstMultiplicationFactor.
        operandPair = calculationType == ArithmeticOperation.MULTIPLICATION ? new Pair(secondOperand - 2, firstOperand) : new Pair(secondOperand - 2, firstMultiplicationFactor);
    }

    /**
     * @return result
     */
    public final int getResult() {
        return result;
    }

    /**
     * @return ArithmeticOperation.MULTIPLICATION or ArithmeticOperation.DIVISION
     */
    public final ArithmeticOperation getCalculationType() {
        return calculationType;
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * @return currently entered result
     */
    public final int getEnteredResult() {
        return enteredResult;
    }

    /**
     * Compares the ten constructor arguments. Result, questionOperand and operandPair are derived
     * from those arguments, so they are not compared separately.
     */
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof CalculationEntity)) return false;

        CalculationEntity entity = (CalculationEntity) object;

        if (calculationType != entity.calculationType) return false;
        if (questionFormat != entity.questionFormat) return false;
        if (answerFormat != entity.answerFormat) return false;
        if (include0x1x != entity.include0x1x) return false;
        if (include11x12x != entity.include11x12x) return false;
        if (firstMultiplicationFactor != entity.firstMultiplicationFactor)
            return false;
        if (secondOperand != entity.secondOperand) return false;
        if (firstOperand != entity.firstOperand) return false;
        if (!Intrinsics.areEqual(predefinedAnswers, entity.predefinedAnswers)) return false;
        if (enteredResult != entity.enteredResult) return false;

        return true;
    }

    /**
     * @return the value the question asks for: the first operand or the result
     */
    public final int getQuestionOperand() {
        return questionOperand;
    }

    /**
     * @return first concrete multiplication operand
     */
    public final int getFirstOperand() {
        return firstOperand;
    }

    /**
     * @return predefined answers for the current multiplication
     */
    public final List getPredefinedAnswers() {
        return predefinedAnswers;
    }

    /**
     * Uses the same ten fields in the same order as equals. Because enteredResult is included,
     * calling setEnteredResult changes the hash, so an entity held as a hash key must not have its
     * entered answer changed while stored.
     */
    public int hashCode() {
        int result = calculationType.hashCode();
        result = 31 * result + questionFormat.hashCode();
        result = 31 * result + answerFormat.hashCode();
        result = 31 * result + Boolean.hashCode(include0x1x);
        result = 31 * result + Boolean.hashCode(include11x12x);
        result = 31 * result + firstMultiplicationFactor;
        result = 31 * result + secondOperand;
        result = 31 * result + firstOperand;
        result = 31 * result + predefinedAnswers.hashCode();
        result = 31 * result + enteredResult;
        return result;
    }

    /**
     * @return OperandForm.FIRST_OPERAND or OperandForm.RESULT
     */
    public final OperandForm getQuestionFormat() {
        return questionFormat;
    }

    /**
     * @return second abstract multiplication / division operand
     */
    public final int getSecondOperand() {
        return secondOperand;
    }

    /**
     * @param enteredResult currently entered result
     */
    public final void setEnteredResult(int enteredResult) {
        // The one mutable value; changing it alters both equals and hashCode.
        this.enteredResult = enteredResult;
    }

    public String toString() {
        return "CalculationEntity(calculationType=" + calculationType + ", questionFormat=" + questionFormat + ", answerFormat=" + answerFormat + ", include0x1x=" + include0x1x + ", include11x12x=" + include11x12x + ", firstMultiplicationFactor=" + firstMultiplicationFactor + ", secondOperand=" + secondOperand + ", firstOperand=" + firstOperand + ", predefinedAnswers=" + predefinedAnswers + ", enteredResult=" + enteredResult + ')';
    }

    /**
     * Writes all constructor arguments to the parcel.
     * @param dest target parcel
     * @param flags passed on to the calculation type
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: the operation through its own writeToParcel, the two enums by name, the
        // flags as 1 or 0, the three operands, the answer count followed by each answer, and the
        // entered result last. createFromParcel must read in exactly this order, so any change has
        // to be mirrored there.
        Intrinsics.checkNotNullParameter(dest, "out");
        calculationType.writeToParcel(dest, flags);
        dest.writeString(questionFormat.name());
        dest.writeString(answerFormat.name());
        dest.writeInt(include0x1x ? 1 : 0);
        dest.writeInt(include11x12x ? 1 : 0);
        dest.writeInt(firstMultiplicationFactor);
        dest.writeInt(secondOperand);
        dest.writeInt(firstOperand);
        // The count precedes the answers so the reader knows how many ints belong to the list.
        // Answers 12, 15, 9, 18 with entered result 0 are written as 4, 12, 15, 9, 18, 0.
        dest.writeInt(predefinedAnswers.size());
        for (Object integer : predefinedAnswers) {
            // Each element is cast to Number, so a non-numeric element fails here with
            // ClassCastException.
            dest.writeInt(((Number) integer).intValue());
        }
        dest.writeInt(enteredResult);
    }

    /**
     * Rebuilds an entity by reading values in the order writeToParcel wrote them, then passes them
     * through the main constructor.
     */
    public static final class CalculationEntityCreator implements Parcelable.Creator {

        public CalculationEntity createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // The operation reads itself through its own CREATOR, matching the operation's own
            // writeToParcel on the writing side.
            ArithmeticOperation calculationType = ArithmeticOperation.CREATOR.createFromParcel(parcel);
            // Enums are restored by name; a name that matches no constant makes valueOf throw
            // IllegalArgumentException.
            OperandForm questionFormat = OperandForm.valueOf(parcel.readString());
            AnswerSource answerFormat = AnswerSource.valueOf(parcel.readString());
            // Any non-zero int reads as true, which matches the 1 written for true.
            boolean include0x1x = parcel.readInt() == 0 ? false : true;
            boolean include11x12x = parcel.readInt() != 0 ? true : false;
            int firstMultiplicationFactor = parcel.readInt();
            int secondOperand = parcel.readInt();
            int firstOperand = parcel.readInt();
            int size = parcel.readInt();
            List predefinedAnswers = new ArrayList(size);
            int index = 0;
            // Reads size plus one ints. With size 2 and ints 6, 8, 0: index 0 adds 6, index 1 adds
            // 8, and at index 2 the value 0 becomes the entered result. With size 0, the first int
            // read is the entered result directly.
            while (true) {
                // the value read after the last answer is the entered result
                int nextInt = parcel.readInt();
                if (index == size) {
                    // Result, questionOperand and operandPair are not in the parcel; the
                    // constructor derives them again.
                    return new CalculationEntity(calculationType, questionFormat, answerFormat, include0x1x, include11x12x, firstMultiplicationFactor, secondOperand, firstOperand, predefinedAnswers, nextInt);
                }
                predefinedAnswers.add(Integer.valueOf(nextInt));
                index++;
            }
        }

        /**
         * Required by Parcelable.Creator so Android can size typed arrays of entities.
         */
        public CalculationEntity[] newArray(int size) {
            return new CalculationEntity[size];
        }
    }

    /**
     * Android looks up this static field by the name CREATOR when recreating parcelled instances.
     */
    public static final Parcelable.Creator<CalculationEntity> CREATOR = new CalculationEntityCreator();

    /**
     * Uses the default value for every argument whose bit is set in the mask; later defaults
     * depend on the already defaulted calculation type, question format and answer format.
     */
    public CalculationEntity(ArithmeticOperation calculationType, OperandForm operandForm, AnswerSource answerSource, boolean include0x1x, boolean include11x12x, int firstMultiplicationFactor, int secondOperand, int firstOperand, List predefinedAnswers, int enteredResult, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2 and 4 give MULTIPLICATION, RESULT and KEYBOARD, and bits 8 and 16 give false.
        // The two abstract operands have no default. Bit 128 sets firstOperand to the factor when
        // multiplying, or to secondOperand times the factor otherwise, so factor 7 with second
        // operand 4 gives 7 or 28. Bit 256 calls createOptions only for PREDEFINED and otherwise
        // uses an empty list. Bit 512 sets the entered result to 0.
        this((mask & 1) != 0 ? ArithmeticOperation.MULTIPLICATION : calculationType, (mask & 2) != 0 ? OperandForm.RESULT : operandForm, (mask & 4) != 0 ? AnswerSource.KEYBOARD : answerSource, (mask & 8) != 0 ? false : include0x1x, (mask & 16) != 0 ? false : include11x12x, firstMultiplicationFactor, secondOperand,
                (mask & 128) != 0 ? ((mask & 1) != 0 ? ArithmeticOperation.MULTIPLICATION : calculationType) == ArithmeticOperation.MULTIPLICATION ? firstMultiplicationFactor : secondOperand * firstMultiplicationFactor : firstOperand,
                (mask & 256) != 0 ? ((mask & 4) != 0 ? AnswerSource.KEYBOARD : answerSource) == AnswerSource.PREDEFINED ? CalculationOptionsKt.createOptions((mask & 1) != 0 ? ArithmeticOperation.MULTIPLICATION : calculationType, (mask & 2) != 0 ? OperandForm.RESULT : operandForm, (mask & 8) != 0 ? false : include0x1x, (mask & 16) != 0 ? false : include11x12x, firstMultiplicationFactor, secondOperand) : CollectionsKt.emptyList() : predefinedAnswers,
                (mask & 512) != 0 ? 0 : enteredResult);
    }

}
